/*
 * Runs approval for ECN change forms, with no approval schemes configured. initData builds a
 * subject from the finished-part description and spec, the management number and the remark.
 * onPass sets status_ 1 through the PDM ECN service. onFail resets a form at status 2 back to 0
 * and messages the applicant. onAfterPass sends a detailed message for one specific company number
 * and a plain link message for all others.
 */
package site.obvoro.oa.workflow;

import cn.cerc.db.core.DataException;
import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.ServiceException;
import cn.cerc.mis.ado.BatchCache;
import cn.cerc.mis.ado.EntityOne;
import cn.cerc.mis.ado.EntityQuery;
import cn.cerc.mis.client.ServiceExecuteException;
import cn.cerc.mis.client.ServiceSign;
import cn.cerc.mis.core.DataValidateException;
import cn.cerc.mis.core.LastModified;

import java.util.List;
import java.util.Optional;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import site.obvoro.common.core.TBType;
import site.obvoro.common.core.other.TBNoNotFindException;
import site.obvoro.common.core.other.UserNotFindException;
import site.obvoro.common.ecn.entity.ECNChangeHEntity;
import site.obvoro.common.message.sender.MVDefaultSender;
import site.obvoro.common.oa.workflow.CustomWorkflow;
import site.obvoro.common.oa.workflow.WorkflowData;
import site.obvoro.common.pdm.PdmServices;
import site.obvoro.common.pdm.entity.PartinfoEntity;
import site.obvoro.common.workflow.WorkflowSchemeImpl;

@Component
@Scope("prototype")
@LastModified(name = "赵六", date = "2023-11-30")
public class WorkFlowCN extends CustomWorkflow {

    @Override
    public List<Class<? extends WorkflowSchemeImpl>> getSchemes() {
        // An empty list means no scheme classes are offered for this form type.
        return List.of();
    }

    @Override
    protected void initData(WorkflowData data, DataRow cdsTranH) throws ServiceExecuteException, DataException {
        data.setTb(TBType.CN.name());
        String tbNo = cdsTranH.getString("tb_no_");
        // Status_ 1, the value onPass sends to the service, marks the form as finished.
        data.setFinish(cdsTranH.getInt("status_") == 1);
        String partCode = cdsTranH.getString("part_code_");
        Optional<PartinfoEntity> part = EntityQuery.findBatch(this, PartinfoEntity.class)
                .get(partCode);
        // If the part is not found, both description and spec fall back to the part code, so part
        // P100 would show as "P100 P100" in the subject.
        String desc = part.isPresent() ? part.get().getDesc_() : partCode;
        String spec = part.isPresent() ? part.get().getSpec_() : partCode;
        String manageNo = cdsTranH.getString("manage_no_");
        String remark = cdsTranH.getString("remark_");
        // The remark appears in the subject and is also set as the workflow remark.
        String subject = String.format("成品：%s %s，管理编号：%s，备注：%s", desc, spec, manageNo, remark);
        data.setSubject(subject);
        data.setRemark(cdsTranH.getString("remark_"));
        data.setTbNo(tbNo);
    }

    @Override
    protected void onNotifyNextUser(String flowUser, String tbNo, String subject) throws UserNotFindException {
        new MVDefaultSender(flowUser, "您有一条ECN变更等待审核", subject)
                .append("<br/>")
                .append(String.format("点击单号可进入单据明细页面：<a href=\"FrmECNChange.modify?tbNo=%s\">%s</a>", tbNo, tbNo))
                .send(this);
    }

    @Override
    public void onAfterPass(String tbNo, String userCode) throws UserNotFindException {

        // 指定帐套发送含产品明细的审核通过通知
        if ("240001".equals(this.getCorpNo())){
            // 单据通过发信通知
            Optional<ECNChangeHEntity> ecnChangeH = EntityQuery.findOne(this, ECNChangeHEntity.class, tbNo);
            if (ecnChangeH.isPresent()){
                BatchCache<PartinfoEntity> partList = EntityQuery.findBatch(this, PartinfoEntity.class);
                var entity = ecnChangeH.get();
                //产品名称
                String descSpec = partList.getOrDefault(part -> String.join(" ", part.getDesc_(), part.getSpec_()), entity.getPart_code_());
                new MVDefaultSender(userCode,
                        "ECN变更审核结果通知",
                        String.format("ECN变更 %s 已经审核通过", tbNo))
                        .append("<br/>")
                        .append(String.format("单据编号：<a href='FrmECNChange.modify?tbNo=%s'>%s</a>，产品料号：%s，产品名称：%s，变更需求：%s，变更BOM：%s",
                                tbNo, tbNo, entity.getPart_code_(), descSpec, entity.getChange_need_() ? "是" : "否", entity.getChange_bom_() ? "是" : "否" ))
                        .send(this);

            }
        } else {
            new MVDefaultSender(userCode, "ECN变更审核结果通知", String.format("ECN变更 %s 已经审核通过", tbNo))
                    .append("<br/>")
                    .append(String.format("点击单号可进入单据明细页面：<a href=\"FrmECNChange.modify?tbNo=%s\">%s</a>", tbNo, tbNo))
                    .send(this);
        }
    }

    @Override
    protected void onPass(String tbNo, int it, String checkRemark) throws DataValidateException {
        var svr = PdmServices.SvrECNChange.update_status.callLocal(this, DataRow.of("tb_no_", tbNo, "status_", 1));
        // Unlike the other two workflows, the failure text is taken from svr.message() directly.
        if (svr.isFail())
            throw new DataValidateException(svr.message());
    }

    @Override
    protected void onFail(String tbNo, int it, String checkRemark) throws ServiceException, UserNotFindException {
        EntityOne<ECNChangeHEntity> head = EntityOne.open(this, ECNChangeHEntity.class, tbNo);
        // A missing header throws TBNoNotFindException before the status is read.
        head.isEmptyThrow(() -> new TBNoNotFindException(tbNo));
        // Only a form at status 2 is reset to 0; any other status leaves the header unchanged and
        // sends nothing.
        if (head.get().getStatus_() == 2) {
            head.update(entity -> {
                entity.setStatus_(0);
            });

            // No notice is sent when app_user_ is 99900101. Otherwise the notice goes to
            // app_user_.
            if (!"99900101".equals(head.get().getApp_user_())) {
                // The current session user's name is shown as the rejector, and the message body
                // carries the reject remark.
                String subject = String.format("ECN变更单 %s 已被 %s 拒签", tbNo, this.getSession().getUserName());
                new MVDefaultSender(head.get().getApp_user_(), subject, String.format("拒签原因：%s", checkRemark))
                        .append("<br/>")
                        .append(String.format("点击单号可进入单据明细页面：<a href=\"FrmECNChange.modify?tbNo=%s\">%s</a>", tbNo, tbNo))
                        .send(this);
            }

        }
    }

}
