/*
 * Resolves an approval level to the submitter's superior, read from the corp's Phr row for the
 * session user.
 */
package site.obvoro.common.workflow;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.IHandle;
import cn.cerc.db.mysql.MysqlQuery;

import java.util.List;

import org.springframework.context.annotation.Description;

import site.obvoro.common.oa.workflow.WorkflowData;

/**
 * The level's user is the superior (Phr.Superior_) of the user who submits the bill.
 */
@Description("直属上级")
public class WorkflowParentUser implements WorkflowRuleImpl {

    @Override
    public List<String> getUsers(IHandle handle, WorkflowData data, DataRow setup) {
        MysqlQuery ds = new MysqlQuery(handle);
        ds.add("select Superior_ from Phr");
        // The submitter is taken from the handle's session user, not from the bill data, so this
        // must run on the session of the user who submits.
        ds.addWhere().eq("CorpNo_", handle.getCorpNo()).eq("Code_", handle.getUserCode()).build();
        ds.openReadonly();
        return List.of(ds.getString("Superior_"));
    }
}
