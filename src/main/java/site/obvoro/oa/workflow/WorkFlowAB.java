/*
 * Runs the approval flow for purchase receipt documents of type AB on top of CustomWorkflow.
 * initData copies the header row's number, status, amount and remark into WorkflowData and builds
 * a subject line. getSubject may add the item numbers of lines that go over their over-receipt
 * allowance. initUsers appends a configured over-receipt approver after the base approvers. onPass
 * sets the document status to 1 through the local stock service, and onFail resets a status-2
 * header to 0 and messages the applicant. The other callbacks send messages that link to the
 * document page.
 */
package site.obvoro.oa.workflow;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.Datetime;
import cn.cerc.db.core.ServiceException;
import cn.cerc.db.core.Utils;
import cn.cerc.db.mysql.MysqlQuery;
import cn.cerc.mis.ado.BatchCache;
import cn.cerc.mis.ado.EntityOne;
import cn.cerc.mis.ado.EntityQuery;
import cn.cerc.mis.client.ServiceExecuteException;
import cn.cerc.mis.core.DataValidateException;
import cn.cerc.mis.core.LastModified;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import site.obvoro.common.admin.options.corp.TranABOverchargeFlowUser;
import site.obvoro.common.cache.UserList;
import site.obvoro.common.core.TBType;
import site.obvoro.common.core.WorkingException;
import site.obvoro.common.core.other.TBNoNotFindException;
import site.obvoro.common.core.other.UserNotFindException;
import site.obvoro.common.message.sender.MVDefaultSender;
import site.obvoro.common.oa.workflow.CustomWorkflow;
import site.obvoro.common.oa.workflow.WorkflowData;
import site.obvoro.common.oa.workflow.WorkflowUsers;
import site.obvoro.common.pdm.entity.PartinfoEntity;
import site.obvoro.common.scm.entity.SupInfoEntity;
import site.obvoro.common.stock.StockServices;
import site.obvoro.common.workflow.WorkflowSchemeByAmount;
import site.obvoro.common.workflow.WorkflowSchemeImpl;

/**
 * Prototype scope makes Spring hand out a new instance on each lookup, so per-flow state is not
 * shared between documents.
 */
@Component
@Scope("prototype")
@LastModified(name = "张伟", date = "2023-11-30")
public class WorkFlowAB extends CustomWorkflow {

    @Override
    public List<Class<? extends WorkflowSchemeImpl>> getSchemes() {
        // Only one approval scheme applies; initData stores the header amount as the "amount_"
        // option next to it.
        return List.of(WorkflowSchemeByAmount.class);
    }

    @Override
    protected void initData(WorkflowData data, DataRow cdsTranH) {

        data.setTb(TBType.AB.name());
        data.setTbNo(cdsTranH.getString("TBNo_"));
        // The flow counts as finished only when the header status is exactly 1; any other value
        // leaves it open.
        data.setFinish(cdsTranH.getInt("Status_") == 1);
        data.setOption("amount_", cdsTranH.getString("Amount_"));
        // The whole header row is passed in because getSubject also reads the line items from its
        // "tranB" field.
        data.setSubject(this.getSubject(cdsTranH, cdsTranH.getString("SupCode_"), cdsTranH.getDouble("Amount_")));
        data.setRemark(cdsTranH.getString("Remark_"));
    }

    @Override
    protected void initUsers(WorkflowUsers users, WorkflowData data)
            throws WorkingException, ServiceExecuteException, DataValidateException, UserNotFindException {
        // Base approvers are added first and the over-receipt approver is appended after them.
        super.initUsers(users, data);
        // 获取超收审批人
        users.addUser(TranABOverchargeFlowUser.value(this), false);
    }

