package site.obvoro.common.core;

import cn.cerc.mis.other.IBufferKey;

/**
 * The kinds of the module's Redis buffers; a buffer's key starts with getStartingPoint() +
 * ordinal() (getUserForm: a user's values of a page, 100; getKanBan: a kanban's data, 101).
 */
public enum BufferType implements IBufferKey {
    getUserForm, getKanBan;

    @Override
    public int getStartingPoint() {
        return 100;
    }
}
