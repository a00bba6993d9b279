/*
 * Serves the corp's address book as named service calls: searching, reading, adding, importing,
 * editing, deleting and regrouping contacts, managing groups, and turning a source record's UID_
 * into its code. Table access goes through open or contacts with a CorpNo_ condition, so each
 * lookup stays within the session corp. Writes follow one pattern: open an editable query, append
 * or edit, set fields, stamp user and time, then post. A contact's group is a number, or null for
 * ungrouped.
 */
package site.obvoro.oa.contacts.services;

import org.springframework.context.annotation.Description;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.Datetime;
import cn.cerc.db.core.IHandle;
import cn.cerc.db.core.SqlWhere;
import cn.cerc.db.core.Utils;
import cn.cerc.db.mysql.MysqlQuery;
import cn.cerc.mis.core.DataValidateException;
import cn.cerc.mis.core.IService;
import site.obvoro.common.cache.UserList;
import site.obvoro.common.core.WorkingException;

/**
 * 企业通讯录: the corp's contacts (s_phone_info, a phone number once per corp) and their groups
 * (s_phone_group). Type_ is the contact's source: 0 员工档, 1 客户档, 2 供应商档, 3 会员档, 4 手动建立.
 */
@Component
@Scope("prototype")
public class TAppPhoneInfo implements IService {

    /**
     * Left join, so contacts without a group still come back, with Name_ null; the join also
     * matches CorpNo_ because group numbers repeat across corps.
     */
    private static MysqlQuery contacts(IHandle handle) {
        MysqlQuery query = new MysqlQuery(handle);
        query.add("select p.*,g.Name_ from s_phone_info p");
        query.add("left join s_phone_group g on g.CorpNo_=p.CorpNo_ and g.Group_=p.Group_");
        return query;
    }

    /**
     * Opens an editable query so callers can append, edit or delete on it. fieldValues are field
     * and value pairs: open(h, "s_phone_info", "Code_", code) filters CorpNo_ and Code_, and a
     * trailing unpaired value is skipped by the i + 1 check.
     */
    private static MysqlQuery open(IHandle handle, String table, Object... fieldValues) {
        MysqlQuery query = new MysqlQuery(handle);
        query.add("select * from %s", table);
        SqlWhere where = query.addWhere().eq("CorpNo_", handle.getCorpNo());
        for (int i = 0; i + 1 < fieldValues.length; i += 2)
            where.eq((String) fieldValues[i], fieldValues[i + 1]);
        where.build();
        query.open();
        return query;
    }

    /**
     * A number held by another contact is refused; the row's own uid is allowed, so an edit that
     * keeps its number passes, while inserts pass -1 so an existing row counts as a conflict.
     */
    private static void checkCode(IHandle handle, String code, int uid) throws DataValidateException {
        DataValidateException.stopRun("联系电话不允许为空！", Utils.isEmpty(code));
        MysqlQuery query = open(handle, "s_phone_info", "Code_", code);
        DataValidateException.stopRun(String.format("联系电话 %s 已经存在，不允许重复登记！", code),
                !query.eof() && query.getInt("UID_") != uid);
    }

    private static Object groupOf(String group) {
        // Only a positive number names a group: "7" gives 7, while "", "0", "-2" or text give
        // null, stored as ungrouped.
        return Utils.strToIntDef(group, 0) > 0 ? Integer.parseInt(group) : null;
    }

    private static void copyFields(DataRow headIn, MysqlQuery query) {
        for (String field : new String[] { "Contact_", "CorpName_", "Address_", "ContactCorp_", "Sex_", "BirthDay_",
                "Remark_" }) {
            // exists rather than hasValue: a field left out keeps its stored value on edit, but a
            // field sent empty overwrites it with empty.
            if (headIn.exists(field))
                query.setValue(field, headIn.getString(field));
        }
    }

    private static void stamp(IHandle handle, MysqlQuery query, boolean insert) {
        // AppUser_ and AppDate_ record the creator and are set only on insert; UpdateUser_ and
        // UpdateDate_ change on every write.
        if (insert) {
            query.setValue("AppUser_", handle.getUserCode());
            query.setValue("AppDate_", new Datetime());
        }
        query.setValue("UpdateUser_", handle.getUserCode());
        query.setValue("UpdateDate_", new Datetime());
    }

