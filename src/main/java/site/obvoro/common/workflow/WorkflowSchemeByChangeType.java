package site.obvoro.common.workflow;

import cn.cerc.db.core.DataRow;

import org.springframework.context.annotation.Description;

import site.obvoro.common.oa.workflow.WorkflowData;

/**
 * A case per price change type: its Key_ is the option price_change_type_.
 */
@Description("按变价类型设置签核方式")
public class WorkflowSchemeByChangeType implements WorkflowSchemeImpl {

    @Override
    public boolean match(WorkflowData data, DataRow setup) {
        return setup.getString("Key_").equals(data.options().getString("price_change_type_"));
    }
}
