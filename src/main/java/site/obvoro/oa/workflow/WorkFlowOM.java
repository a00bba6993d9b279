/*
 * Adapts a BOM document (the Bomh entity) to the generic workflow. initData turns the header row
 * into the approval's type, number, finished flag, subject and remark, and the hook methods act as
 * the approval moves on. onNotifyNextUser and onAfterPass each build an HTML message from a
 * DownloadBOMH_B call, showing the version and a part grid, and send it URI-encoded. onPass writes
 * status 1 through the update_status service, while onFail resets a status-2 entity back to 0 and
 * messages its creator. No approval schemes are supplied.
 */
package site.obvoro.oa.workflow;

import cn.cerc.db.core.DataException;
import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.ServiceException;
import cn.cerc.mis.ado.BatchCache;
import cn.cerc.mis.ado.EntityOne;
import cn.cerc.mis.ado.EntityQuery;
import cn.cerc.mis.client.ServiceExecuteException;
import cn.cerc.mis.client.ServiceSign;
import cn.cerc.mis.core.LastModified;
import cn.cerc.ui.fields.StringField;
import cn.cerc.ui.grid.DataGrid;

import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import site.obvoro.common.cache.UserList;
import site.obvoro.common.core.TBType;
import site.obvoro.common.core.entity.Bomh;
import site.obvoro.common.core.other.TBNoNotFindException;
import site.obvoro.common.core.other.UserNotFindException;
import site.obvoro.common.crm.entity.CusInfoEntity;
import site.obvoro.common.message.sender.MVDefaultSender;
import site.obvoro.common.oa.workflow.CustomWorkflow;
import site.obvoro.common.oa.workflow.WorkflowData;
import site.obvoro.common.pdm.PdmServices;
import site.obvoro.common.pdm.ui.DescSpecField;
import site.obvoro.common.scm.entity.SupInfoEntity;
import site.obvoro.common.utils.MessageUtils;
import site.obvoro.common.workflow.WorkflowSchemeImpl;

@Component
@Scope("prototype")
@LastModified(main = "王明", name = "王明", date = "2024-03-02")
public class WorkFlowOM extends CustomWorkflow {
    @Override
    public List<Class<? extends WorkflowSchemeImpl>> getSchemes() {
        // An empty list means this workflow offers no approval scheme classes of its own.
        return List.of();
    }

    @Override
    protected void initData(WorkflowData data, DataRow cdsTranH) throws ServiceExecuteException, DataException {
        Bomh entity = cdsTranH.asEntity(Bomh.class);

        data.setTb(TBType.OM.name());
        // Status 1 is the value onPass writes, so a document already at 1 is marked finished when
        // the workflow data is built.
        data.setFinish(entity.getStatus_() == 1);
        data.setTbNo(entity.getTBNo_());

        String cusCode = entity.getCusCode_();
        String cusName;
        BatchCache<CusInfoEntity> cusList = EntityQuery.findBatch(this, CusInfoEntity.class);
        BatchCache<SupInfoEntity> supList = EntityQuery.findBatch(this, SupInfoEntity.class);
        // Codes starting with "S" are looked up in the supplier cache and all others in the
        // customer cache; in both cases cusCode is the key passed along with the short-name
        // getter.
        if (cusCode.startsWith("S")) {
            cusName = supList.getOrDefault(SupInfoEntity::getShortName_, cusCode);
        } else {
            cusName = cusList.getOrDefault(CusInfoEntity::getShortName_, cusCode);
        }

        // The subject joins the resolved counterparty name, the document date, the manage number
        // and the creator's display name taken from UserList.
        data.setSubject(String.format("适用对象：%s， 日期：%s， 管理编号：%s， 制单人：%s",
                cusName, entity.getTBDate_(), entity.getManageNo_(), UserList.getName(entity.getAppUser_())));
        data.setRemark(entity.getRemark_());
    }

