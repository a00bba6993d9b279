package site.obvoro.common.admin.options.corp;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.IHandle;
import cn.cerc.mis.core.Application;

import org.springframework.stereotype.Component;

import site.obvoro.common.admin.options.CustomOption;

/**
 * 成本计算方法: the corp option of how the cost price of stock is worked out, stored as the
 * method's ordinal; the first method when never set.
 */
@Component
public class CostCalMethod extends CustomOption {

    public enum CostCalMethodEnum {
        月加权平均, 移动加权平均
    }

    public static CostCalMethodEnum getMethod(IHandle handle) {
        String value = Application.getBean(CostCalMethod.class).getValue(handle);
        return DataRow.of("Value_", value).getEnum("Value_", CostCalMethodEnum.class);
    }
}
