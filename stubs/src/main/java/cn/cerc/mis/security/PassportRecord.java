package cn.cerc.mis.security;

import java.util.Arrays;
import java.util.List;

import cn.cerc.db.core.IHandle;

/** Stand-in for the cn.cerc framework: what the signed-in user may do under a right's code. */
public class PassportRecord {
    private final List<String> actions;

    public PassportRecord(IHandle handle, String code) {
        String text = SecurityPolice.actions(handle.getSession(), code);
        this.actions = text == null ? List.of() : Arrays.asList(text.split(","));
    }

    public boolean isAppend() {
        return actions.contains("append");
    }

    public boolean isModify() {
        return actions.contains("modify");
    }

    public boolean isDelete() {
        return actions.contains("delete");
    }

    public boolean isOutput() {
        return actions.contains("output");
    }
}
