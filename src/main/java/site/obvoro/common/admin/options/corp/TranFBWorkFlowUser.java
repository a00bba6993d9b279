package site.obvoro.common.admin.options.corp;

import org.springframework.stereotype.Component;

import site.obvoro.common.admin.options.CustomOption;

/**
 * 资产请购单签核人员: the corp option naming the one user who approves the 资产请购单; empty
 * for no approval.
 */
@Component
public class TranFBWorkFlowUser extends CustomOption {
}
