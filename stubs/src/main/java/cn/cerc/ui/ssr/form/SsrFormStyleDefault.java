package cn.cerc.ui.ssr.form;

/** Stand-in for the cn.cerc framework: makes the conditions of a search form. */
public class SsrFormStyleDefault {

    public SsrFormBlock getString(String title, String field) {
        return new SsrFormBlock(title, field);
    }

    /** The search text with the search button beside it; its field is given after. */
    public SsrFormBlock getSearchTextButton() {
        return new SsrFormBlock("查询", null).searchButton(true);
    }

    public SsrFormBlock getNumber(String title, String field) {
        return new SsrFormBlock(title, field);
    }
}
