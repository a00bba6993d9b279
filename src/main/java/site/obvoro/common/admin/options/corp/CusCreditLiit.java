package site.obvoro.common.admin.options.corp;

import cn.cerc.db.core.IHandle;
import cn.cerc.mis.core.Application;

import org.springframework.stereotype.Component;

import site.obvoro.common.admin.options.CustomOption;

/**
 * 启用客户信用额度管控: the corp option ("on" when set) under which a 销售退货单 needs approval.
 */
@Component
public class CusCreditLiit extends CustomOption {

    public static boolean isOn(IHandle handle) {
        return "on".equals(Application.getBean(CusCreditLiit.class).getValue(handle));
    }
}
