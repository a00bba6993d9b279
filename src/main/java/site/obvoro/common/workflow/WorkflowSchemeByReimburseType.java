package site.obvoro.common.workflow;

import cn.cerc.db.core.DataRow;

import org.springframework.context.annotation.Description;

import site.obvoro.common.oa.workflow.WorkflowData;

/**
 * A case per reimbursement type: its Key_ is the option reimburse_type_.
 */
@Description("按单据分类设置签核方式")
public class WorkflowSchemeByReimburseType implements WorkflowSchemeImpl {

    @Override
    public boolean match(WorkflowData data, DataRow setup) {
        return setup.getString("Key_").equals(data.options().getString("reimburse_type_"));
    }
}
