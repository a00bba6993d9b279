/*
 * Edits one driver expense reimbursement head: one method changes its two status fields and the
 * other changes its remark. Both find the head through the private open, which restricts the
 * lookup to the caller's corp and throws when no head has the number.
 */
package site.obvoro.common.fpl.services;

import cn.cerc.db.core.DataException;
import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.IHandle;
import cn.cerc.db.mysql.MysqlQuery;
import cn.cerc.mis.core.DataValidate;
import cn.cerc.mis.core.IService;

import org.springframework.context.annotation.Description;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import site.obvoro.common.core.other.TBNoNotFindException;

/**
 * 司机费用报销单 (p_reimburse_h).
 */
@Component
@Scope("prototype")
public class SvrPReimburse implements IService {

    @Description("更新司机费用报销单的单据状态与生效状态")
    @DataValidate(value = "tb_no_", name = "单号")
    public boolean modifyStatus(IHandle handle, DataRow headIn) throws DataException {
        MysqlQuery ds = open(handle, headIn.getString("tb_no_"));
        ds.edit();
        // tb_status_ and status_ are set from the input in one save, for example 1 and 1; this
        // method writes no update user or date.
        ds.setValue("tb_status_", headIn.getInt("tb_status_"));
        ds.setValue("status_", headIn.getInt("status_"));
        ds.post();
        return true;
    }

    @Description("修改司机费用报销单的备注")
    @DataValidate(value = "tb_no_", name = "单号")
    public boolean modify(IHandle handle, DataRow headIn) throws DataException {
        MysqlQuery ds = open(handle, headIn.getString("tb_no_"));
        ds.edit();
        ds.setValue("remark_", headIn.getString("remark_"));
        ds.post();
        return true;
    }

    /**
     * Returns the opened query only when a row matched, so callers can edit it at once.
     */
    private MysqlQuery open(IHandle handle, String tbNo) throws TBNoNotFindException {
        MysqlQuery ds = new MysqlQuery(handle);
        ds.add("select * from p_reimburse_h");
        ds.addWhere().eq("corp_no_", handle.getCorpNo()).eq("tb_no_", tbNo).build();
        ds.open();
        if (ds.eof())
            throw new TBNoNotFindException(tbNo);
        return ds;
    }
}
