package site.obvoro.common.workflow;

import cn.cerc.db.core.DataRow;

import org.springframework.context.annotation.Description;

import site.obvoro.common.oa.workflow.WorkflowData;

/**
 * A case per amount range: the option amount_ lies within MinAmount_ and MaxAmount_, both included.
 */
@Description("按金额设置签核方式")
public class WorkflowSchemeByAmount implements WorkflowSchemeImpl {

    @Override
    public boolean match(WorkflowData data, DataRow setup) {
        return inRange(data, setup);
    }

    public static boolean inRange(WorkflowData data, DataRow setup) {
        double amount = data.options().getDouble("amount_");
        return amount >= setup.getDouble("MinAmount_") && amount <= setup.getDouble("MaxAmount_");
    }
}
