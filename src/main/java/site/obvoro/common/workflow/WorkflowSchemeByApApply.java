package site.obvoro.common.workflow;

import cn.cerc.db.core.DataRow;

import org.springframework.context.annotation.Description;

import site.obvoro.common.oa.workflow.WorkflowData;

/**
 * A case per payment subject and amount range: its Key_ is the option subject_, and the
 * option amount_ lies within its MinAmount_ and MaxAmount_.
 */
@Description("按付款摘要及金额设置签核方式")
public class WorkflowSchemeByApApply implements WorkflowSchemeImpl {

    @Override
    public boolean match(WorkflowData data, DataRow setup) {
        return setup.getString("Key_").equals(data.options().getString("subject_"))
                && WorkflowSchemeByAmount.inRange(data, setup);
    }
}
