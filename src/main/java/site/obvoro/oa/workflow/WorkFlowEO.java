/*
 * Runs the approval workflow for EO requests, reading lower snake-case header fields. initData
 * builds a subject from the requester, the department name and the warehouse code. onPass sets
 * status 1 through the local manufacture service. onFail resets a status-2 TranEOHEntity header to
 * 0 and may message its creator. No schemes are supplied, and the notices link to
 * FrmTranEO.modify.
 */
package site.obvoro.oa.workflow;

import cn.cerc.db.core.DataException;
import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.ServiceException;
import cn.cerc.mis.ado.EntityOne;
import cn.cerc.mis.ado.EntityQuery;
import cn.cerc.mis.client.ServiceExecuteException;
import cn.cerc.mis.client.ServiceSign;
import cn.cerc.mis.core.DataValidateException;
import cn.cerc.mis.core.LastModified;

import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import site.obvoro.common.admin.entity.DeptEntity;
import site.obvoro.common.cache.UserList;
import site.obvoro.common.core.TBType;
import site.obvoro.common.core.other.TBNoNotFindException;
import site.obvoro.common.core.other.UserNotFindException;
import site.obvoro.common.manufacture.ManufactureServices;
import site.obvoro.common.message.sender.MVDefaultSender;
import site.obvoro.common.oa.workflow.CustomWorkflow;
import site.obvoro.common.oa.workflow.WorkflowData;
import site.obvoro.common.stock.entity.TranEOHEntity;
import site.obvoro.common.workflow.WorkflowSchemeImpl;

@Component
@Scope("prototype")
@LastModified(name = "张三", date = "2023-11-30")
public class WorkFlowEO extends CustomWorkflow {
    @Override
    public List<Class<? extends WorkflowSchemeImpl>> getSchemes() {
        // Returns an empty immutable list, so this flow offers no scheme class.
        return List.of();
    }

    @Override
    protected void initData(WorkflowData data, DataRow cdsTranH)
            throws ServiceExecuteException, DataException {
        data.setTb(TBType.EO.name());

        // Header keys here are lower snake case, unlike the DA and DB flows, which use TBNo_ and
        // Status_.
        String tbNo = cdsTranH.getString("tb_no_");
        data.setFinish(cdsTranH.getInt("status_") == 1);
        // 自定义业务数据填充
        var deptMap = EntityQuery.findBatch(this, DeptEntity.class);
        String subject = String.format("申领人：%s，申领部门：%s，申领仓别：%s",
                UserList.getName(cdsTranH.getString("create_user_")),
                deptMap.getOrDefault(DeptEntity::getName_, cdsTranH.getString("dept_code_")),
                cdsTranH.getString("wh_code_"));
        data.setSubject(subject);
        data.setRemark(cdsTranH.getString("remark_"));
        data.setTbNo(tbNo);
    }

    @Override
    protected void onNotifyNextUser(String flowUser, String tbNo, String subject)
            throws UserNotFindException {
        // The next approver gets the subject and a link to the request page.
        new MVDefaultSender(flowUser, "您有一条超领申请等待审核", subject) //
                .append("<br/>")
                .append(String.format("点击单号可进入单据明细页面：<a href=\"FrmTranEO.modify?tbNo=%s\">%s</a>", tbNo, tbNo))
                .send(this);
    }

    @Override
    public void onAfterPass(String tbNo, String userCode) throws UserNotFindException {
        // The approval notice carries only the request link.
        new MVDefaultSender(userCode, "超领申请审核结果通知", String.format("超领申请%s 已经审核通过", tbNo)) //
                .append("<br/>")
                .append(String.format("点击单号可进入单据明细页面：<a href=\"FrmTranEO.modify?tbNo=%s\">%s</a>", tbNo, tbNo))
                .send(this);
    }

    @Override
    protected void onPass(String tbNo, int it, String checkRemark)
            throws DataValidateException {
        // Status 1 is written through the local manufacture service. Any failure surfaces as a
        // DataValidateException carrying the service message.
        ServiceSign svr = ManufactureServices.SvrTranEO.update_status.callLocal(this,
                DataRow.of("TBNo_", tbNo, "Status_", 1));
        if (svr.isFail())
            throw new DataValidateException(svr.dataOut().message());
    }

    @Override
    protected void onFail(String tbNo, int it, String checkRemark)
            throws ServiceException, UserNotFindException {
        // Loads the header by number and throws TBNoNotFindException if it is absent, before
        // anything is changed.
        EntityOne<TranEOHEntity> head = EntityOne.open(this, TranEOHEntity.class, tbNo)
                .isEmptyThrow(() -> new TBNoNotFindException(tbNo));
        // Only status 2 is reset to 0. Any other status leaves the header unchanged and sends
        // nothing.
        if (head.get().getStatus_() == 2) {
            // Only the status is set in this update. Unlike the PurH flows, no update user or date
            // is written here.
            head.update(item -> {
                item.setStatus_(0);
            });
            // No rejection notice is sent when the creator is the literal code 99900101. Every
            // other creator gets the remark and a link to the request.
            if (!"99900101".equals(head.get().getCreate_user_())) {
                String subject = String.format("超领申请单 %s 已被 %s 拒签", tbNo, this.getSession().getUserName());
                new MVDefaultSender(head.get().getCreate_user_(), subject, String.format("拒签原因：%s", checkRemark))
                        .append("<br/>")
                        .append(String.format("点击单号可进入单据明细页面：<a href=\"FrmTranEO.modify?tbNo=%s\">%s</a>", tbNo, tbNo))
                        .send(this);
            }

        }
    }
}
