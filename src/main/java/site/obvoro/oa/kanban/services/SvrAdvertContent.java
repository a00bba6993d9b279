/*
 * Serves the kanban content screens: content heads (AdvertContentHEntity) are listed, created,
 * edited and bound to devices, and their body rows (AdvertContentBEntity) are read, added, edited,
 * toggled and reordered. New head numbers come from getAdvertNo, and body it_ and sort_ values
 * come from getIt and getSort, each taking the current maximum for the corp plus one.
 * registerDevice first fetches or creates a user token through the remote TAppOurInfo service,
 * then inserts or updates the device row inside a local transaction. Nothing is kept in fields, so
 * each call depends only on its handle and headIn.
 */
package site.obvoro.oa.kanban.services;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.Datetime;
import cn.cerc.db.core.IHandle;
import cn.cerc.db.core.SqlWhere;
import cn.cerc.db.core.Utils;
import cn.cerc.db.mysql.MysqlQuery;
import cn.cerc.db.mysql.Transaction;
import cn.cerc.mis.ado.EntityMany;
import cn.cerc.mis.ado.EntityOne;
import cn.cerc.mis.ado.UsedEnum;
import cn.cerc.mis.client.ServiceExecuteException;
import cn.cerc.mis.client.ServiceSign;
import cn.cerc.mis.core.DataValidate;
import cn.cerc.mis.core.DataValidateException;
import cn.cerc.mis.core.DataValidates;
import cn.cerc.mis.core.IService;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.springframework.context.annotation.Description;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import site.obvoro.common.admin.AdminServices;
import site.obvoro.common.admin.CenterToken;
import site.obvoro.common.admin.entity.AdvertContentBEntity;
import site.obvoro.common.admin.entity.AdvertContentHEntity;
import site.obvoro.common.admin.entity.AdvertDeviceEntity;
import site.obvoro.common.cache.MenuList;
import site.obvoro.common.cache.UserList;
import site.obvoro.common.core.WorkingException;

@Component
@Scope("prototype")
public class SvrAdvertContent implements IService {
    /**
     * Running this entry point only passes the class to ServiceSign.buildSourceCode; no service
     * method calls it.
     */
    public static void main(String[] args) {
        ServiceSign.buildSourceCode(SvrAdvertContent.class);
    }

    @Description("查询看板内容列表")
    public DataSet search(IHandle handle, DataRow headIn) throws DataValidateException, ServiceExecuteException {
        DataSet dataOut = EntityMany.open(handle, AdvertContentHEntity.class, where -> {
            if (headIn.hasValue("advert_no_")) {
                where.eq("advert_no_", headIn.getString("advert_no_"));
            }
            if (headIn.hasValue("advert_name_")) {
                where.like("advert_name_", headIn.getString("advert_name_"));
            }
            if (headIn.hasValue("type_")) {
                where.eq("type_", headIn.getEnum("type_", AdvertContentHEntity.AdvertContentType.class));
            }
            if (headIn.hasValue("status_")) {
                where.eq("status_", headIn.getString("status_"));
            }
        }).dataSet().disableStorage();

        // The device list is fetched once per call through a local service call, and a failed call
        // throws instead of returning partial data.
        DataSet devices = AdminServices.SvrAdvertDevice.search.callLocal(handle).getDataOutElseThrow();
        while (dataOut.fetch()) {
            // device_name_ defaults to the raw device_no_ and is replaced only when the device
            // list has a match, so a head bound to device "D9" that is missing from the list shows
            // "D9".
            dataOut.setValue("device_name_", dataOut.getString("device_no_"));
            if (devices.locate("device_no_", dataOut.getString("device_no_"))) {
                dataOut.setValue("device_name_", devices.getString("device_name_"));
            }
        }

        // Rows are ordered by name and then by summary before state 1 is set.
        dataOut.setSort("advert_name_", "summary_");
        return dataOut.setState(1);
    }

