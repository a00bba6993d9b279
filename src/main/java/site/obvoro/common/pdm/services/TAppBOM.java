/*
 * Serves a product BOM: one method returns the BOM head together with its lines, the other sets
 * the head's status. Both find the bill by TBNo_ within the caller's corp and raise
 * TBNoNotFindException when it is absent, so an unknown number yields neither output nor a write.
 */
package site.obvoro.common.pdm.services;

import cn.cerc.db.core.DataException;
import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.IHandle;
import cn.cerc.db.mysql.MysqlQuery;
import cn.cerc.mis.ado.EntityOne;
import cn.cerc.mis.core.DataValidate;
import cn.cerc.mis.core.IService;

import org.springframework.context.annotation.Description;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import site.obvoro.common.core.entity.Bomh;
import site.obvoro.common.core.other.TBNoNotFindException;

/**
 * 产品BOM表 (BOMH, its lines BOMB).
 */
@Component
@Scope("prototype")
public class TAppBOM implements IService {

    @Description("取产品BOM表：表头，及单身适用的产品（含品名 Desc_、规格 Spec_）")
    @DataValidate(value = "TBNo_", name = "单号")
    public DataSet DownloadBOMH_B(IHandle handle, DataRow headIn) throws DataException {
        String tbNo = headIn.getString("TBNo_");
        MysqlQuery head = new MysqlQuery(handle);
        head.add("select * from BOMH");
        head.addWhere().eq("CorpNo_", handle.getCorpNo()).eq("TBNo_", tbNo).build();
        head.openReadonly();
        // Checked before the line query runs, so an unknown number fails here instead of returning
        // an empty body.
        if (head.eof())
            throw new TBNoNotFindException(tbNo);
        MysqlQuery body = new MysqlQuery(handle);
        // The left join keeps every BOMB line even when no PartInfo row has its PartCode_; such a
        // line comes back with Desc_ and Spec_ empty.
        body.add("select b.It_,b.PartCode_,p.Desc_,p.Spec_ from BOMB b");
        body.add("left join PartInfo p on p.CorpNo_=b.CorpNo_ and p.Code_=b.PartCode_");
        body.addWhere().eq("b.CorpNo_", handle.getCorpNo()).eq("b.TBNo_", tbNo).build();
        body.add("order by b.It_");
        body.openReadonly();
        DataSet dataOut = new DataSet().appendDataSet(body);
        dataOut.head().copyValues(head.current());
        return dataOut.setOk();
    }

    @Description("更新产品BOM表的状态")
    @DataValidate(value = "TBNo_", name = "单号")
    public boolean update_status(IHandle handle, DataRow headIn) throws DataException {
        // This service reads TBNo_ and Status_ with capitals, unlike the tb_no_ and status_
        // services.
        String tbNo = headIn.getString("TBNo_");
        EntityOne.open(handle, Bomh.class, tbNo)
                .isEmptyThrow(() -> new TBNoNotFindException(tbNo))
                .update(item -> item.setStatus_(headIn.getInt("Status_")));
        return true;
    }
}
