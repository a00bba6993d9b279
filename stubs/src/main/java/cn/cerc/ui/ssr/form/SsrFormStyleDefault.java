package cn.cerc.ui.ssr.form;

/** Stand-in for the cn.cerc framework: makes the conditions of a search form. */
public class SsrFormStyleDefault {

    public SsrFormBlock getString(String title, String field) {
        return new SsrFormBlock(title, field);
    }

    public SsrFormBlock getNumber(String title, String field) {
        return new SsrFormBlock(title, field);
    }
}