    @Description("查询通讯资料")
    public DataSet search_phoneinfo(IHandle handle, DataSet dataIn) {
        DataRow headIn = dataIn.head();
        MysqlQuery query = contacts(handle);
        SqlWhere where = query.addWhere().eq("p.CorpNo_", handle.getCorpNo());
        // Group_ 0 or absent means all groups; ungrouped contacts cannot be picked on their own
        // here.
        if (headIn.getInt("Group_") > 0)
            where.eq("p.Group_", headIn.getInt("Group_"));
        if (headIn.hasValue("Type_"))
            where.eq("p.Type_", headIn.getInt("Type_"));
        // The text is matched against contact, phone, company, address and remark joined by
        // spaces, so one text can hit any of them.
        if (headIn.hasValue("SearchText_"))
            where.like("concat_ws(' ',p.Contact_,p.Code_,p.CorpName_,p.Address_,p.Remark_)",
                    headIn.getString("SearchText_"), SqlWhere.LinkOptionEnum.All);
        where.build();
        query.add("order by p.Group_,p.Contact_");
        query.add("limit %d", headIn.hasValue("MaxRecord_") ? headIn.getInt("MaxRecord_") : 500);
        return query.openReadonly().setOk();
    }

    @Description("读取一笔通讯资料")
    public DataSet add_phoneinfo(IHandle handle, DataSet dataIn) throws WorkingException {
        MysqlQuery query = contacts(handle);
        // Reads one contact by UID_ with its group's Name_; a UID_ not found in the session corp
        // raises the error below.
        query.addWhere().eq("p.CorpNo_", handle.getCorpNo()).eq("p.UID_", dataIn.head().getInt("UID_")).build();
        query.openReadonly();
        if (query.eof())
            throw new WorkingException("找不到此通讯资料，可能已被删除！");
        return query.setOk();
    }

    @Description("新增通讯资料")
    public DataSet save_carte(IHandle handle, DataSet dataIn) throws DataValidateException {
        DataRow headIn = dataIn.head();
        DataValidateException.stopRun("联系姓名不允许为空！", !headIn.hasValue("Contact_"));
        checkCode(handle, headIn.getString("Code_"), -1);
        MysqlQuery query = open(handle, "s_phone_info", "UID_", -1);
        query.append();
        query.setValue("CorpNo_", handle.getCorpNo());
        query.setValue("Code_", headIn.getString("Code_"));
        query.setValue("Type_", headIn.getInt("Type_"));
        // A missing or non-positive group stores null; the number is not checked against
        // s_phone_group here.
        query.setValue("Group_", groupOf(headIn.getString("Group_")));
        copyFields(headIn, query);
        stamp(handle, query, true);
        query.post();
        DataSet dataOut = new DataSet();
        dataOut.head().setValue("UID_", query.getLong("UID_"));
        return dataOut.setOk();
    }

    @Description("导入一笔通讯资料：新的电话新增，已有的电话更新")
    public DataSet save_phoneinfo(IHandle handle, DataSet dataIn) throws DataValidateException {
        DataRow headIn = dataIn.head();
        String code = headIn.getString("Code_");
        DataValidateException.stopRun("联系电话不允许为空！", Utils.isEmpty(code));
        Object group = null;
        // The group comes by name, not number; a name unknown to the corp stops the import, and no
        // Name_ leaves group null, which clears an existing contact's group.
        if (headIn.hasValue("Name_")) {
            MysqlQuery groups = open(handle, "s_phone_group", "Name_", headIn.getString("Name_"));
            DataValidateException.stopRun(String.format("组别 %s 不存在！", headIn.getString("Name_")), groups.eof());
            group = groups.getInt("Group_");
        }
        // Import by phone number: a row with this Code_ is updated, otherwise one is added, so
        // importing the same data twice updates rather than doubles rows.
        MysqlQuery query = open(handle, "s_phone_info", "Code_", code);
        boolean insert = query.eof();
        if (insert) {
            query.append();
            query.setValue("CorpNo_", handle.getCorpNo());
            query.setValue("Code_", code);
        } else {
            query.edit();
        }
        // Without Type_ the contact is stored as 4, manual entry, which also overwrites the type
        // of an existing contact.
        query.setValue("Type_", headIn.hasValue("Type_") ? headIn.getInt("Type_") : 4);
        query.setValue("Group_", group);
        copyFields(headIn, query);
        stamp(handle, query, insert);
        query.post();
        return new DataSet().setOk();
    }

