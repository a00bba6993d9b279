package cn.cerc.local.tool;

import com.google.gson.Gson;

/** Stand-in for the cn.cerc framework: an object (map, list, bean) as JSON. */
public class JsonTool {
    private static final Gson gson = new Gson();

    public static String toJson(Object value) {
        return gson.toJson(value);
    }
}
