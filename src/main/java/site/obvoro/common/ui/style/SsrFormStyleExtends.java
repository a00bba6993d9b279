package site.obvoro.common.ui.style;

import cn.cerc.ui.ssr.form.SsrFormBlock;

/** The module's own kinds of search conditions. */
public class SsrFormStyleExtends {

    /** The condition with the search button beside it. */
    public SsrFormBlock getCustomSearchButton(SsrFormBlock block) {
        return block.searchButton(true);
    }
}
