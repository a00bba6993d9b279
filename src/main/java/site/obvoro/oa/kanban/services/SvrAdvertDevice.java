/*
 * Manages the kanban display devices stored in s_advert_device: listing, registering, reading and
 * editing them, plus the calls a device makes for itself. search, append, download and modify
 * serve back-office editing, while getPlayList, getIsDevice and getDeviceBindToken are
 * device-facing. Advert content is reached through AdminServices.SvrAdvertContent (names, play
 * bodies and the device-to-content link) and AdvertContentHEntity. Token validity is checked
 * against the remote TAppCurrentUser service. Device rows are read and written through EntityOne
 * keyed by device_no_, so that number acts as the device's identity across every method.
 */
package site.obvoro.oa.kanban.services;

import cn.cerc.db.core.DataException;
import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.Datetime;
import cn.cerc.db.core.IHandle;
import cn.cerc.db.core.SqlQuery;
import cn.cerc.db.core.SqlServerType;
import cn.cerc.db.core.SqlText;
import cn.cerc.db.core.SqlWhere;
import cn.cerc.db.core.Utils;
import cn.cerc.db.mysql.MysqlQuery;
import cn.cerc.db.mysql.Transaction;
import cn.cerc.mis.ado.EntityOne;
import cn.cerc.mis.ado.UsedEnum;
import cn.cerc.mis.client.ServiceExecuteException;
import cn.cerc.mis.client.ServiceSign;
import cn.cerc.mis.core.DataQueryException;
import cn.cerc.mis.core.DataValidate;
import cn.cerc.mis.core.DataValidateException;
import cn.cerc.mis.core.DataValidates;
import cn.cerc.mis.core.IService;
import cn.cerc.mis.core.LastModified;
import cn.cerc.mis.security.Permission;

import org.springframework.context.annotation.Description;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import site.obvoro.common.admin.AdminServices;
import site.obvoro.common.admin.CenterToken;
import site.obvoro.common.admin.entity.AdvertContentHEntity;
import site.obvoro.common.admin.entity.AdvertDeviceEntity;
import site.obvoro.common.core.WorkingException;

@Component
@Scope("prototype")
@LastModified(name = "张三", date = "2023-10-12")
public class SvrAdvertDevice implements IService {

    /**
     * The three results getDeviceBindToken reports: nothing bound (also used when the device row
     * is missing), bound and valid, bound but invalid; each is written to token_status_ and its
     * name becomes the message.
     */
    enum BindTokenStatus {
        看板设备未绑定Token,
        看板设备绑定Token有效,
        看板设备绑定Token失效
    }

    /**
     * Passes this class to ServiceSign.buildSourceCode when run on its own; the service calls
     * never go through it.
     */
    public static void main(String[] args) {
        ServiceSign.buildSourceCode(SvrAdvertDevice.class);
    }

    /**
     * Always filters on the caller's corp number; location_ and device_name_ use a like match with
     * LinkOptionEnum.All, status_ an exact match, and each filter is added only when headIn has a
     * value for it.
     */
    @Description("查询看板设备列表")
    public DataSet search(IHandle handle, DataRow headIn) throws DataValidateException, ServiceExecuteException {
        MysqlQuery query = new MysqlQuery(handle);
        query.add("select * from %s", "s_advert_device");
        SqlWhere where = query.addWhere();
        where.eq("corp_no_", handle.getCorpNo());
        if (headIn.hasValue("location_")) {
            where.like("location_", headIn.getString("location_"), SqlWhere.LinkOptionEnum.All);
        }
        if (headIn.hasValue("device_name_")) {
            where.like("device_name_", headIn.getString("device_name_"), SqlWhere.LinkOptionEnum.All);
        }
        if (headIn.hasValue("status_")) {
            where.eq("status_", headIn.getString("status_"));
        }
        where.build();
        // Added after where.build() so it follows the WHERE clause; within one location devices
        // sort by name, then most recent boot first.
        query.add("order by location_, device_name_, last_boot_time_ desc");
        SqlQuery sqlQuery = query.openReadonly();
        // The whole content list is fetched once with an empty condition row and then located per
        // device, instead of one service call per row.
        DataSet advertContents = AdminServices.SvrAdvertContent.searchByUncond.callLocal(handle, new DataRow()).getDataOutElseThrow();
        while (sqlQuery.fetch()) {
            // advert_name_ defaults to the raw advert number, so a row with advert_no_ "A1" and no
            // matching content still shows "A1".
            sqlQuery.setValue("advert_name_", sqlQuery.getString("advert_no_"));
            if (advertContents.locate("advert_no_", sqlQuery.getString("advert_no_"))) {
                sqlQuery.setValue("advert_name_", advertContents.getString("advert_name_"));
            }
        }

        return sqlQuery.setState(1);
    }

