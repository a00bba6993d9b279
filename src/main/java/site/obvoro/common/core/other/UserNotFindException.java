package site.obvoro.common.core.other;

import cn.cerc.db.core.ServiceException;

/**
 * A user code that no user of the corp has, such as the receiver of a message.
 */
public class UserNotFindException extends ServiceException {
    private static final long serialVersionUID = 1L;

    public UserNotFindException(String userCode) {
        super(String.format("用户 %s 不存在", userCode));
    }
}