    @Description("修改通讯资料，电话改为 NewCode")
    public DataSet modify_carte(IHandle handle, DataSet dataIn) throws DataValidateException, WorkingException {
        DataRow headIn = dataIn.head();
        int uid = headIn.getInt("UID_");
        MysqlQuery query = open(handle, "s_phone_info", "UID_", uid);
        if (query.eof())
            throw new WorkingException("找不到此通讯资料，可能已被删除！");
        DataValidateException.stopRun("联系姓名不允许为空！", headIn.exists("Contact_") && !headIn.hasValue("Contact_"));
        // Without NewCode the current number stays, and checkCode passes it because the match is
        // the row's own UID_.
        String code = headIn.exists("NewCode") ? headIn.getString("NewCode") : query.getString("Code_");
        checkCode(handle, code, uid);
        query.edit();
        query.setValue("Code_", code);
        // Group_ is always written: left out or sent as 0, the contact becomes ungrouped. Type_ is
        // not changed here.
        query.setValue("Group_", groupOf(headIn.getString("Group_")));
        copyFields(headIn, query);
        stamp(handle, query, false);
        query.post();
        return new DataSet().setOk();
    }

    @Description("删除通讯资料")
    public DataSet delete_carte(IHandle handle, DataSet dataIn) throws WorkingException {
        // Each body row names one contact by UID_; the first one not found raises an error and
        // ends the loop.
        for (DataRow row : dataIn.records()) {
            MysqlQuery query = open(handle, "s_phone_info", "UID_", row.getInt("UID_"));
            if (query.eof())
                throw new WorkingException("找不到此通讯资料，可能已被删除！");
            query.delete();
        }
        return new DataSet().setOk();
    }

    @Description("更改通讯资料的组别")
    public DataSet move_cartegroup(IHandle handle, DataSet dataIn) throws DataValidateException {
        Object group = groupOf(dataIn.head().getString("Group_"));
        DataValidateException.stopRun("请选择要更改的组别！", group == null);
        DataValidateException.stopRun("组别不存在！", open(handle, "s_phone_group", "Group_", group).eof());
        for (DataRow row : dataIn.records()) {
            // Contacts are matched by phone number, not UID_; numbers not found are skipped
            // without error.
            MysqlQuery query = open(handle, "s_phone_info", "Code_", row.getString("Code_"));
            if (query.eof())
                continue;
            query.edit();
            query.setValue("Group_", group);
            stamp(handle, query, false);
            query.post();
        }
        return new DataSet().setOk();
    }

    @Description("查询通讯组别及其通讯资料笔数")
    public DataSet search_group(IHandle handle, DataSet dataIn) throws WorkingException {
        MysqlQuery query = new MysqlQuery(handle);
        query.add("select g.*,(select count(*) from s_phone_info p where p.CorpNo_=g.CorpNo_ and p.Group_=g.Group_) as Total_");
        query.add("from s_phone_group g");
        SqlWhere where = query.addWhere().eq("g.CorpNo_", handle.getCorpNo());
        if (dataIn.head().hasValue("Group_"))
            where.eq("g.Group_", dataIn.head().getInt("Group_"));
        where.build();
        query.add("order by g.Group_");
        query.openReadonly();
        // Only a lookup of one given group treats no rows as an error; listing all groups of an
        // empty book returns an empty set.
        if (dataIn.head().hasValue("Group_") && query.eof())
            throw new WorkingException("找不到此组别，可能已被删除！");
        // fetch walks every row so each gets UpdateName, the display name of its last updater,
        // added in memory.
        while (query.fetch())
            query.setValue("UpdateName", UserList.getName(query.getString("UpdateUser_")));
        return query.setOk();
    }