    @Description("查询看板内容列表(无看板不带clientId时显示的列表)")
    public DataSet kanbanList(IHandle handle, DataRow headIn) throws DataValidateException, ServiceExecuteException {
        DataSet dataOut = EntityMany.open(handle, AdvertContentHEntity.class, where -> {
            where.eq("status_", AdvertContentHEntity.AdvertContentStatus.生效中.ordinal());
            if (headIn.hasValue("advert_name_")) {
                where.like("advert_name_", headIn.getString("advert_name_"));
            }
        }).dataSet().disableStorage();

        // Every body row the entity query yields is loaded and keyed by advert_no_; the map is
        // used only to test whether a head has at least one body row.
        EntityMany<AdvertContentBEntity> entity = EntityMany.open(handle, AdvertContentBEntity.class);
        LinkedHashMap<String, AdvertContentBEntity> map = entity.map(item -> item.getAdvert_no_());
        while (dataOut.fetch()) {
            // Rows are removed from the output while it is being fetched, so the sort below runs
            // over the remaining rows only.
            if (AdvertContentHEntity.AdvertContentType.广告 == dataOut.getEnum("type_", AdvertContentHEntity.AdvertContentType.class) &&
                    map.get(dataOut.getString("advert_no_")) == null)
                dataOut.delete();
        }

        dataOut.setSort("advert_name_", "summary_");
        return dataOut.setState(1);
    }

    @Description("查询看板内容列表(无条件)")
    public DataSet searchByUncond(IHandle handle, DataRow headIn) {
        DataSet dataOut = EntityMany.open(handle, AdvertContentHEntity.class)
                .dataSet().disableStorage();
        return dataOut.setState(1);
    }

    @Description("新增看板内容")
    @DataValidate(value = "advert_name_", name = "看板名称")
    public DataSet append(IHandle handle, DataRow headIn) throws DataValidateException, WorkingException {
        DataSet dataOut = new DataSet();
        // Numbering, both duplicate checks and the insert run inside one transaction that is
        // committed only after the insert succeeds; any thrown exception leaves it uncommitted.
        try (Transaction tx = new Transaction(handle)) {
            // The number is derived from the current maximum, so two appends at the same moment
            // can get the same value; the presence check below then turns the second into a
            // WorkingException asking the caller to retry.
            String advertNo = getAdvertNo(handle, headIn);
            String advertName = headIn.getString("advert_name_");

            // 查询看板name是否重复
            EntityOne.open(handle, AdvertContentHEntity.class, where -> where.eq("advert_name_", advertName))
                    .isPresentThrow(() -> new WorkingException(String.format("【%s】看板名称已经存在，不允许重复登记", advertName)));

            // A summary is required only for the 看板 type; other types may be saved without one.
            if (AdvertContentHEntity.AdvertContentType.看板 == headIn.getEnum("type_", AdvertContentHEntity.AdvertContentType.class)) {
                DataValidateException.stopRun("内容类型为【看板】时\"摘要\"不允许为空", !headIn.hasValue("summary_"));
            }

            // 查询看板编号是否重复
            AdvertContentHEntity insert = EntityOne.open(handle, AdvertContentHEntity.class, advertNo)
                    .isPresentThrow(() -> new WorkingException(String.format("【%s】看板编号已经存在，不允许重复登记，请重试", advertNo)))
                    .orElseInsert(item -> {
                        item.setAdvert_no_(advertNo);
                        item.setAdvert_name_(advertName);
                        // 默认状态为未生效
                        item.setStatus_(AdvertContentHEntity.AdvertContentStatus.未生效);
                        item.setSummary_(headIn.getString("summary_"));
                        item.setRemark_(headIn.getString("remark_"));
                        item.setType_(headIn.getEnum("type_", AdvertContentHEntity.AdvertContentType.class));
                    });

            tx.commit();
            // The reply holds exactly one row, loaded from the inserted entity, so the caller
            // receives the generated advert_no_.
            dataOut.append().current().loadFromEntity(insert);
        }

        return dataOut.setOk();
    }

