package site.obvoro.common.workflow;

import cn.cerc.db.core.DataRow;

import org.springframework.context.annotation.Description;

import site.obvoro.common.oa.workflow.WorkflowData;

/**
 * A case per warehouse: its Key_ is the option cwcode_.
 */
@Description("按仓别设置签核方式")
public class WorkflowSchemeByStockCW implements WorkflowSchemeImpl {

    @Override
    public boolean match(WorkflowData data, DataRow setup) {
        return setup.getString("Key_").equals(data.options().getString("cwcode_"));
    }
}
