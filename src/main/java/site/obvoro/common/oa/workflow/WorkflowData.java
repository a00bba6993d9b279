package site.obvoro.common.oa.workflow;

import cn.cerc.db.core.DataRow;

/**
 * What a flow knows of the submitted bill: set by initData, read by the schemes and rules.
 */
public class WorkflowData {
    private final DataRow head;
    private final DataRow options = new DataRow();
    private String tb = "";
    private String tbNo = "";
    private String subject = "";
    private String remark = "";
    private boolean finish;

    public WorkflowData(DataRow head) {
        this.head = head;
    }

    /** The submitted header row. */
    public DataRow head() {
        return head;
    }

    public String tb() {
        return tb;
    }

    public void setTb(String tb) {
        this.tb = tb;
    }

    public String tbNo() {
        return tbNo;
    }

    public void setTbNo(String tbNo) {
        this.tbNo = tbNo;
    }

    public String subject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String remark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    /** Whether the bill is finished already, so that it needs no flow. */
    public boolean finish() {
        return finish;
    }

    public void setFinish(boolean finish) {
        this.finish = finish;
    }

    /** A value that the schemes and rules read (amount_, dept_, cwcode_, ...). */
    public void setOption(String key, String value) {
        options.setValue(key, value);
    }

    public DataRow options() {
        return options;
    }
}