    @Description("获取看板内容详情")
    @DataValidate(value = "advert_no_", name = "看板内容编号")
    public DataSet download(IHandle handle, DataRow headIn) throws DataValidateException, ServiceExecuteException, WorkingException {
        // The head is required; a missing advert_no_ ends the call with a "记录不存在" WorkingException
        // before the body is read.
        String advertNo = headIn.getString("advert_no_");
        DataSet dataH = EntityOne.open(handle, AdvertContentHEntity.class, advertNo)
                .isEmptyThrow(() -> new WorkingException(String.format("%s-记录不存在", advertNo)))
                .dataSet().disableStorage();
        // old_advert_name_ echoes the stored name so that a later modify call can send it back and
        // skip the name check when the name is unchanged.
        dataH.setValue("old_advert_name_", dataH.getString("advert_name_"));
        // Creator and updater codes are resolved to display names through the cached UserList.
        dataH.setValue("create_name_", UserList.getName(dataH.getString("create_user_")));
        dataH.setValue("update_name_", UserList.getName(dataH.getString("update_user_")));


        // Body rows become the records of the reply, and the head fields are copied into its head
        // row, so one DataSet carries both levels.
        DataSet dataOut = EntityMany.open(handle, AdvertContentBEntity.class, advertNo)
                .dataSet().disableStorage();

        dataOut.head().copyValues(dataH.current());

        // Body rows are ordered by sort_ and then by summary_, matching the order set by
        // updateDataCardSort and modifyBody.
        dataOut.setSort("sort_", "summary_");
        return dataOut.setState(1);
    }

    @Description("修改看板内容")
    @DataValidates(value = {
            @DataValidate(value = "status_", name = "状态"),
            @DataValidate(value = "advert_name_", name = "看板名称"),
            @DataValidate(value = "advert_no_", name = "看板内容编号"),
            @DataValidate(value = "old_advert_name_", name = "原看板名称")
    })
    public boolean modify(IHandle handle, DataRow headIn) throws DataValidateException, WorkingException {
        try (Transaction tx = new Transaction(handle)) {
            String advertNo = headIn.getString("advert_no_");
            String advertName = headIn.getString("advert_name_");

            // Uniqueness is checked only when the name differs from old_advert_name_ as sent by
            // the caller, and against the other contents: a page saved twice still sends its first name.
            if (!headIn.getString("old_advert_name_").equals(advertName)) {
                // 查询看板name是否重复
                EntityOne.open(handle, AdvertContentHEntity.class, where -> where.eq("advert_name_", advertName).neq("advert_no_", advertNo))
                        .isPresentThrow(() -> new WorkingException(String.format("【%s】看板名称已经存在，修改失败", advertName)));
            }

            // The same summary rule as append applies, checked after the name test and before the
            // update.
            if (AdvertContentHEntity.AdvertContentType.看板 == headIn.getEnum("type_", AdvertContentHEntity.AdvertContentType.class)) {
                DataValidateException.stopRun("内容类型为【看板】时\"摘要\"不允许为空", !headIn.hasValue("summary_"));
            }

            // The head must already exist; every listed field is overwritten from headIn, so a
            // field the caller leaves out is written as whatever headIn returns for it.
            EntityOne.open(handle, AdvertContentHEntity.class, advertNo)
                    .isEmptyThrow(() -> new WorkingException(String.format("%s-记录不存在", advertNo)))
                    .update(item -> {
                        item.setRemark_(headIn.getString("remark_"));
                        item.setSummary_(headIn.getString("summary_"));
                        item.setAdvert_name_(headIn.getString("advert_name_"));
                        item.setPlay_interval_(headIn.getInt("play_interval_"));
                        item.setType_(headIn.getEnum("type_", AdvertContentHEntity.AdvertContentType.class));
                        item.setStatus_(headIn.getEnum("status_", AdvertContentHEntity.AdvertContentStatus.class));
                    });
            tx.commit();
        }

        // Returns true whenever no exception was thrown; failures surface only as exceptions.
        return true;
    }

    @Description("查询已生效的看板内容列表")
    public DataSet getAdvertContentList(IHandle handle, DataRow headIn) throws DataValidateException {
        DataSet dataSet = EntityMany.open(handle, AdvertContentHEntity.class, where -> {
                    where.eq("status_", AdvertContentHEntity.AdvertContentStatus.生效中.ordinal());
                    if (headIn.hasValue("advert_name_")) {
                        where.like("advert_name_", headIn.getString("advert_name_"));
                    }
                })
                .dataSet().disableStorage();

        return dataSet.setState(1);
    }

