/*
 * Changes the status of one unqualified part bill to the value the caller sends. The single method
 * reads the bill number and new status from the head row, opens that bill and writes the status,
 * failing when no such bill exists.
 */
package site.obvoro.common.qcManage.services;

import cn.cerc.db.core.DataException;
import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.IHandle;
import cn.cerc.mis.ado.EntityOne;
import cn.cerc.mis.core.DataValidate;
import cn.cerc.mis.core.IService;

import org.springframework.context.annotation.Description;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import site.obvoro.common.core.other.TBNoNotFindException;
import site.obvoro.common.qcManage.entity.UnqualifiedPartHEntity;

/**
 * 不合格品处理单 (BH).
 */
@Component
@Scope("prototype")
public class SvrTranBH implements IService {

    @Description("更新不合格品处理单的状态")
    @DataValidate(value = "tb_no_", name = "单号")
    public boolean updateStatus(IHandle handle, DataRow headIn) throws DataException {
        String tbNo = headIn.getString("tb_no_");
        // A missing bill raises TBNoNotFindException carrying the number before anything is
        // written; status_ goes through unchecked, so any integer is stored.
        EntityOne.open(handle, UnqualifiedPartHEntity.class, tbNo)
                .isEmptyThrow(() -> new TBNoNotFindException(tbNo))
                .update(item -> item.setStatus_(headIn.getInt("status_")));
        return true;
    }
}
