/*
 * Changes the status of one other-issue bill kept in TranC2H to the value the caller sends. It
 * reads TBNo_ and Status_ from the head row, opens the row by that number within the corp and
 * writes the status, failing when no row is found.
 */
package site.obvoro.common.stock.services;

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
import site.obvoro.common.stock.entity.Tranc2hEntity;

/**
 * 其它出库单 (BO, in TranC2H).
 */
@Component
@Scope("prototype")
public class SvrTranBO implements IService {

    @Description("更新其它出库单的状态")
    @DataValidate(value = "TBNo_", name = "单号")
    public boolean update_status(IHandle handle, DataRow headIn) throws DataException {
        String tbNo = headIn.getString("TBNo_");
        // TranC2H also holds other bill kinds, and the key is TBNo_ within the corp alone; a
        // missing row raises TBNoNotFindException before any write.
        EntityOne.open(handle, Tranc2hEntity.class, tbNo)
                .isEmptyThrow(() -> new TBNoNotFindException(tbNo))
                .update(item -> item.setStatus_(headIn.getInt("Status_")));
        return true;
    }
}