    @Override
    protected void onNotifyNextUser(String flowUser, String tbNo, String subject) throws UserNotFindException {
        StringBuffer sb = new StringBuffer();
        sb.append(String.format("产品BOM表 <a href=\"TFrmBOM.modify?tbNo=%s\">%s</a> 等待审核", tbNo, tbNo)).append("<br/>");
        sb.append(subject).append("<br/>");

        // If this download fails, the grid part is skipped and the message still goes out with
        // only the link line and the subject.
        ServiceSign svr = PdmServices.TAppBOM.DownloadBOMH_B.callLocal(this, DataRow.of(
                "TBNo_", tbNo
        ));
        if (svr.isOk()) {
            DataSet dataOut = svr.dataOut();
            sb.append(String.format("BOM版本号：%d", dataOut.head().getInt("Ver_"))).append("<br/>");
            sb.append("适用产品").append("<br/>");

            // Places the data set on its first row before the grid is given it.
            dataOut.first();
            DataGrid grid = new DataGrid(null);
            grid.setDataSet(dataOut);
            // The grid has two columns, both read from PartCode_: the raw code with width 12, and
            // a description/spec column keyed by the same code.
            new StringField(grid, "料品编号", "PartCode_", 12);
            new DescSpecField(grid, "品名规格", "PartCode_");
            sb.append(grid.toString());
        }

        // The whole HTML body is URI-encoded before it is passed to the sender.
        new MVDefaultSender(flowUser, "您有一条产品BOM表等待审核", MessageUtils.encodeURIComponent(sb.toString()))
                .send(this);
    }

    @Override
    public void onAfterPass(String tbNo, String userCode) throws UserNotFindException {
        StringBuffer sb = new StringBuffer();
        sb.append(String.format("产品BOM表 <a href=\"TFrmBOM.modify?tbNo=%s\">%s</a> 已经审核通过", tbNo, tbNo)).append("<br/>");

        // Same layout as the pending-review message, but it goes to userCode with a passed notice
        // and has no subject line.
        ServiceSign svr = PdmServices.TAppBOM.DownloadBOMH_B.callLocal(this, DataRow.of(
                "TBNo_", tbNo
        ));
        if (svr.isOk()) {
            DataSet dataOut = svr.dataOut();
            sb.append(String.format("BOM版本号：%d", dataOut.head().getInt("Ver_"))).append("<br/>");
            sb.append("适用产品").append("<br/>");

            dataOut.first();
            DataGrid grid = new DataGrid(null);
            grid.setDataSet(dataOut);
            new StringField(grid, "料品编号", "PartCode_", 12);
            new DescSpecField(grid, "品名规格", "PartCode_");
            sb.append(grid.toString());
        }

        new MVDefaultSender(userCode, "产品BOM表审核结果通知", MessageUtils.encodeURIComponent(sb.toString()))
                .send(this);
    }

    @Override
    protected void onPass(String tbNo, int it, String checkRemark) throws ServiceException, DataException {
        // getDataOutElseThrow turns a failed status update into an exception, so the pass does not
        // complete silently when the write is rejected.
        PdmServices.TAppBOM.update_status.callLocal(this, DataRow.of(
                "TBNo_", tbNo,
                "Status_", 1
        )).getDataOutElseThrow();
    }

    @Override
    protected void onFail(String tbNo, int it, String checkRemark) throws ServiceException, UserNotFindException {
        // Loads the header by tbNo and throws TBNoNotFindException when no row exists.
        EntityOne<Bomh> head = EntityOne.open(this, Bomh.class, tbNo)
                .isEmptyThrow(() -> new TBNoNotFindException(tbNo));
        // Only a document at status 2 is rejected; any other status leaves it unchanged and sends
        // no message.
        if (head.get().getStatus_() != 2)
            return;

        // The status is reset to 0 before the BOM details are downloaded, so a failing download
        // below throws after this update has already been applied.
        head.update((item) -> item.setStatus_(0));
        // No message is sent when the creator is the fixed user code compared here.
        if (!"99900101".equals(head.get().getAppUser_())) {
            DataSet dataOut = PdmServices.TAppBOM.DownloadBOMH_B.callLocal(this, DataRow.of(
                    "TBNo_", tbNo
            )).getDataOutElseThrow();

            StringBuffer sb = new StringBuffer();
            // getSession().getUserName() supplies the name of the user doing the rejection, and
            // checkRemark is shown as the reason.
            sb.append(String.format("产品BOM表 <a href=\"TFrmBOM.modify?tbNo=%s\">%s</a> 已被 %s 拒签"
                    , tbNo, tbNo, getSession().getUserName())).append("<br/>");
            sb.append(String.format("拒签原因：%s", checkRemark)).append("<br/>");
            sb.append(String.format("BOM版本号：%d", dataOut.head().getInt("Ver_"))).append("<br/>");
            sb.append("适用产品").append("<br/>");

            dataOut.first();
            DataGrid grid = new DataGrid(null);
            grid.setDataSet(dataOut);
            new StringField(grid, "料品编号", "PartCode_", 12);
            new DescSpecField(grid, "品名规格", "PartCode_");
            sb.append(grid.toString());

            new MVDefaultSender(head.get().getAppUser_(), "BOM审核拒绝", MessageUtils.encodeURIComponent(sb.toString()))
                    .send(this);
        }
    }
}
