/*
 * Drives approval of a part-assembly change document of type UP through CustomWorkflow hooks.
 * Statuses are stored and compared as the ordinal of TBStatusEnum, so the meaning of the status
 * column depends on that enum's declaration order. initData builds a subject from the assembly
 * name, the date and the creator's name. The notify hooks send HTML messages that link to
 * FrmAssemblyChange.modify. onPass sets 已生效 through the PdmServices status service, and onFail
 * returns a 已送签 document to 未生效 and messages its creator.
 */
package site.obvoro.oa.workflow;

import cn.cerc.db.core.DataException;
import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.ServiceException;
import cn.cerc.mis.ado.BatchCache;
import cn.cerc.mis.ado.EntityOne;
import cn.cerc.mis.ado.EntityQuery;
import cn.cerc.mis.client.ServiceExecuteException;

import java.util.List;
import java.util.Optional;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import site.obvoro.common.TBStatusEnum;
import site.obvoro.common.cache.UserList;
import site.obvoro.common.core.TBType;
import site.obvoro.common.core.entity.AssemblyChangeHEntity;
import site.obvoro.common.core.entity.PartAssemblyHEntity;
import site.obvoro.common.core.other.TBNoNotFindException;
import site.obvoro.common.core.other.UserNotFindException;
import site.obvoro.common.message.sender.MVDefaultSender;
import site.obvoro.common.oa.workflow.CustomWorkflow;
import site.obvoro.common.oa.workflow.WorkflowData;
import site.obvoro.common.pdm.PdmServices;
import site.obvoro.common.workflow.WorkflowSchemeImpl;

@Scope("prototype")
@Component
public class WorkFlowUP extends CustomWorkflow {

    @Override
    public List<Class<? extends WorkflowSchemeImpl>> getSchemes() {
        // List.of() is an immutable empty list, so this workflow supplies no scheme classes of its
        // own.
        return List.of();
    }

    @Override
    protected void initData(WorkflowData data, DataRow cdsTranH) throws ServiceExecuteException, DataException {
        data.setTb(TBType.UP.name());
        // The integer status is compared with the ordinal of 已生效. For example, if 已生效 is declared
        // third, its ordinal is 2, and only a stored 2 marks the flow finished.
        data.setFinish(cdsTranH.getInt("status_") == TBStatusEnum.已生效.ordinal());
        data.setTbNo(cdsTranH.getString("tb_no_"));

        // 获取组件名称
        BatchCache<PartAssemblyHEntity> partAssembly = EntityQuery.findBatch(this, PartAssemblyHEntity.class);
        Optional<PartAssemblyHEntity> assembly = partAssembly.get(cdsTranH.getString("src_code_"));
        // An unknown src_code_ yields an empty name rather than an error, so the subject is still
        // built.
        String srcCodeName = assembly.isPresent() ? assembly.get().getName_() : "";
        // The creator code is turned into a display name through UserList before it goes into the
        // subject.
        data.setSubject(String.format("组件名称：%s， 日期：%s， 制单人：%s",
                srcCodeName,
                cdsTranH.getString("tb_date_"),
                UserList.getName(cdsTranH.getString("create_user_"))));

        data.setRemark(cdsTranH.getString("remark_"));
    }

    @Override
    protected void onNotifyNextUser(String flowUser, String tbNo, String subject) throws UserNotFindException {
        StringBuffer sb = new StringBuffer();
        // The body carries the link line, a break, then the subject passed in. The UA and UB
        // notices leave the subject out.
        sb.append(String.format("料品组件变更单 <a href=\"FrmAssemblyChange.modify?tbNo=%s\">%s</a> 等待审核", tbNo, tbNo))
                .append("<br/>");
        sb.append(subject);
        new MVDefaultSender(flowUser, "您有一条料品组件变更单等待审核", sb.toString())
                .send(this);
    }

    @Override
    public void onAfterPass(String tbNo, String userCode) throws UserNotFindException {
        StringBuffer sb = new StringBuffer();
        // The result notice holds only the linked document number and the approval text, with no
        // subject.
        sb.append(String.format("料品组件变更单 <a href=\"FrmAssemblyChange.modify?tbNo=%s\">%s</a> 已经审核通过", tbNo, tbNo));
        new MVDefaultSender(userCode, "料品组件变更单审核结果通知", sb.toString())
                .send(this);
    }

    @Override
    protected void onPass(String tbNo, int it, String checkRemark) throws ServiceException, DataException {
        // The status goes in as the ordinal of 已生效. getDataOutElseThrow makes a failed service
        // result surface as an exception rather than as a value that can be ignored.
        PdmServices.SvrAssemblyChange.update_status
                .callLocal(this,
                        DataRow.of(
                                "tb_no_", tbNo,
                                "status_", TBStatusEnum.已生效.ordinal()
                        ))
                .getDataOutElseThrow();
    }

    @Override
    protected void onFail(String tbNo, int it, String checkRemark) throws ServiceException, UserNotFindException {
        // isEmptyThrow raises TBNoNotFindException when no header matches tbNo, so the checks
        // below run on a loaded entity.
        EntityOne<AssemblyChangeHEntity> head = EntityOne.open(this, AssemblyChangeHEntity.class, tbNo)
                .isEmptyThrow(() -> new TBNoNotFindException(tbNo));

        // 只有已送签的单据可以撤销到未生效
        if (head.get().getStatus_() != TBStatusEnum.已送签.ordinal()) {
            // Any status other than the ordinal of 已送签 is left alone, and no rejection message
            // goes out.
            return;
        }

        // The update writes the ordinal of 未生效. Only the status changes, so later head.get() calls
        // still give the creator used below.
        head.update(item -> item.setStatus_(TBStatusEnum.未生效.ordinal()));

        // 发送拒绝消息
        if (!"99900101".equals(head.get().getCreate_user_())) {
            // Creator code 99900101 is skipped. Every other creator gets one HTML body with the
            // linked number, the rejecter's session name and the reason.
            StringBuffer sb = new StringBuffer();
            sb.append(String.format("料品组件变更单 <a href=\"FrmAssemblyChange.modify?tbNo=%s\">%s</a> 已被 %s 拒签",
                    tbNo, tbNo, getSession().getUserName()));
            sb.append("<br/>");
            sb.append(String.format("拒签原因：%s", checkRemark));
            new MVDefaultSender(head.get().getCreate_user_(), "料品组件变更单审核拒绝", sb.toString())
                    .send(this);
        }
    }
}
