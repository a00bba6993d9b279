/*
 * Purchase requisition approval built on the workflow base class. initData describes the
 * requisition by department, supplier and creator names. onPass sets the requisition's status to 1
 * through the trade service. onFail returns a rejected requisition in status 2 to status 0 and
 * messages its creator. Messages link to FrmTranFA.modify.
 */
package site.obvoro.oa.workflow;

import cn.cerc.db.core.DataException;
import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.ServiceException;
import cn.cerc.mis.ado.BatchCache;
import cn.cerc.mis.ado.EntityOne;
import cn.cerc.mis.ado.EntityQuery;
import cn.cerc.mis.client.ServiceExecuteException;
import cn.cerc.mis.core.LastModified;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import site.obvoro.common.admin.entity.DeptEntity;
import site.obvoro.common.cache.UserList;
import site.obvoro.common.core.TBType;
import site.obvoro.common.core.entity.TranFAHEntity;
import site.obvoro.common.core.other.TBNoNotFindException;
import site.obvoro.common.core.other.UserNotFindException;
import site.obvoro.common.message.sender.MVDefaultSender;
import site.obvoro.common.oa.workflow.CustomWorkflow;
import site.obvoro.common.oa.workflow.WorkflowData;
import site.obvoro.common.scm.entity.SupInfoEntity;
import site.obvoro.common.trade.TradeServices;

@Component
@Scope("prototype")
@LastModified(main = "王五", name = "王五", date = "2024-03-29")
public class WorkFlowFA extends CustomWorkflow {

    @Override
    protected void initData(WorkflowData data, DataRow cdsTranH) throws ServiceExecuteException, DataException {
        data.setTb(TBType.FA.name());

        data.setTbNo(cdsTranH.getString("tb_no_"));
        // status_ 1 means finished. These rows use lower-case column names, unlike the
        // reimbursement workflow.
        data.setFinish(cdsTranH.getInt("status_") == 1);

        // 部门缓存
        BatchCache<DeptEntity> deptList = EntityQuery.findBatch(this, DeptEntity.class);
        // 供应商缓存
        BatchCache<SupInfoEntity> supList = EntityQuery.findBatch(this, SupInfoEntity.class);

        // Department and supplier names are looked up by code in batch caches loaded on each
        // initData call. The subject shows the department name, the supplier short name and the
        // creator's name.
        String deptName = deptList.getOrDefault(DeptEntity::getName_, cdsTranH.getString("dept_code_"));
        String supName = supList.getOrDefault(SupInfoEntity::getShortName_, cdsTranH.getString("sup_code_"));

        data.setSubject(String.format("申请部门：%s，供应商：%s，制单人：%s",
                deptName, supName, UserList.getName(cdsTranH.getString("create_user_"))));
        data.setRemark(cdsTranH.getString("remark_"));
    }

    @Override
    protected void onNotifyNextUser(String flowUser, String tbNo, String subject) throws UserNotFindException {
        // Unlike the reimbursement workflow, the body here is the subject passed in, followed by a
        // link to the requisition.
        new MVDefaultSender(flowUser, "您有一条料品请购单等待审核", subject)
                .append("<br/>")
                .append(String.format("点击单号可进入单据明细页面：<a href=\"FrmTranFA.modify?tbNo=%s\">%s</a>", tbNo, tbNo))
                .send(this);
    }

    @Override
    public void onAfterPass(String tbNo, String userCode) throws UserNotFindException {
        // Sent to userCode once approval completes, with a link to the requisition.
        new MVDefaultSender(userCode, "料品请购单审核结果通知",
                String.format("料品请购单 %s 已经审核通过", tbNo))
                .append("<br/>")
                .append(String.format("点击单号可进入单据明细页面：<a href=\"FrmTranFA.modify?tbNo=%s\">%s</a>", tbNo, tbNo))
                .send(this);
    }

    // 审核通过，更新请购单状态
    @Override
    protected void onPass(String tbNo, int it, String checkRemark) throws ServiceException, DataException {
        // The result is read with getDataOutElseThrow instead of checking isFail and throwing by
        // hand, as the reimbursement workflow does.
        TradeServices.SvrTranFA.updateStatus.callLocal(this,
                DataRow.of("tb_no_", tbNo, "status_", 1)).getDataOutElseThrow();
    }

    // 拒签时退回请购单并通知制单人
    @Override
    protected void onFail(String tbNo, int it, String checkRemark) throws ServiceException, UserNotFindException {

        // An unknown requisition number stops the rejection with TBNoNotFindException.
        EntityOne<TranFAHEntity> head = EntityOne.open(this, TranFAHEntity.class, tbNo)
                .isEmptyThrow(() -> new TBNoNotFindException(tbNo));

        // Only status 2 is reset to 0. Any other status is left alone, and nobody is messaged.
        if (head.get().getStatus_() == 2) {
            head.update(item -> item.setStatus_(0));

            // The creator is messaged unless its code is the fixed code 99900101. The subject
            // names the session user as the one who rejected it, and the body carries checkRemark.
            if (!"99900101".equals(head.get().getCreate_user_())) {
                String subject = String.format("料品请购单 %s 已被 %s 拒签", tbNo, this.getSession().getUserName());
                new MVDefaultSender(head.get().getCreate_user_(), subject, String.format("拒签原因：%s", checkRemark))
                        .append("<br/>")
                        .append(String.format("点击单号可进入单据明细页面：<a href=\"FrmTranFA.modify?tbNo=%s\">%s</a>", tbNo, tbNo))
                        .send(this);
            }
        }
    }

}