    @Description("更新当前绑定设备编号")
    @DataValidates(value = {
            @DataValidate(value = "advert_no_", name = "看板内容编号"),
            @DataValidate(value = "device_no_", name = "看板设备编号"),
    })
    public boolean updateDeviceNo(IHandle handle, DataRow headIn) throws WorkingException {
        // Runs without a transaction: a single update of device_no_ on an existing head. The
        // device number is not checked against the device table.
        String advertNo = headIn.getString("advert_no_");

        EntityOne.open(handle, AdvertContentHEntity.class, advertNo)
                .isEmptyThrow(() -> new WorkingException(String.format("【%s】看板内容不存在，修改失败", advertNo)))
                .update(item -> item.setDevice_no_(headIn.getString("device_no_")));

        return true;
    }

    @Description("查询已生效的看板内容(查不到返回空)")
    public DataSet getAdvertContentBody(IHandle handle, DataRow headIn) throws DataValidateException {
        // A head that is missing or not 生效中 yields an empty DataSet with state 1 instead of an
        // error, so callers must test for rows rather than state.
        String advertNo = headIn.getString("advert_no_");
        EntityOne<AdvertContentHEntity> entity = EntityOne.open(handle, AdvertContentHEntity.class, where -> {
            where.eq("advert_no_", advertNo);
            where.eq("status_", AdvertContentHEntity.AdvertContentStatus.生效中.ordinal());
        });
        if (entity.isEmpty())
            return new DataSet().setState(1);

        // Body rows are read only after the head check passes and are sorted by sort_ alone.
        DataSet dataOut = EntityMany.open(handle, AdvertContentBEntity.class, advertNo)
                .dataSet().disableStorage();
        dataOut.setSort("sort_");

        // The head row found by the filtered query is copied into the reply head, as download
        // does.
        dataOut.head().copyValues(entity.dataSet().current());

        return dataOut.setState(1);
    }


    @Description("查询所有的看板内容(查不到返回空)")
    public DataSet getAdvertContentBodyAll(IHandle handle, DataRow headIn) throws DataValidateException {
        String advertNo = headIn.getString("advert_no_");
        EntityOne<AdvertContentHEntity> entity = EntityOne.open(handle, AdvertContentHEntity.class,
                where -> where.eq("advert_no_", advertNo));
        if (entity.isEmpty())
            return new DataSet().setState(1);

        DataSet dataOut = EntityMany.open(handle, AdvertContentBEntity.class, advertNo)
                .dataSet().disableStorage();
        dataOut.setSort("sort_");

        dataOut.head().copyValues(entity.dataSet().current());

        return dataOut.setState(1);
    }

