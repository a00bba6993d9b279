/*
 * Drives approval for a production material-requisition document, using the department-based
 * scheme. initData builds a subject from the department name, management number and remark, and
 * stores the department code as the "dept_" option. A Status_ of 1 marks the document finished.
 * onPass sets status 1 through the manufacture service. onFail rolls a document in status 2 back
 * to 0 and messages the applicant. The notify hooks message the next approver and the given user,
 * each with a link to the document page.
 */
package site.obvoro.oa.workflow;

import cn.cerc.db.core.DataRow;
import cn.cerc.mis.ado.EntityOne;
import cn.cerc.mis.ado.EntityQuery;
import cn.cerc.mis.client.ServiceSign;
import cn.cerc.mis.core.DataValidateException;
import cn.cerc.mis.core.LastModified;

import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import site.obvoro.common.admin.entity.DeptEntity;
import site.obvoro.common.core.TBType;
import site.obvoro.common.core.other.TBNoNotFindException;
import site.obvoro.common.core.other.UserNotFindException;
import site.obvoro.common.manufacture.ManufactureServices;
import site.obvoro.common.message.sender.MVDefaultSender;
import site.obvoro.common.oa.workflow.CustomWorkflow;
import site.obvoro.common.oa.workflow.WorkflowData;
import site.obvoro.common.stock.entity.Tranc2hEntity;
import site.obvoro.common.workflow.WorkflowSchemeByDept;
import site.obvoro.common.workflow.WorkflowSchemeImpl;

/**
 * 生产领料单
 */
@Component
@Scope("prototype")
@LastModified(name = "张三", date = "2023-11-30")
public class WorkFlowBA extends CustomWorkflow {

    @Override
    public List<Class<? extends WorkflowSchemeImpl>> getSchemes() {
        return List.of(WorkflowSchemeByDept.class);
    }

    @Override
    protected void initData(WorkflowData data, DataRow cdsTranH) {
        // Unlike the other document types, there is no early return here, so the subject and
        // number are filled even when Status_ is already 1.
        data.setTb(TBType.BA.name());

        String tbNo = cdsTranH.getString("TBNo_");
        String manageNo = cdsTranH.getString("ManageNo_");
        String deptCode = cdsTranH.getString("DeptCode_");
        String remark = cdsTranH.getString("Remark_");

        // The department name is looked up by its code through a batch entity query.
        var findDeptBatch = EntityQuery.findBatch(this, DeptEntity.class);
        String deptName = findDeptBatch.getOrDefault(DeptEntity::getName_, deptCode);

        String subject = String.format("领料部门：%s，管理编号：%s，备注：%s", deptName, manageNo, remark);
        // The "dept_" option carries the department code, which is what the department-based
        // scheme returned by getSchemes has to work from.
        data.setOption("dept_", deptCode);
        data.setFinish(cdsTranH.getInt("Status_") == 1);
        data.setTbNo(tbNo);
        data.setSubject(subject);
        data.setRemark(cdsTranH.getString("Remark_"));
    }

    @Override
    public void onPass(String tbNo, int it, String checkRemark) throws DataValidateException {
        // The status is set to 1 through a local service call, and a failure is rethrown with the
        // service's message.
        ServiceSign svr = ManufactureServices.TAppTranBA.update_status.callLocal(this,
                DataRow.of("TBNo_", tbNo, "Status_", 1));
        if (svr.isFail())
            throw new DataValidateException(svr.dataOut().message());
    }

    @Override
    public void onFail(String tbNo, int it, String checkRemark) throws UserNotFindException, TBNoNotFindException {
        // Opens the Tranc2hEntity header by document number and throws TBNoNotFindException when
        // none exists.
        var entityH = EntityOne.open(this, Tranc2hEntity.class, tbNo)
                .isEmptyThrow(() -> new TBNoNotFindException(tbNo));
        // Only status 2 is rolled back to 0 through an entity update; in any other status the call
        // does nothing and no message is sent.
        if (entityH.get().getStatus_() == 2) {
            entityH.update(item -> item.setStatus_(0));
            String subject = String.format("生产领料单 %s 已被 %s 拒签", tbNo, getSession().getUserName());
            new MVDefaultSender(entityH.get().getAppUser_(), subject, String.format("拒签原因：%s", checkRemark))
                    .append("<br/>")
                    .append(String.format("点击单号可进入单据明细页面：<a href=\"TFrmTranBA.modify?tbNo=%s\">%s</a>",
                            tbNo, tbNo))
                    .send(this);
        }
    }

    @Override
    public void onNotifyNextUser(String flowUser, String tbNo, String subject) throws UserNotFindException {
        // The next approver receives the subject built in initData plus a link to
        // TFrmTranBA.modify for this number.
        new MVDefaultSender(flowUser, "您有一条生产领料单等待审核", subject).append("<br/>")
                .append(String.format("点击单号可进入单据明细页面：<a href=\"TFrmTranBA.modify?tbNo=%s\">%s</a>", tbNo, tbNo))
                .send(this);
    }

    @Override
    public void onAfterPass(String tbNo, String userCode) throws UserNotFindException {
        // The approval notice goes to the given userCode.
        new MVDefaultSender(userCode, "生产领料单审核结果通知", String.format("生产领料单 %s 已经审核通过", tbNo))
                .append("<br/>")
                .append(String.format("点击单号可进入单据明细页面：<a href=\"TFrmTranBA.modify?tbNo=%s\">%s</a>", tbNo, tbNo))
                .send(this);
    }
}
