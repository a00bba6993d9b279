package site.obvoro.common.workflow;

import cn.cerc.db.core.DataRow;

import org.springframework.context.annotation.Description;

import site.obvoro.common.oa.workflow.WorkflowData;

/**
 * A case per customer: its Key_ is the option custom_.
 */
@Description("按客户设置签核方式")
public class WorkflowSchemeByCustomer implements WorkflowSchemeImpl {

    @Override
    public boolean match(WorkflowData data, DataRow setup) {
        return setup.getString("Key_").equals(data.options().getString("custom_"));
    }
}
