/*
 * Runs sign-off for a receivable increase bill, whose header sits in APDeptH and whose lines sit
 * in APDeptB. initData builds the subject from the customer short name, the amount formatted to at
 * most two decimals and the first non-empty line subject, and it exposes the amount as an option;
 * the only scheme is by amount. onPass sets the bill to 已生效 through a finance service and throws
 * on failure. onFail returns a 已送签 bill to 未生效, records who changed it and messages the applicant.
 */
package site.obvoro.oa.workflow;

import cn.cerc.db.core.DataException;
import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.Datetime;
import cn.cerc.db.core.ServiceException;
import cn.cerc.db.core.Utils;
import cn.cerc.db.mysql.MysqlQuery;
import cn.cerc.mis.ado.BatchCache;
import cn.cerc.mis.ado.EntityQuery;
import cn.cerc.mis.client.ServiceExecuteException;
import cn.cerc.mis.client.ServiceSign;
import cn.cerc.mis.core.DataValidateException;
import cn.cerc.mis.core.LastModified;

import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import site.obvoro.common.CustomerList;
import site.obvoro.common.TBStatusEnum;
import site.obvoro.common.core.TBType;
import site.obvoro.common.core.other.TBNoNotFindException;
import site.obvoro.common.core.other.UserNotFindException;
import site.obvoro.common.crm.entity.CusInfoEntity;
import site.obvoro.common.finance.FinanceServices;
import site.obvoro.common.message.sender.MVDefaultSender;
import site.obvoro.common.oa.workflow.CustomWorkflow;
import site.obvoro.common.oa.workflow.WorkflowData;
import site.obvoro.common.workflow.WorkflowRuleImpl;
import site.obvoro.common.workflow.WorkflowSchemeByAmount;
import site.obvoro.common.workflow.WorkflowSchemeImpl;
import site.obvoro.common.workflow.WorkflowUser;

@Component
@Scope("prototype")
@LastModified(name = "示例作者乙", date = "2024-01-13")
public class WorkFlowRA extends CustomWorkflow {

	@Override
	public List<Class<? extends WorkflowSchemeImpl>> getSchemes() {
		return List.of(WorkflowSchemeByAmount.class);
	}

	@Override
	protected void initData(WorkflowData data, DataRow cdsTranH) throws ServiceExecuteException, DataException {
		data.setTb(TBType.RA.name());
		String tbNo = cdsTranH.getString("TBNo_");
		// The pattern 0.## keeps up to two decimals and drops trailing zeros, e.g. 1250.5 gives
		// "1250.5" and 300.0 gives "300".
		String oriAmount = Utils.formatFloat("0.##", cdsTranH.getDouble("OriAmount_"));
		data.setTbNo(tbNo);
		// 为签核时添加状态提供方法
		data.setFinish(cdsTranH.getEnum("Status_", TBStatusEnum.class) == TBStatusEnum.已生效);
		// The customer is looked up through a batch cache by the header's DeptCode_, and its short
		// name is taken.
		BatchCache<CusInfoEntity> cl = EntityQuery.findBatch(this, CusInfoEntity.class);
		String cusName = cl.getOrDefault(CusInfoEntity::getShortName_, cdsTranH.getString("DeptCode_"));

		// The summary part is the first non-empty line subject, so a bill whose lines all lack one
		// shows an empty summary.
		String subject = String.format("收款对象：%s，金额：%s，摘要：%s", cusName, oriAmount,
				this.getSubject(tbNo));
		// The amount option is the formatted string, e.g. "1250.5", not the raw double.
		data.setOption("amount_", oriAmount);
		data.setSubject(subject);
		data.setRemark(cdsTranH.getString("Remark_"));
	}

	/**
	 * Walks the bill's lines in It_ order and returns the first non-empty Subject_, or an empty
	 * string when there are no lines or every subject is empty.
	 */
	private String getSubject(String tbNo) {
		String result = "";
		MysqlQuery ds = new MysqlQuery(this);
		ds.add("select Subject_ from %s", "APDeptB");
		// Lines are filtered by the current corp and the bill number, so lines of another corp
		// with the same number are not read.
		ds.addWhere().eq("CorpNo_", this.getCorpNo()).eq("TBNo_", tbNo).build();
		ds.add("order by It_");
		ds.open();
		while (ds.fetch()) {
			if (!Utils.isEmpty(ds.getString("Subject_"))) {
				result = ds.getString("Subject_");
				break;
			}
		}
		return result;
	}

	@Override
	public void onPass(String tbNo, int it, String checkRemark) throws DataValidateException {
		// 修改状态流转后须自行进行表单数据保存
		ServiceSign svr = FinanceServices.TAppTranFY.update_status.callLocal(this,
				DataRow.of("TBNo_", tbNo, "Status_", TBStatusEnum.已生效));
		// A failed status change is reported with the service's own message and ends the pass.
		if (svr.isFail())
			throw new DataValidateException(svr.dataOut().message());

	}

	@Override
	public void onFail(String tbNo, int it, String checkRemark) throws ServiceException, UserNotFindException {
		MysqlQuery ds = new MysqlQuery(this);
		ds.add("select * from %s", "APDeptH");
		ds.addWhere().eq("CorpNo_", this.getCorpNo()).eq("TBNo_", tbNo).build();
		ds.open();
		// A bill number with no header row in the current corp stops the rejection with
		// TBNoNotFindException.
		if (ds.eof())
			throw new TBNoNotFindException(tbNo);
		// Only a bill still in 已送签 is reset; any other status is left alone and no message is
		// sent.
		if (ds.getEnum("Status_", TBStatusEnum.class) == TBStatusEnum.已送签) {
			ds.edit();
			ds.setValue("Status_", TBStatusEnum.未生效);
			// The rejection reason goes into Description_ only for corps in that customer list;
			// other corps keep their existing description.
			if (CustomerList.langWangCsmCorpNos().contains(this.getCorpNo()))
				ds.setValue("Description_", checkRemark);
			ds.setValue("UpdateUser_", this.getUserCode());
			ds.setValue("UpdateDate_", new Datetime());
			// The header is saved before the message is sent, so the applicant is only told about
			// a change that has been posted.
			ds.post();
			// 发送驳回消息给单据主人
			String subject = String.format("应收增加单 %s 已被 %s 拒签", tbNo, this.getSession().getUserName());
			// The message goes to AppUser_ from the same header row, not to the creator or the
			// current user.
			new MVDefaultSender(ds.getString("AppUser_"), subject, String.format("拒签原因：%s", checkRemark))
					.append("<br/>")
					.append(String.format("点击单号可进入单据明细页面：<a href=\"TFrmPaidRA.modify?tbNo=%s\">%s</a>", tbNo,
							tbNo))
					.send(this);
		}
	}

	@Override
	public void onNotifyNextUser(String flowUser, String tbNo, String subject) throws UserNotFindException {

	}

	@Override
	public void onAfterPass(String tbNo, String userCode) throws UserNotFindException {
		// The message goes to the userCode passed in, with a link to the bill's modify page.
		new MVDefaultSender(userCode, "应收增加单审核结果通知", String.format("应收增加单 %s 已经审核通过", tbNo))
				.append("<br/>")
				.append(String.format("点击单号可进入单据明细页面：<a href=\"TFrmPaidRA.modify?tbNo=%s\">%s</a>", tbNo, tbNo))
				.send(this);
	}

	/**
	 * A single rule class is listed, so approvers here come only from WorkflowUser.
	 */
	public List<Class<? extends WorkflowRuleImpl>> getRules() {
		return List.of(WorkflowUser.class);
	}

}