    @Description("查询 userCode 的看板token，绑定设备，并绑定看板内容 advertNo")
    @DataValidates(value = {
            @DataValidate(value = "advert_no_", name = "看板内容编号"),
            @DataValidate(value = "user_code_", name = "授权用户代码"),
            @DataValidate(value = "device_no_", name = "看板设备编号"),
            @DataValidate(value = "device_name_", name = "看板设备名称"),
    })
    public boolean registerDevice(IHandle handle, DataRow headIn) throws ServiceExecuteException, WorkingException {
        // All four inputs are required by the annotations; deviceNo serves both as MachineCode_
        // for the token lookup and as the key of the device row.
        String userCode = headIn.getString("user_code_");
        String advertNo = headIn.getString("advert_no_");
        String deviceNo = headIn.getString("device_no_");
        String deviceName = headIn.getString("device_name_");

        // An AtomicReference holds the token because it is set in one branch and read inside the
        // insert lambda, which can only capture effectively final variables.
        AtomicReference<String> token = new AtomicReference<>();
        // The token lookup is a remote call keyed by corp, device and user, made before the local
        // transaction opens.
        DataSet getToken = AdminServices.TAppOurInfo.downloadERPToken.callRemote(
                        new CenterToken(handle),
                        DataRow.of(
                                "CorpNo_", handle.getCorpNo(),
                                "MachineCode_", deviceNo,
                                "UserCode_", userCode
                        ))
                .getDataOutElseThrow();
        try (Transaction tx = new Transaction(handle)) {
            // 没有授权用户Token就生成一次
            if (getToken.eof()) {
                DataRow param = new DataRow();
                param.setValue("CorpNo_", handle.getCorpNo());
                param.setValue("UserCode_", userCode);
                param.setValue("MachineCode_", deviceNo);
                param.setValue("Computer_", "看板");
                param.setValue("Permissions_", "admin#4");
                param.setValue("Remark_", "帐号管理员扫码生成看板token");

                // 调用授权生成函数
                DataSet appendToken = AdminServices.TAppOurInfo.appendERPToken
                        .callRemote(new CenterToken(handle), param).getDataOutElseThrow();

                // A reply without Token_ in its head aborts the call before any device row is
                // written.
                if (!appendToken.head().hasValue("Token_")) {
                    throw new WorkingException("授权用户Token生成异常，请联系管理员处理");
                }
                token.set(appendToken.head().getString("Token_"));
            } else {
                // An existing token is read from the first returned row; an empty value is treated
                // as a failure instead of being bound.
                token.set(getToken.getString("Token_"));
                if (Utils.isEmpty(token.get())) {
                    throw new WorkingException("授权用户Token获取异常，请联系管理员处理");
                }
            }

            // 设备没有就新增一台，否则就修改为手机扫码登录的绑定token
            EntityOne<AdvertDeviceEntity> device = EntityOne.open(handle, AdvertDeviceEntity.class, deviceNo);
            // A new device is inserted as 使用中 with the given name and the fixed location "未知位置";
            // an existing device keeps its stored name and location and only gets the new advert
            // number, token and status.
            if (device.isEmpty()) {
                device.orElseInsert(item -> {
                    item.setStatus_(UsedEnum.使用中);
                    item.setDevice_no_(deviceNo);
                    item.setAdvert_no_(advertNo);
                    item.setLocation_("未知位置");
                    item.setBind_token_(token.get());
                    item.setDevice_name_(deviceName);
                });
            } else {
                AdvertDeviceEntity deviceEntity = device.get();
                deviceEntity.setAdvert_no_(advertNo);
                deviceEntity.setBind_token_(token.get());
                deviceEntity.setStatus_(UsedEnum.使用中);
                // The changed fields on the existing entity are written with post before the
                // transaction commits.
                deviceEntity.post();
            }

            tx.commit();
        }
        return true;
    }

    @Description("获取看板内容详情-身")
    @DataValidates(value = {
            @DataValidate(value = "it_", name = "序"),
            @DataValidate(value = "advert_no_", name = "看板内容编号"),
    })
    public DataSet downloadBody(IHandle handle, DataRow headIn) throws DataValidateException, WorkingException {
        String advertNo = headIn.getString("advert_no_");
        String it = headIn.getString("it_");
        // Body rows are keyed by advert_no_ together with it_, and a missing pair ends the call
        // with a WorkingException.
        DataSet dataOut = EntityOne.open(handle, AdvertContentBEntity.class, advertNo, it)
                .isEmptyThrow(() -> new WorkingException(String.format("%s-%s-记录不存在", advertNo, it)))
                .dataSet().disableStorage();

        return dataOut.setState(1);
    }