    /**
     * Inserts a device keyed by device_no_ and throws DataQueryException if that number is already
     * registered; advert_no_ and remark_ are taken as given, and bind_token_ starts empty, so
     * getDeviceBindToken reports the device unbound until a token is set.
     */
    @Description("新增看板设备")
    @DataValidates({
            @DataValidate(value = "status_", name = "状态"),
            @DataValidate(value = "location_", name = "所在位置"),
            @DataValidate(value = "device_no_", name = "设备编号"),
            @DataValidate(value = "device_name_", name = "设备名称")
    })
    public boolean append(IHandle handle, DataRow headIn) throws DataException, ServiceExecuteException {
        String deviceNo = headIn.getString("device_no_");
        String advertNo = headIn.getString("advert_no_");
        EntityOne.open(handle, AdvertDeviceEntity.class, deviceNo)
                .isPresentThrow(() -> new DataQueryException(String.format("【%s】设备编号已经存在，不允许重复登记", deviceNo)))
                .orElseInsert(item -> {
                    // status_ is read as a UsedEnum value.
                    item.setStatus_(headIn.getEnum("status_", UsedEnum.class));
                    item.setDevice_no_(deviceNo);
                    item.setAdvert_no_(advertNo);
                    item.setLocation_(headIn.getString("location_"));
                    item.setBind_token_("");
                    item.setDevice_name_(headIn.getString("device_name_"));
                    item.setRemark_(headIn.getString("remark_"));
                });
        return true;
    }

    /**
     * Loads one device by number or throws; when it has an advert number, that content must also
     * exist (else DataQueryException) and its name is added as advert_no__name.
     */
    @Description("获取看板设备详情")
    @DataValidate(value = "device_no_", name = "设备编号")
    public DataSet download(IHandle handle, DataRow headIn) throws DataException, ServiceExecuteException, WorkingException {
        String deviceNo = headIn.getString("device_no_");
        DataSet dataSet = EntityOne.open(handle, AdvertDeviceEntity.class, deviceNo)
                .isEmptyThrow(() -> new DataQueryException("%s 看板设备不存在", deviceNo))
                .dataSet();

        String advert = dataSet.getString("advert_no_");
        if (!Utils.isEmpty(advert)) {
            AdvertContentHEntity content = EntityOne.open(handle, AdvertContentHEntity.class, advert)
                    .isEmptyThrow(() -> new DataQueryException("%s 看板内容不存在", advert))
                    .get();
            // The entity's DataSet is made writable here so the extra advert_no__name field can be
            // set.
            dataSet.setReadonly(false);
            dataSet.setValue("advert_no__name", content.getAdvert_name_());
        }

        return dataSet.setOk();
    }

    /**
     * Besides the validated fields, requires scale_ in the range 0 < x <= 1; bind_token_ is
     * replaced with whatever headIn carries on every call.
     */
    @Description("修改看板设备")
    @DataValidates({
            @DataValidate(value = "status_", name = "状态"),
            @DataValidate(value = "location_", name = "所在位置"),
            @DataValidate(value = "device_no_", name = "设备编号"),
            @DataValidate(value = "device_name_", name = "设备名称")
    })
    public boolean modify(IHandle handle, DataRow headIn) throws DataException, ServiceExecuteException {
        // The device update and the content-service call share this transaction and are committed
        // together only when tx.commit() is reached, so an exception from either leaves the commit
        // unrun.
        try (Transaction tx = new Transaction(handle)) {
            String deviceNo = headIn.getString("device_no_");
            String advertNo = headIn.getString("advert_no_");
            double scale = headIn.getDouble("scale_");
            // Checked before any write: 0.5 passes, while 0 or 1.2 throws DataValidateException.
            if (scale <= 0 || scale > 1) {
                throw new DataValidateException("缩放比例的区间是 0 < x <= 1");
            }
            EntityOne.open(handle, AdvertDeviceEntity.class, deviceNo)
                    .isEmptyThrow(() -> new DataQueryException(String.format("%s 设备不存在", deviceNo)))
                    .update(item -> {
                        item.setStatus_(headIn.getEnum("status_", UsedEnum.class));
                        item.setDevice_no_(deviceNo);
                        item.setScale_(scale);
                        item.setAdvert_no_(advertNo);
                        item.setLocation_(headIn.getString("location_"));
                        item.setBind_token_(headIn.getString("bind_token_"));
                        item.setDevice_name_(headIn.getString("device_name_"));
                        item.setRemark_(headIn.getString("remark_"));
                    });
            // The content service is told which device plays the advert only when an advert is
            // assigned; an empty advert number skips the call.
            if (!Utils.isEmpty(advertNo)) {
                AdminServices.SvrAdvertContent.updateDeviceNo.callLocal(handle, DataRow.of("advert_no_", advertNo, "device_no_", deviceNo)).getDataOutElseThrow();
            }
            tx.commit();
        }
        return true;
    }

