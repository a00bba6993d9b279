/*
 * Serves the entries of one kanban Redis hash as JSON to the requesting company. The key must be
 * present and must start with the kanban buffer prefix and the caller's company number; otherwise
 * a plain error text is written. Four panel service names are then registered through
 * `KanbanConfig.extend`. After that the hash is read in batches with HSCAN into an
 * insertion-ordered map, and the result is written as JSON, or as an empty body when the hash has
 * no entries. Output goes straight to the response writer, so every path returns null.
 */
package site.obvoro.oa.kanban.forms;

import cn.cerc.db.core.Utils;
import cn.cerc.db.redis.JedisFactory;
import cn.cerc.local.tool.JsonTool;
import cn.cerc.mis.core.IPage;
import cn.cerc.mis.security.Permission;

import java.io.PrintWriter;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.config.ConfigurableBeanFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.params.ScanParams;
import redis.clients.jedis.resps.ScanResult;

import site.obvoro.common.core.BufferType;
import site.obvoro.common.ui.CustomForm;
import site.obvoro.kanban.KanbanConfig;

@Permission
@Component
@Scope(ConfigurableBeanFactory.SCOPE_PROTOTYPE)
public class FrmKanbanReader extends CustomForm {

    @Override
    public IPage execute() throws Exception {
        PrintWriter writer = getResponse().getWriter();
        String key = getRequest().getParameter("key");
        if (Utils.isEmpty(key)) {
            writer.print("the key can not be empty");
            return null;
        }
        // only keys of the corp's own kanban buffer may be read
        int prefix = BufferType.getKanBan.getStartingPoint() + BufferType.getKanBan.ordinal();
        if (!key.startsWith(prefix + "." + getCorpNo() + ".")) {
            writer.print("the key isn't a kanban");
            return null;
        }
        // The same four names are extended with the same argument on every request, before the
        // hash is read.
        List<String> list = List.of("SvrOrdPanel", "SvrMKPanel", "SvrPurPanel", "SvrStockPanel");
        list.forEach((clazz) -> {
            KanbanConfig.extend(clazz, "224023");
        });

        Map<String, String> items = new LinkedHashMap<>();
        // COUNT 10 is only a batch-size hint to Redis; a single scan step may return more or fewer
        // fields.
        ScanParams params = new ScanParams().count(10);
        // Scanning starts at cursor "0" and stops when Redis hands back "0" again. A field
        // returned twice by the scan just overwrites its earlier map entry.
        String cursor = "0";
        try (Jedis redis = JedisFactory.getJedis()) {
            do {
                ScanResult<Map.Entry<String, String>> scanResult = redis.hscan(key, cursor, params);
                List<Map.Entry<String, String>> entryList = scanResult.getResult();
                for (Map.Entry<String, String> entry : entryList) {
                    String value = redis.hget(key, entry.getKey());
                    items.put(entry.getKey(), value);
                }
                cursor = scanResult.getCursor();
            } while (!"0".equals(cursor));
        }
        String json = "";
        // An empty hash, or a missing key, yields an empty response body rather than "{}".
        if (!Utils.isEmpty(items)) {
            json = JsonTool.toJson(items);
        }
        writer.print(json);
        return null;
    }

    @Override
    public String _call(String funcCode) throws Exception {
        return super.callDefault(funcCode);
    }
}