    @Description("新增看板内容-身")
    @DataValidate(value = "advert_no_", name = "看板内容编号")
    public boolean appendBody(IHandle handle, DataRow headIn) throws DataValidateException, WorkingException {
        String advertNo = headIn.getString("advert_no_");
        // it_ is the largest it_ of this content plus one, or "1" for its first row; no
        // transaction is opened, so a parallel append can take the same value and then fails the
        // presence check below.
        String it = getIt(handle, headIn);

        EntityOne.open(handle, AdvertContentBEntity.class, advertNo, it)
                .isPresentThrow(() -> new WorkingException(String.format("【%s-%s】看板内容身已经存在，不允许重复登记，请重试", advertNo, it)))
                .orElseInsert(item -> {
                    item.setAdvert_no_(advertNo);
                    item.setIt_(Integer.valueOf(it));
                    item.setPic_(headIn.getString("pic_"));
                    item.setVideo_(headIn.getString("video_"));
                    item.setSummary_(headIn.getString("summary_"));
                    item.setContent_(headIn.getString("content_"));
                    item.setMedia_nature_(headIn.getInt("media_nature_"));
                    // sort_ is computed separately from it_, so after reordering the two can
                    // differ: rows with it_ 1 and 2 and sort_ 5 and 1 give a new row it_ 3 and
                    // sort_ 6.
                    item.setSort_(Integer.valueOf(getSort(handle, headIn)));
                });
        return true;
    }

    @Description("修改看板内容-身")
    @DataValidates(value = {
            @DataValidate(value = "it_", name = "序"),
            @DataValidate(value = "advert_no_", name = "看板内容编号"),
    })
    public boolean modifyBody(IHandle handle, DataRow headIn) throws DataValidateException, WorkingException {
        String it = headIn.getString("it_");
        String advertNo = headIn.getString("advert_no_");

        EntityOne.open(handle, AdvertContentBEntity.class, advertNo, it)
                .isEmptyThrow(() -> new WorkingException(String.format("【%s-%s】看板内容身不存在，修改失败", advertNo, it)))
                .update(item -> {
                    // sort_ comes straight from the caller while it_ stays unchanged, which lets a
                    // single row be moved without renumbering the others.
                    item.setSort_(headIn.getInt("sort_"));
                    item.setPic_(headIn.getString("pic_"));
                    item.setVideo_(headIn.getString("video_"));
                    item.setSummary_(headIn.getString("summary_"));
                    item.setContent_(headIn.getString("content_"));
                    item.setMedia_nature_(headIn.getInt("media_nature_"));
                });
        return true;
    }

    private String getAdvertNo(IHandle handle, DataRow headIn) {
        // The date prefix is used only for the corp's first head; after that the number is the
        // largest stored value plus one, so a largest value of 1200005 gives 1200006 on any day.
        String datePrefix = new Datetime().format("yyyyMMdd");
        MysqlQuery query = new MysqlQuery(handle);
        // The %s placeholder receives the head table name, and the where clause limits the maximum
        // to the handle's corp.
        query.add("select max(advert_no_) as max_advert_no_ from %s", "s_advert_content_h");
        // 查询当前corpNo中最大的编号
        SqlWhere where = query.addWhere();
        where.eq("corp_no_", handle.getCorpNo());
        where.build();
        query.open();
        // 如果有数据则自增1
        if (!query.eof() && !Utils.isEmpty(query.getString("max_advert_no_"))) {
            // The maximum is read as a long and incremented, so it is expected to hold digits
            // only; an empty result falls through to the first-number branch.
            return String.valueOf(query.getLong("max_advert_no_") + 1);
        }
        // 如果是第一条则生成默认编号
        return datePrefix + "00001";
    }

    private String getIt(IHandle handle, DataRow headIn) {
        // The maximum is scoped by corp and advert_no_, so each content numbers its body rows on
        // its own; the value is returned as a string and callers convert it with Integer.valueOf.
        MysqlQuery query = new MysqlQuery(handle);
        query.add("select max(it_) as max_it_ from %s", "s_advert_content_b");
        // 查询当前看板内容中最大的序
        SqlWhere where = query.addWhere();
        where.eq("corp_no_", handle.getCorpNo());
        where.eq("advert_no_", headIn.getString("advert_no_"));
        where.build();
        query.open();
        // 如果有数据则自增1
        if (!query.eof() && !Utils.isEmpty(query.getString("max_it_"))) {
            return String.valueOf(query.getLong("max_it_") + 1);
        }
        // 如果是第一条则默认为1
        return "1";
    }

