package site.obvoro.common.pdm.entity;

import cn.cerc.db.core.Datetime;
import cn.cerc.mis.ado.CustomEntity;
import cn.cerc.mis.ado.EntityKey;

/**
 * 成本估价单 (CO): its head, by bill number: the total cost of num_ of a product for a customer
 * (or, with a code starting with S, a supplier); status_ 0 draft, 1 effective, 2 sent for approval.
 */
@EntityKey(table = "p_cost_estimate_h", corp = "corp_no_", fields = { "tb_no_" })
public class PCostEstimateHEntity extends CustomEntity {
    private String corp_no_;
    private String tb_no_;
    private String cus_code_;
    private String part_code_;
    private Double num_;
    private Double total_amount_;
    private Integer status_;
    private String remark_;
    private String create_user_;
    private String update_user_;
    private Datetime update_time_;

    public String getTb_no_() {
        return tb_no_;
    }

    public String getCus_code_() {
        return cus_code_;
    }

    public String getPart_code_() {
        return part_code_;
    }

    public Double getNum_() {
        return num_;
    }

    public Double getTotal_amount_() {
        return total_amount_;
    }

    public Integer getStatus_() {
        return status_;
    }

    public void setStatus_(Integer status_) {
        this.status_ = status_;
    }

    public String getRemark_() {
        return remark_;
    }

    public String getCreate_user_() {
        return create_user_;
    }
}
