package site.obvoro.common.trade.entity;

import cn.cerc.db.core.Datetime;
import cn.cerc.mis.ado.CustomEntity;
import cn.cerc.mis.ado.EntityKey;

/**
 * 线路报价变更单 (PN): a change of a line's quoted price, by bill number.
 */
@EntityKey(table = "t_price_adjust_notice", corp = "corp_no_", fields = { "tb_no_" })
public class PriceAdjustNoticeEntity extends CustomEntity {

    /** 单据类型: which of the line's prices changes, stored as its ordinal. */
    public enum TbType {
        订单价, 运单价
    }

    /** 单据状态, stored as its ordinal. */
    public enum TbStatus {
        草稿, 生效, 审核中
    }

    /** 变价类型, stored as its ordinal. */
    public enum PriceChangeType {
        调价, 底价
    }

    private String corp_no_;
    private String tb_no_;
    private PriceChangeType price_change_type_;
    private TbStatus status_;
    private String remark_;
    private String create_user_;
    private Datetime create_time_;
    private String update_user_;
    private Datetime update_time_;

    public PriceChangeType getPrice_change_type_() {
        return price_change_type_;
    }

    public TbStatus getStatus_() {
        return status_;
    }

    public void setStatus_(TbStatus status_) {
        this.status_ = status_;
    }

    public void setRemark_(String remark_) {
        this.remark_ = remark_;
    }

    public String getCreate_user_() {
        return create_user_;
    }
}
