package site.obvoro.common.core.entity;

import cn.cerc.db.core.Datetime;
import cn.cerc.mis.ado.CustomEntity;
import cn.cerc.mis.ado.EntityKey;

/**
 * 签核流程: one approval flow of a bill, with its workflow (the XX of bean WorkFlowXX), its
 * subject and the submitted header row; its steps are WorkflowBodyEntity.
 */
@EntityKey(table = "wf_flowh", corp = "CorpNo_", fields = { "UID_" })
public class WorkflowHeadEntity extends CustomEntity {

    /** The status of a flow and of its steps, stored as its ordinal. */
    public enum WorkFlowStatusEnum {
        待签核, 核准, 拒签, 作废
    }

    private Long UID_;
    private String CorpNo_;
    private String TBNo_;
    private String TB_;
    private String Workflow_;
    private String Subject_;
    private String Remark_;
    private String Data_;
    private WorkFlowStatusEnum Status_;
    private String AppUser_;
    private Datetime AppDate_;
    private String UpdateUser_;
    private Datetime UpdateDate_;

    public Long getUID_() {
        return UID_;
    }

    public void setTBNo_(String tBNo_) {
        TBNo_ = tBNo_;
    }

    public void setTB_(String tB_) {
        TB_ = tB_;
    }

    public void setWorkflow_(String workflow_) {
        Workflow_ = workflow_;
    }

    public void setSubject_(String subject_) {
        Subject_ = subject_;
    }

    public void setRemark_(String remark_) {
        Remark_ = remark_;
    }

    public void setData_(String data_) {
        Data_ = data_;
    }

    public void setStatus_(WorkFlowStatusEnum status_) {
        Status_ = status_;
    }
}
