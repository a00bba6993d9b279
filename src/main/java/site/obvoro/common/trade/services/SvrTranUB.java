/*
 * Changes the status of one change-bill record held as Tranb1ChangeHEntity. The request's TBNo_
 * picks the record, and an unknown number throws TBNoNotFindException before any write. The new
 * status is the request's Status_, converted to TBStatusEnum.
 */
package site.obvoro.common.trade.services;

import cn.cerc.db.core.DataException;
import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.IHandle;
import cn.cerc.mis.ado.EntityOne;
import cn.cerc.mis.core.DataValidate;
import cn.cerc.mis.core.IService;

import org.springframework.context.annotation.Description;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import site.obvoro.common.TBStatusEnum;
import site.obvoro.common.core.other.TBNoNotFindException;
import site.obvoro.common.trade.entity.Tranb1ChangeHEntity;

/**
 * 销售单变更单 (UB).
 */
@Component
@Scope("prototype")
public class SvrTranUB implements IService {

    @Description("更新销售单变更单的状态")
    @DataValidate(value = "TBNo_", name = "单号")
    public boolean update_status(IHandle handle, DataRow headIn) throws DataException {
        String tbNo = headIn.getString("TBNo_");
        // The lookup uses the bill number only. The lambda passed to update sets just the status
        // field, and nothing compares it with the current value.
        EntityOne.open(handle, Tranb1ChangeHEntity.class, tbNo)
                .isEmptyThrow(() -> new TBNoNotFindException(tbNo))
                .update(item -> item.setStatus_(headIn.getEnum("Status_", TBStatusEnum.class)));
        // Failures leave by exception, so true is the only value this returns.
        return true;
    }
}
