package site.obvoro.common.admin.options.corp;

import cn.cerc.db.core.IHandle;
import cn.cerc.mis.core.Application;

import org.springframework.stereotype.Component;

import site.obvoro.common.admin.options.CustomOption;

/**
 * 进货超收签核人员: the corp option (s_option, Code_ = this class's name) naming the user who
 * also approves every 进货单, whose lines are then checked against their parts' overcharge ratio;
 * empty for no such check. A corp option is a bean like this one, read with getValue(handle).
 */
@Component
public class TranABOverchargeFlowUser extends CustomOption {

    public static String value(IHandle handle) {
        return Application.getBean(TranABOverchargeFlowUser.class).getValue(handle);
    }
}
