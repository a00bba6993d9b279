package site.obvoro.common.admin.options.corp;

import org.springframework.stereotype.Component;

import site.obvoro.common.admin.options.CustomOption;

/**
 * 信用额度审核人员: the corp option naming the user who approves every 销售退货单 after the
 * approvers of its scheme; empty for none.
 */
@Component
public class CreditLineApproveUser extends CustomOption {
}
