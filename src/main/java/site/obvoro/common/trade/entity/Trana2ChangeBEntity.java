package site.obvoro.common.trade.entity;

import cn.cerc.mis.ado.CustomEntity;
import cn.cerc.mis.ado.EntityKey;

/**
 * A line of a 进货单变更单 (UA): the new quantity and price of line src_it_ of bill src_no_, beside the
 * old ones.
 */
@EntityKey(table = "t_trana2_change_b", corp = "corp_no_", fields = { "tb_no_", "it_" })
public class Trana2ChangeBEntity extends CustomEntity {
    private String corp_no_;
    private String tb_no_;
    private Integer it_;
    private String src_no_;
    private Integer src_it_;
    private Double num_;
    private Double price_;
    private Double src_num_;
    private Double src_price_;

    public String getSrc_no_() {
        return src_no_;
    }

    public Integer getSrc_it_() {
        return src_it_;
    }

    public Double getNum_() {
        return num_;
    }

    public Double getPrice_() {
        return price_;
    }

    public Double getSrc_num_() {
        return src_num_;
    }

    public Double getSrc_price_() {
        return src_price_;
    }
}
