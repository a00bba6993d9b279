package site.obvoro.common.workflow;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.IHandle;
import cn.cerc.db.core.Utils;
import cn.cerc.db.mysql.MysqlQuery;

import java.util.ArrayList;
import java.util.List;

import org.springframework.context.annotation.Description;

import site.obvoro.common.oa.workflow.WorkflowData;

/**
 * The level's users hold the job Value_ (Phr.Job_) in the department Key_, or, with no Key_, in
 * the bill's department.
 */
@Description("部门职位设置")
public class WorkflowDeptJob implements WorkflowRuleImpl {

    @Override
    public List<String> getUsers(IHandle handle, WorkflowData data, DataRow setup) {
        String dept = setup.hasValue("Key_") ? setup.getString("Key_") : deptOf(handle, data);
        MysqlQuery ds = new MysqlQuery(handle);
        ds.add("select Code_ from Phr");
        ds.addWhere().eq("CorpNo_", handle.getCorpNo()).eq("DeptCode_", dept).eq("Job_", setup.getString("Value_"))
                .build();
        ds.add("order by Code_");
        ds.openReadonly();
        List<String> users = new ArrayList<>();
        while (ds.fetch())
            users.add(ds.getString("Code_"));
        return users;
    }

    /** The bill's department: the option dept_, else the department of the user who submits it. */
    public static String deptOf(IHandle handle, WorkflowData data) {
        String dept = data.options().getString("dept_");
        if (!Utils.isEmpty(dept))
            return dept;
        MysqlQuery ds = new MysqlQuery(handle);
        ds.add("select DeptCode_ from s_userinfo");
        ds.addWhere().eq("CorpNo_", handle.getCorpNo()).eq("Code_", handle.getUserCode()).build();
        ds.openReadonly();
        return ds.getString("DeptCode_");
    }
}
