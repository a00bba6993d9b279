package site.obvoro.common.core.entity;

import cn.cerc.mis.ado.CustomEntity;
import cn.cerc.mis.ado.EntityKey;
import site.obvoro.common.core.entity.WorkflowHeadEntity.WorkFlowStatusEnum;

/**
 * 签核明细: one step of an approval flow (HUID_ is its flow's UID_): the user FlowUser_ who
 * approves it, or, with Type_ 0, who is only informed.
 */
@EntityKey(table = "wf_flowb", corp = "CorpNo_", fields = { "UID_" })
public class WorkflowBodyEntity extends CustomEntity {
    private Long UID_;
    private String CorpNo_;
    private Long HUID_;
    private String TBNo_;
    private Integer It_;
    private String FlowUser_;
    private WorkFlowStatusEnum Status_;
    private String CheckRemark_;

    public WorkFlowStatusEnum getStatus_() {
        return Status_;
    }

    public void setStatus_(WorkFlowStatusEnum status_) {
        Status_ = status_;
    }

    public void setCheckRemark_(String checkRemark_) {
        CheckRemark_ = checkRemark_;
    }
}
