package site.obvoro.common.admin.options.corp;

import org.springframework.stereotype.Component;

import site.obvoro.common.admin.options.CustomOption;

/**
 * 收款单签核人员: the corp option naming the user who approves every 收款单 after the corp's
 * levels; a 收款单 of that user needs no approval. Empty for none.
 */
@Component
public class TranARWorkFlowUser extends CustomOption {
}
