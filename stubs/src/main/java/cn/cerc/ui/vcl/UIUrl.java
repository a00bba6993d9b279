package cn.cerc.ui.vcl;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the cn.cerc framework: a link with its text, to a site and its parameters, written
 * as its HTML (toString).
 */
public class UIUrl {
    private String site = "";
    private final Map<String, String> params = new LinkedHashMap<>();
    private String text = "";

    public UIUrl setSite(String site) {
        this.site = site;
        return this;
    }

    public UIUrl putParam(String key, String value) {
        params.put(key, value);
        return this;
    }

    public UIUrl setText(String text) {
        this.text = text;
        return this;
    }

    @Override
    public String toString() {
        StringBuilder href = new StringBuilder(site);
        for (Map.Entry<String, String> item : params.entrySet()) {
            href.append(href.indexOf("?") < 0 ? "?" : "&").append(item.getKey()).append("=");
            href.append(URLEncoder.encode(item.getValue() == null ? "" : item.getValue(), StandardCharsets.UTF_8));
        }
        return String.format("<a href=\"%s\">%s</a>", href, text);
    }
}
