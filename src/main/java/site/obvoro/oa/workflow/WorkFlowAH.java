/*
 * Puts the warehouse transfer document, read from TranB3H, through the approval workflow. initData
 * copies the header's number, status, remark and a subject naming both warehouses into
 * WorkflowData, and stores the target warehouse code as the option cwcode_. On approval, onPass
 * sets status 1 through the local stock service. sendQueue separately pushes the document to U9
 * when that plugin exists, and queues a cost price entry under moving weighted average. On
 * rejection, onFail resets a status-2 row to 0 and messages the applicant, while the two notify
 * methods send messages that link to the document page.
 */
package site.obvoro.oa.workflow;

import cn.cerc.db.core.DataException;
import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.Datetime;
import cn.cerc.db.core.ServiceException;
import cn.cerc.db.mysql.MysqlQuery;
import cn.cerc.mis.client.ServiceExecuteException;
import cn.cerc.mis.client.ServiceSign;
import cn.cerc.mis.core.DataValidateException;
import cn.cerc.mis.core.LastModified;
import cn.cerc.ui.plugins.PluginsFactory;

import java.util.List;
import java.util.Optional;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import site.obvoro.common.admin.options.corp.CostCalMethod;
import site.obvoro.common.core.TBType;
import site.obvoro.common.core.other.TBNoNotFindException;
import site.obvoro.common.core.other.UserNotFindException;
import site.obvoro.common.finance.cost.CostPriceData;
import site.obvoro.common.finance.cost.QueueCostPrice;
import site.obvoro.common.message.sender.MVDefaultSender;
import site.obvoro.common.oa.workflow.CustomWorkflow;
import site.obvoro.common.oa.workflow.WorkflowData;
import site.obvoro.common.stock.StockServices;
import site.obvoro.common.u9.SearchU9Impl;
import site.obvoro.common.workflow.WorkflowSchemeByStockCW;
import site.obvoro.common.workflow.WorkflowSchemeImpl;

// 库别调拨单审核
@Component
@Scope("prototype")
@LastModified(name = "王晨", date = "2023-11-30")
public class WorkFlowAH extends CustomWorkflow {

    @Override
    public List<Class<? extends WorkflowSchemeImpl>> getSchemes() {
        // WorkflowSchemeByStockCW is the only scheme class offered for this document type.
        return List.of(WorkflowSchemeByStockCW.class);
    }

    @Override
    protected void initData(WorkflowData data, DataRow cdsTranH) throws ServiceExecuteException, DataException {
        data.setTb(TBType.AH.name());

        // Both warehouse codes go into the subject, with the target (调入) listed before the source
        // (调出).
        String srcCW = cdsTranH.getString("SrcWHCode_");
        String tarCW = cdsTranH.getString("TarWHCode_");
        String subject = String.format("调入仓别：%s，调出仓别：%s", tarCW, srcCW);
        // Only the target warehouse code is stored as an option; the source code appears in the
        // subject text alone.
        data.setOption("cwcode_", tarCW);
        // Status 1 marks the document as already effective, so the workflow is flagged finished.
        // Any other value, such as the 2 that onFail checks for, leaves it open.
        data.setFinish(cdsTranH.getInt("Status_") == 1);
        data.setTbNo(cdsTranH.getString("TBNo_"));
        data.setSubject(subject);
        data.setRemark(cdsTranH.getString("Remark_"));
    }

    @Override
    protected void onNotifyNextUser(String flowUser, String tbNo, String subject) throws UserNotFindException {
        // The subject argument becomes the message body, and the link carries the document number
        // as tbNo so the recipient can open its modify page.
        new MVDefaultSender(flowUser, "您有一条库别调拨单等待审核", subject)
                .append("<br/>")
                .append(String.format("点击单号可进入单据明细页面：<a href=\"TFrmTranAH.modify?tbNo=%s\">%s</a>", tbNo, tbNo))
                .send(this);
    }

    @Override
    public void onAfterPass(String tbNo, String userCode) throws UserNotFindException {
        new MVDefaultSender(userCode, "库别调拨单审核结果通知", String.format("库别调拨单 %s 已经审核通过", tbNo))
                .append("<br/>")
                .append(String.format("点击单号可进入单据明细页面：<a href=\"TFrmTranAH.modify?tbNo=%s\">%s</a>", tbNo, tbNo))
                .send(this);
    }

    @Override
    protected void onPass(String tbNo, int it, String checkRemark) throws DataValidateException {
        // Besides Status_ 1, the row sets NotSendQueue_ to true. U9 sync and cost queueing for
        // this document are done in sendQueue instead.
        ServiceSign svr = StockServices.TAppTranAH.update_status.callLocal(this, DataRow.of(
                "TBNo_", tbNo, "Status_", 1, "NotSendQueue_", true));
        // A failed service call is turned into a DataValidateException carrying the service's
        // message, so a failed status change surfaces to the caller.
        if (svr.isFail())
            throw new DataValidateException(svr.dataOut().message());
    }

    @Override
    protected void onFail(String tbNo, int it, String checkRemark) throws ServiceException {
        // 拒签
        MysqlQuery ds = new MysqlQuery(this);
        // Reads the header row directly, filtered by the current corporation and the document
        // number. If no row matches, the number is unknown and TBNoNotFindException is thrown.
        ds.add("select * from %s", "TranB3H");
        ds.addWhere().eq("CorpNo_", getCorpNo()).eq("TBNo_", tbNo).build();
        ds.open();
        if (ds.eof())
            throw new TBNoNotFindException(tbNo);
        // Only a row in status 2 is rolled back to 0 and its applicant notified; a row in any
        // other status is left unchanged and no message is sent.
        if (ds.getInt("Status_") == 2) {
            // 拒签
            ds.edit();
            ds.setValue("Status_", 0);
            // Records who rejected the document and when, on the same row, before post writes the
            // changes back.
            ds.setValue("UpdateUser_", getUserCode());
            ds.setValue("UpdateDate_", new Datetime());
            ds.post();
            // 通知原单据人
            String subject = String.format("库别调拨单 %s 已被 %s 拒签", tbNo, getSession().getUserName());
            // AppUser_ is read from the same row after post, so the rejection notice goes to the
            // user who submitted the document.
            String userCode = ds.getString("AppUser_");
            new MVDefaultSender(userCode, subject, String.format("拒签原因：%s", checkRemark))
                    .append("<br/>")
                    .append(String.format("点击单号可进入单据明细页面：<a href=\"TFrmTranAH.modify?tbNo=%s\">%s</a>", tbNo, tbNo))
                    .send(this);
        }
    }

    @Override
    public void sendQueue(String tbNo) {
        // U9 sync runs only when a SearchU9Impl plugin is registered; if none is found, the
        // document is not pushed.
        Optional<SearchU9Impl> pluginsOne = PluginsFactory.getPluginsOne(this, SearchU9Impl.class);
        if (pluginsOne.isPresent())
            pluginsOne.get().syncToU9(this, tbNo, 1);
        // 移动加权平均法
        CostCalMethod.CostCalMethodEnum method = CostCalMethod.getMethod(this);
        // A cost price entry is queued only when the configured method is moving weighted average.
        // Under any other method, sendQueue does nothing further.
        if (method == CostCalMethod.CostCalMethodEnum.移动加权平均) {
            CostPriceData data = new CostPriceData(tbNo, 1);
            QueueCostPrice queue = new QueueCostPrice();
            queue.appendToLocal(this, data);
        }
    }
}
