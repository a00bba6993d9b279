/*
 * Runs the approval flow for stock-count documents of type AE. initData builds a subject from the
 * department name, the warehouse code and the profit/loss quantity. It also stores the department
 * and warehouse as the "dept_" and "cwcode_" options for the two schemes from getSchemes. onPass
 * delegates the status change to the local stock service. onFail loads the header as a
 * Tranc2hEntity, resets status 2 to 0 and messages the applicant. The remaining callbacks send
 * messages that link to the document page.
 */
package site.obvoro.oa.workflow;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.ServiceException;
import cn.cerc.mis.ado.BatchCache;
import cn.cerc.mis.ado.EntityOne;
import cn.cerc.mis.ado.EntityQuery;
import cn.cerc.mis.core.DataValidateException;
import cn.cerc.mis.core.LastModified;

import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import site.obvoro.common.admin.entity.DeptEntity;
import site.obvoro.common.core.TBType;
import site.obvoro.common.core.WorkingException;
import site.obvoro.common.core.other.UserNotFindException;
import site.obvoro.common.message.sender.MVDefaultSender;
import site.obvoro.common.oa.workflow.CustomWorkflow;
import site.obvoro.common.oa.workflow.WorkflowData;
import site.obvoro.common.stock.StockServices;
import site.obvoro.common.stock.entity.Tranc2hEntity;
import site.obvoro.common.workflow.WorkflowSchemeByDept;
import site.obvoro.common.workflow.WorkflowSchemeByStockCW;
import site.obvoro.common.workflow.WorkflowSchemeImpl;

@Component
@Scope("prototype")
@LastModified(name = "张伟", date = "2023-11-30")
public class WorkFlowAE extends CustomWorkflow {

    @Override
    public List<Class<? extends WorkflowSchemeImpl>> getSchemes() {
        // Two schemes apply, one keyed by department and one by warehouse, and initData supplies
        // an option for each.
        return List.of(WorkflowSchemeByDept.class, WorkflowSchemeByStockCW.class);
    }

    /**
     * 流程数据初始化
     */
    @Override
    protected void initData(WorkflowData data, DataRow cdsTranH) {
        data.setTb(TBType.AE.name());
        // 基础数据
        var tbNo = cdsTranH.getString("TBNo_");
        var nums = cdsTranH.getDouble("Nums_");
        var deptCode = cdsTranH.getString("DeptCode_");
        var whCode = cdsTranH.getString("WHCode_");
        BatchCache<DeptEntity> findDeptBatch = EntityQuery.findBatch(this, DeptEntity.class);
        // The department name is looked up through a batch cache keyed by the department code from
        // the header.
        var deptName = findDeptBatch.getOrDefault(DeptEntity::getName_, deptCode);
        // Nums_ is a double formatted with %s, so a quantity of 3 shows as "3.0".
        String subject = String.format("盘点部门：%s，盘点仓别：%s，盈亏数量：%s", deptName, whCode, nums);
        // 部门和仓别供审批方案取审核人
        data.setOption("dept_", deptCode);
        data.setOption("cwcode_", whCode);
        // The flow counts as finished only when the header status is exactly 1.
        data.setFinish(cdsTranH.getInt("Status_") == 1);
        data.setTbNo(tbNo);
        data.setSubject(subject);
        data.setRemark(cdsTranH.getString("Remark_"));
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
        // Only TBNo_ is sent; the status update itself is done by the service updateStatus1.
        var svr = StockServices.TAppTranAE.updateStatus1.callLocal(this, DataRow.of("TBNo_", tbNo));
        if (svr.isFail()) {
            throw new DataValidateException(svr.dataOut().message());
        }
    }

    /**
     * 工作审批拒纳
     */
    @Override
    public void onFail(String tbNo, int it, String checkRemark) throws ServiceException, UserNotFindException {
        // A missing document stops the rejection with a WorkingException naming the number.
        EntityOne<Tranc2hEntity> entityH = EntityOne.open(this, Tranc2hEntity.class, tbNo)
                .isEmptyThrow(() -> new WorkingException(String.format("单据 %s 不存在", tbNo)));

        // Only a header in status 2 is reset to 0 and its applicant notified; other statuses do
        // nothing.
        if (entityH.get().getStatus_() == 2) {
            entityH.update(item -> item.setStatus_(0));
            String subject = String.format("盘点单 %s 已被 %s 拒签", tbNo, this.getSession().getUserName());
            // The rejection notice goes to the entity's AppUser_ and links to the stock-count
            // detail page.
            new MVDefaultSender(entityH.get().getAppUser_(), subject, String.format("拒签原因：%s", checkRemark))
                    .append("<br/>").append(String.format("点击单号可进入单据明细页面：<a href=\"TFrmTranAE.modify?tbNo=%s\">%s</a>", tbNo, tbNo)).send(this);
        }
    }

    /**
     * 通知下一步骤审核人
     */
    @Override
    public void onNotifyNextUser(String flowUser, String tbNo, String subject) throws UserNotFindException {
        // The subject built in initData becomes the message body for the next approver.
        new MVDefaultSender(flowUser, "您有一条盘点审等待审核", subject)
                .append("<br/>")
                .append(String.format("点击单号可进入单据明细页面：<a href=\"TFrmTranAE.modify?tbNo=%s\">%s</a>", tbNo, tbNo))
                .send(this);
    }

    /**
     * 工作审批通过后，通知给某人
     *
     * @param tbNo     单号
     * @param userCode 单据的制单人
     */
    @Override
    public void onAfterPass(String tbNo, String userCode) throws UserNotFindException {
        // Notifies the given user that the stock count passed, with a link to its detail page.
        new MVDefaultSender(userCode, "盘点审核结果通知", String.format("盘点单 %s 已经审核通过", tbNo))
                .append("<br/>")
                .append(String.format("点击单号可进入单据明细页面：<a href=\"TFrmTranAE.modify?tbNo=%s\">%s</a>", tbNo, tbNo))
                .send(this);
    }

}