    private String getSort(IHandle handle, DataRow headIn) {
        // Same pattern as getIt but over sort_, giving a new row a position after every existing
        // one, or "1" when the content has no body rows.
        MysqlQuery query = new MysqlQuery(handle);
        query.add("select max(sort_) as max_sort_ from %s", "s_advert_content_b");
        // 查询当前看板内容中最大的排序
        SqlWhere where = query.addWhere();
        where.eq("corp_no_", handle.getCorpNo());
        where.eq("advert_no_", headIn.getString("advert_no_"));
        where.build();
        query.open();
        // 如果有数据则自增1
        if (!query.eof() && !Utils.isEmpty(query.getString("max_sort_"))) {
            return String.valueOf(query.getLong("max_sort_") + 1);
        }
        // 如果是第一条则默认为1
        return "1";
    }

    @Description("修改数据元素配置")
    @DataValidate(value = "advert_no_", name = "看板内容编号")
    public boolean modifyDataCard(IHandle handle, DataRow headIn) throws DataValidateException {
        String advertNo = headIn.getString("advert_no_");
        String menu = headIn.getString("menu_code_");


        DataValidateException.stopRun(String.format("不存在菜单代码为%s的数据元素！", menu), MenuList.create().get(menu).isEmpty());

        // The row is looked up by content_ rather than by it_, so the same menu code is treated as
        // one data card per content.
        EntityOne<AdvertContentBEntity> entity = EntityOne.open(handle, AdvertContentBEntity.class, where -> {
            where.eq("corp_no_", handle.getCorpNo()).eq("advert_no_", advertNo).eq("content_", menu);
        });
        if (entity.isEmpty()) {
            entity.orElseInsert(item -> {
                item.setAdvert_no_(advertNo);
                item.setContent_(menu);
                // it_ and sort_ each follow the largest of the content's rows, as appendBody numbers them.
                item.setIt_(Integer.valueOf(getIt(handle, headIn)));
                item.setSort_(Integer.valueOf(getSort(handle, headIn)));
            });
        } else {
            // Deleting leaves a gap in it_ and sort_; the next insert still takes the maximum plus
            // one and does not reuse the gap.
            entity.delete();
        }
        return true;
    }

    @Description("修改配置方案中数据元素的排序")
    @DataValidates(value = {
            @DataValidate(value = "advert_no_", name = "看板内容编号"),
            @DataValidate(value = "menus_", name = "数据元素"),
    })
    public boolean updateDataCardSort(IHandle handle, DataRow headIn) throws DataValidateException {
        String advertNo = headIn.getString("advert_no_");
        // A repeated code such as "m1,m2,m1" makes Collectors.toMap throw IllegalStateException on
        // the duplicate key, so the call fails before any row changes.
        String[] menus = headIn.getString("menus_").split(",");
        // map 中的 key 为 menu_code，value 为顺序
        Map<String, Integer> menuMap = IntStream.range(0, menus.length).boxed()
                .collect(Collectors.toMap(i -> menus[i], i -> i));

        // Every listed code is checked against MenuList before any update, and only the first
        // missing code is reported.
        Optional<String> emptyMenu = menuMap.keySet().stream().filter(menu -> MenuList.create().get(menu).isEmpty()).findFirst();
        if (emptyMenu.isPresent()) {
            throw new DataValidateException(String.format("不存在菜单代码为%s的数据元素！", emptyMenu.get()));
        }

        // Listed rows take positions 0 to length minus 1 and unlisted rows continue from length:
        // with "m1,m2" and stored rows m2, x, m1 the result is m2=1, x=2, m1=0.
        AtomicInteger next = new AtomicInteger(menus.length);
        EntityMany.open(handle, AdvertContentBEntity.class, where -> {
            where.eq("corp_no_", handle.getCorpNo()).eq("advert_no_", advertNo);
        }).updateAll(item -> {
            // Rows whose content_ is not in menus_ follow the listed ones, in their stored order.
            Integer sort = menuMap.containsKey(item.getContent_()) ? menuMap.get(item.getContent_()) : next.getAndIncrement();
            // it_ is renumbered as well as sort_, so the keys used by downloadBody and modifyBody
            // change, numbering now starts at 0 instead of getIt's 1, and listed codes with no row
            // simply leave their position unused.
            item.setIt_(sort);
            item.setSort_(sort);
        });

        return true;
    }

}