    /**
     * 流程主题
     */
    private String getSubject(DataRow cdsTranH, String supCode, double amount) {
        // Holds the It_ value of each flagged line, in line order, for the subject suffix.
        List<String> codes = new ArrayList<>();
        String abOverChargeFlowUser = TranABOverchargeFlowUser.value(this);
        // The over-receipt check runs only when an over-receipt approver is configured; otherwise
        // codes stays empty and the subject has no suffix.
        if (!Utils.isEmpty(abOverChargeFlowUser)) {
            // Line items arrive as a JSON string inside the header row, not as a separate query.
            DataSet cdsTranB = new DataSet().setJson(cdsTranH.getString("tranB"));
            cdsTranB.forEach((data) -> {
                String purNo = data.getString("PurNo_"); // 请购单
                String purIt = data.getString("PurIt_"); // 请购单序
                // 开启进货超收检查，检查数量的规则：访问超收比例为0，直接跳过，否则检查不超收(采购数量 入库数量) < (请购数量 * 超收比例)
                PartinfoEntity partinfo = EntityOne.open(this, PartinfoEntity.class, data.getString("PartCode_")).get();
                Double overScale = partinfo.getOverScale_();
                // A zero allowance turns the check off for this part; the return leaves only the
                // lambda, so forEach moves on to the next line.
                if (overScale == 0) {
                    return;
                }
                double num = 0;
                double inNum = 0;
                // If either the request number or request item is empty, num and inNum stay 0, so
                // any positive quantity is flagged, e.g. Num_ 5 > 0 × (1 + 0.1).
                if (!(StringUtils.isEmpty(purNo) || StringUtils.isEmpty(purIt))) {
                    MysqlQuery sql = new MysqlQuery(this);
                    sql.add("select * from %s", "PurB");
                    sql.add("where CorpNo_= '%s'", this.getCorpNo());
                    sql.add("and TBNo_='%s'", Utils.safeString(purNo));
                    sql.add("and It_=%s", data.getInt("PurIt_"));
                    sql.open();
                    // Requested quantity and quantity already received are read from the matching
                    // purchase request line.
                    num = sql.getDouble("Num_");
                    inNum = sql.getDouble("InNum_");
                }

                // Example: requested 100, already received 80, scale 0.1 gives a limit of 110. A
                // line of 40 makes 120 and is flagged, while a line of 30 makes 110 and passes,
                // because the test is strict.
                if (data.getDouble("Num_") + inNum > num * (1 + overScale)) {
                    // 超收数量错误
                    codes.add(data.getString("It_"));
                }
            });
        }
        BatchCache<SupInfoEntity> sl = EntityQuery.findBatch(this, SupInfoEntity.class);
        // The handler shown in the subject is the sales code on the supplier record, turned into a
        // display name by UserList.
        var salesCode = sl.get(supCode).get().getSalesCode_(); // 经办人员
        String subject = String.format("<span style=\"color:blue;font-weight:bold;padding-right:0em\">经办人员：%s</span>，" +
                        "供应商简称：%s， 金额：%s", UserList.getName(salesCode),
                sl.getOrDefault(SupInfoEntity::getShortName_, supCode), Utils.formatFloat("0.##", amount));
        // Flagged item numbers are joined with commas, e.g. "2,5", and appended after the amount.
        if (codes.size() > 0) {
            String str = String.join(",", codes);
            subject = subject + String.format("，序：%s（入库数量大于超收比例）", str);
        }
        return subject;
    }

    /**
     * 工作审批通过
     *
     * @param tbNo
     * @param it
     * @param checkRemark
     * @throws DataValidateException
     */
    @Override
    public void onPass(String tbNo, int it, String checkRemark) throws DataValidateException {
        // A failed service call is rethrown with the service's own message, so the approval step
        // fails with that reason.
        var svr = StockServices.TAppTranAB.update_status.callLocal(this,
                DataRow.of("TBNo_", tbNo, "Status_", 1));
        if (svr.isFail()) {
            throw new DataValidateException(svr.dataOut().message());
        }
    }

    /**
     * 工作审批拒纳
     *
     * @param tbNo
     * @param it
     * @param checkRemark
     * @throws ServiceException
     * @throws UserNotFindException
     */
    @Override
    public void onFail(String tbNo, int it, String checkRemark) throws ServiceException, UserNotFindException {
        // The header is read from TranA2H for the current corporation.
        MysqlQuery ds = new MysqlQuery(this);
        ds.add("select * from %s", "TranA2H");
        ds.add("where CorpNo_='%s' and TBNo_='%s'", this.getCorpNo(), Utils.safeString(tbNo));
        ds.open();
        // An unknown document number stops the rejection with TBNoNotFindException.
        if (ds.eof()) {
            throw new TBNoNotFindException(tbNo);
        }

        // Only a header in status 2 is reset to 0 and its applicant notified; other statuses leave
        // the record untouched and send nothing.
        if (ds.getInt("Status_") == 2) {
            ds.edit();
            ds.setValue("Status_", 0);
            ds.setValue("UpdateUser_", getUserCode());
            ds.setValue("UpdateDate_", new Datetime());
            // The status change is posted before the message goes out.
            ds.post();

            String subject = String.format("进货单 %s 已被 %s 拒签", tbNo, this.getSession().getUserName());
            // The rejection notice goes to the header's AppUser_.
            String userCode = ds.getString("AppUser_");
            new MVDefaultSender(userCode, subject, String.format("拒签原因：%s", checkRemark))
                    .append("<br/>")
                    .append(String.format("点击单号可进入单据明细页面：<a href=\"TFrmTranAB.modify?tbNo=%s\">%s</a>", tbNo, tbNo))
                    .send(this);
        }
    }

    /**
     * 工作审批通过后，通知给某人
     *
     * @param tbNo     单号
     * @param userCode 单据的制单人
     */
    @Override
    public void onAfterPass(String tbNo, String userCode) throws UserNotFindException {
        // Notifies the given user that the receipt passed, with a link to its detail page.
        new MVDefaultSender(userCode, "进货单审核结果通知",
                String.format("进货单 %s 已经审核通过", tbNo))
                .append("<br/>")
                .append(String.format("点击单号可进入单据明细页面：<a href=\"TFrmTranAB.modify?tbNo=%s\">%s</a>", tbNo, tbNo))
                .send(this);
    }

    /**
     * 通知下一步骤审核人
     *
     * @param flowUser 通知哪个人员
     * @param tbNo     单号
     * @param subject  主题
     * @throws UserNotFindException
     */
    @Override
    public void onNotifyNextUser(String flowUser, String tbNo, String subject) throws UserNotFindException {
        // The subject built in initData becomes the message body, followed by a link to the
        // document.
        new MVDefaultSender(flowUser, "您有一条进货单等待审核", subject)
                .append("<br/>")
                .append(String.format("点击单号可进入单据明细页面：<a href=\"TFrmTranAB.modify?tbNo=%s\">%s</a>", tbNo, tbNo))
                .send(this);
    }
}
