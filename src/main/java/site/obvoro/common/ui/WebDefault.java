package site.obvoro.common.ui;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import cn.cerc.mis.core.IPage;
import cn.cerc.mis.other.MemoryBuffer;
import cn.cerc.mis.security.Permission;
import site.obvoro.common.core.BufferType;

/** The home page: it shows, once, the message that another page left for it in its buffer. */
@Component
@Permission("users")
@Scope("prototype")
public class WebDefault extends CustomForm {

    @Override
    public IPage execute() {
        UICustomPage page = new UICustomPage(this);
        page.getHeader().setPageTitle("首页");
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "WebDefault")) {
            String msg = buff.getString("msg");
            if (!msg.isEmpty()) {
                page.setMessage(msg);
                buff.setValue("msg", "");
            }
        }
        return page;
    }
}
