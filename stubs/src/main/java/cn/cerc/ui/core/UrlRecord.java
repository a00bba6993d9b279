package cn.cerc.ui.core;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the cn.cerc framework: a link: its site (a page such as FrmAdvertContent.modify),
 * its parameters, and the name, title, id and target that a page shows it with.
 */
public class UrlRecord {
    private String site = "";
    private final Map<String, String> params = new LinkedHashMap<>();
    private String name;
    private String title;
    private String id;
    private String target;

    public static Builder builder(String site) {
        return new Builder(site);
    }


    public UrlRecord setSite(String site) {
        this.site = site == null ? "" : site;
        return this;
    }

    public UrlRecord putParam(String key, String value) {
        params.put(key, value);
        return this;
    }

    /** The site with its parameters, URL-encoded. */
    public String getUrl() {
        StringBuilder sb = new StringBuilder(site);
        for (Map.Entry<String, String> item : params.entrySet()) {
            sb.append(sb.indexOf("?") < 0 ? "?" : "&").append(item.getKey()).append("=");
            sb.append(URLEncoder.encode(item.getValue() == null ? "" : item.getValue(), StandardCharsets.UTF_8));
        }
        return sb.toString();
    }

    public String getName() {
        return name;
    }

    public UrlRecord setName(String name) {
        this.name = name;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public UrlRecord setTitle(String title) {
        this.title = title;
        return this;
    }

    public String getId() {
        return id;
    }

    public UrlRecord setId(String id) {
        this.id = id;
        return this;
    }

    public String getTarget() {
        return target;
    }

    public UrlRecord setTarget(String target) {
        this.target = target;
        return this;
    }

    public static class Builder {
        private final UrlRecord url = new UrlRecord();

        private Builder(String site) {
            url.setSite(site);
        }

        public Builder put(String key, String value) {
            url.putParam(key, value);
            return this;
        }

        public UrlRecord build() {
            return url;
        }
    }
}