    @Description("新增通讯组别")
    public DataSet add_group(IHandle handle, DataSet dataIn) throws DataValidateException {
        DataRow headIn = dataIn.head();
        DataValidateException.stopRun("组别名称不允许为空！", !headIn.hasValue("Name_"));
        DataValidateException.stopRun(String.format("组别 %s 已经存在！", headIn.getString("Name_")),
                !open(handle, "s_phone_group", "Name_", headIn.getString("Name_")).eof());
        MysqlQuery max = new MysqlQuery(handle);
        max.add("select max(Group_) as Group_ from s_phone_group");
        max.addWhere().eq("CorpNo_", handle.getCorpNo()).build();
        max.openReadonly();
        // The next number is the corp's highest plus one: with groups 1, 2 and 5 the new one is 6;
        // with none, max is null, read as 0, giving 1.
        int group = max.getInt("Group_") + 1;
        MysqlQuery query = open(handle, "s_phone_group", "Group_", group);
        query.append();
        query.setValue("CorpNo_", handle.getCorpNo());
        query.setValue("Group_", group);
        query.setValue("Name_", headIn.getString("Name_"));
        query.setValue("Remark_", headIn.getString("Remark_"));
        query.setValue("ParentGroup_", headIn.getInt("ParentGroup_"));
        stamp(handle, query, true);
        query.post();
        DataSet dataOut = new DataSet();
        dataOut.head().setValue("Group_", group);
        return dataOut.setOk();
    }

    @Description("修改通讯组别")
    public DataSet modify_group(IHandle handle, DataSet dataIn) throws DataValidateException, WorkingException {
        DataRow headIn = dataIn.head();
        DataValidateException.stopRun("组别名称不允许为空！", !headIn.hasValue("Name_"));
        MysqlQuery same = open(handle, "s_phone_group", "Name_", headIn.getString("Name_"));
        // A name held by another group is refused; keeping the group's own name passes because the
        // match has the same Group_.
        DataValidateException.stopRun(String.format("组别 %s 已经存在！", headIn.getString("Name_")),
                !same.eof() && same.getInt("Group_") != headIn.getInt("Group_"));
        MysqlQuery query = open(handle, "s_phone_group", "Group_", headIn.getInt("Group_"));
        if (query.eof())
            throw new WorkingException("找不到此组别，可能已被删除！");
        query.edit();
        query.setValue("Name_", headIn.getString("Name_"));
        query.setValue("Remark_", headIn.getString("Remark_"));
        stamp(handle, query, false);
        query.post();
        return new DataSet().setOk();
    }

    @Description("删除通讯组别，其通讯资料改为未分组")
    public DataSet delete_group(IHandle handle, DataSet dataIn) throws WorkingException {
        int group = dataIn.head().getInt("Group_");
        MysqlQuery query = open(handle, "s_phone_group", "Group_", group);
        if (query.eof())
            throw new WorkingException("找不到此组别，可能已被删除！");
        // The group row goes first, then every contact still carrying its number is set to null,
        // that is ungrouped.
        query.delete();
        MysqlQuery members = open(handle, "s_phone_info", "Group_", group);
        while (members.fetch()) {
            members.edit();
            members.setValue("Group_", null);
            members.post();
        }
        return new DataSet().setOk();
    }

    @Description("来源档案的 UID_ 转为其代码：0 员工档，1 客户档，2 供应商档，3 会员档")
    public DataSet uidToCode(IHandle handle, DataSet dataIn) throws WorkingException {
        DataRow headIn = dataIn.head();
        String[] tables = { "Phr", "cusinfo", "supinfo", "vipcard" };
        int type = headIn.getInt("Type_");
        // Type_ indexes tables: 0 Phr, 1 cusinfo, 2 supinfo, 3 vipcard; 4, manual entry, and any
        // other value has no source table and is refused.
        if (type < 0 || type >= tables.length)
            throw new WorkingException(String.format("不支持【%s】类型！", type));
        MysqlQuery query = open(handle, tables[type], "UID_", headIn.getInt("UID_"));
        if (query.eof())
            throw new WorkingException("找不到来源档案，可能已被删除！");
        DataSet dataOut = new DataSet();
        dataOut.head().setValue("Code_", query.getString("Code_"));
        return dataOut.setOk();
    }
}