    /**
     * Polled by the device itself; looks the device up by device_no_ through a where clause and
     * answers with its play list.
     */
    @Description("根据设备编号获取看板内容")
    @DataValidate(value = "device_no_", name = "设备编号")
    public DataSet getPlayList(IHandle handle, DataRow headIn) throws ServiceExecuteException {
        String deviceNo = headIn.getString("device_no_");
        EntityOne<AdvertDeviceEntity> entity = EntityOne.open(handle, AdvertDeviceEntity.class, sqlWhere -> sqlWhere.eq("device_no_", deviceNo));
        //未登记的看板，自动加入于后台中
        if (entity.isEmpty()) {
            // The new row has no advert, status 未使用 and the caller's session token, so this and
            // later polls return an empty list until it is switched to 使用中 and given content.
            entity.orElseInsert(item -> {
                item.setAdvert_no_("");
                item.setLocation_("未知");
                item.setDevice_no_(deviceNo);
                item.setDevice_name_("新添加设备");
                item.setStatus_(UsedEnum.未使用);
                item.setBind_token_(handle.getSession().getToken());
            });
            return new DataSet().disableStorage().setState(1);
        }

        // Every poll from a known device stamps last_boot_time_, which search uses as its last
        // sort key.
        entity.update(item -> item.setLast_boot_time_(new Datetime()));

        // Any status other than 使用中 yields an empty list, so the content service is asked only for
        // active devices.
        if (UsedEnum.使用中 != entity.get().getStatus_()) {
            return new DataSet().disableStorage().setState(1);
        }

        DataSet advertBody = AdminServices.SvrAdvertContent.getAdvertContentBody.callLocal(handle, DataRow.of("advert_no_", entity.get().getAdvert_no_()))
                .getDataOutElseThrow().disableStorage();

        return advertBody.setState(1);
    }

    /**
     * Unlike getPlayList, throws for an unknown device and fetches the full content body whatever
     * the status, adding device_status_ and advert_no_ to the head so the caller can decide what
     * to show.
     */
    @Description("获取需要判断内容")
    public DataSet getIsDevice(IHandle handle, DataRow headIn) throws ServiceExecuteException, DataQueryException {
        EntityOne<AdvertDeviceEntity> entity = EntityOne.open(handle, AdvertDeviceEntity.class, headIn.getString("device_no_"))
                .isEmptyThrow(() -> new DataQueryException("%s 看板设备不存在", headIn.getString("device_no_")));
        DataSet dataOut = AdminServices.SvrAdvertContent.getAdvertContentBodyAll.callLocal(handle, DataRow.of("advert_no_", entity.get().getAdvert_no_())).getDataOutElseThrow().disableStorage();
        dataOut.head().setValue("device_status_", entity.get().getStatus_());
        dataOut.head().setValue("advert_no_", entity.get().getAdvert_no_());
        return dataOut.setState(1);
    }

    /**
     * Carries guest permission. Checks run in order: a missing row or empty bind_token_ gives the
     * first status; a token the remote user service returns no row for, or Viability_ of 0 or
     * less, gives the third; otherwise the second. Every path ends in setOk, so the outcome is
     * read from token_status_.
     */
    @Description("根据硬件设备码查询是否已绑定token")
    @Permission("guest")
    public DataSet getDeviceBindToken(IHandle handle, DataRow headIn) throws ServiceExecuteException {
        DataSet dataOut = new DataSet();
        String deviceNo = headIn.getString("device_no_");
        // The where clause holds only device_no_, with no corp filter, so the lookup matches on
        // the device number alone.
        SqlText sqlText = new SqlText(SqlServerType.Mysql);
        sqlText.add("select * from %s", "s_advert_device");
        sqlText.addWhere().eq("device_no_", deviceNo).build();
        EntityOne<AdvertDeviceEntity> advertDevice = EntityOne.open(handle, AdvertDeviceEntity.class, sqlText);
        AdvertDeviceEntity advertDeviceEntity = advertDevice.get();
        if (advertDevice.isEmpty()) {
            dataOut.head().setValue("token_status_", BindTokenStatus.看板设备未绑定Token);
            return dataOut.setMessage(BindTokenStatus.看板设备未绑定Token.name()).setOk();
        }

        if (Utils.isEmpty(advertDeviceEntity.getBind_token_())) {
            dataOut.head().setValue("token_status_", BindTokenStatus.看板设备未绑定Token);
            return dataOut.setMessage(BindTokenStatus.看板设备未绑定Token.name()).setOk();
        }

        //校验token是否有效
        DataSet currentUser = AdminServices.TAppCurrentUser.getByToken.callRemote(new CenterToken(handle),
                        DataRow.of("LoginID_", advertDeviceEntity.getBind_token_()))
                .getDataOutElseThrow();
        if (currentUser.eof()) {
            dataOut.head().setValue("token_status_", BindTokenStatus.看板设备绑定Token失效);
            return dataOut.setMessage(BindTokenStatus.看板设备绑定Token失效.name()).setOk();
        }

        // A user row that still exists counts as expired when Viability_ is 0 or below; 1 or more
        // is valid.
        if (currentUser.getInt("Viability_") <= 0) {
            dataOut.head().setValue("token_status_", BindTokenStatus.看板设备绑定Token失效);
            return dataOut.setMessage(BindTokenStatus.看板设备绑定Token失效.name()).setOk();
        }

        // token_ is returned only on this valid branch.
        dataOut.head().setValue("token_status_", BindTokenStatus.看板设备绑定Token有效).setValue("token_", advertDeviceEntity.getBind_token_());
        return dataOut.setMessage(BindTokenStatus.看板设备绑定Token有效.name()).setOk();
    }
}
