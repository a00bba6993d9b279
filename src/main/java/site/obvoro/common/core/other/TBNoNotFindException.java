package site.obvoro.common.core.other;

import cn.cerc.db.core.ServiceException;

/**
 * A bill number that the bill's table does not hold.
 */
public class TBNoNotFindException extends ServiceException {
    private static final long serialVersionUID = 1L;

    public TBNoNotFindException(String tbNo) {
        super(String.format("单号 %s 不存在", tbNo));
    }
}
