/*
 * Checks the statistics service SvrKanbanStatis against CORP's devices and contents: the counts, a
 * six-month line and a pie. Before each test, content heads and devices are cleared and the
 * service's Redis cache keys deleted, because the line data is served from Redis after the first
 * call.
 */
package site.obvoro.oa.kanban;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.Datetime;
import cn.cerc.db.core.IHandle;
import cn.cerc.db.redis.JedisFactory;
import redis.clients.jedis.Jedis;
import site.obvoro.oa.TestBase;

/** The kanban statistics (K12): counts, the six-month line and the pie, kept in Redis. */
class KanbanStatisTest extends TestBase {
    private final IHandle admin = admin();

    @BeforeEach
    void clear() {
        execute("delete from s_advert_content_h where corp_no_=?", CORP);
        execute("delete from s_advert_device where corp_no_=?", CORP);
        try (Jedis redis = JedisFactory.getJedis()) {
            redis.keys("obj.site.obvoro.oa.kanban.services.SvrKanbanStatis.*").forEach(redis::del);
        }
    }

    @Test
    void countsLineAndPie() throws Exception {
        // One device has status 1 and one has status 0.
        call(admin, "SvrAdvertDevice.append", "device_no_", "S-1", "device_name_", "a", "location_", "a", "status_", 1);
        call(admin, "SvrAdvertDevice.append", "device_no_", "S-2", "device_name_", "b", "location_", "b", "status_", 0);
        String no = call(admin, "SvrAdvertContent.append", "advert_name_", "看板", "type_", 1, "summary_", "F").dataOut()
                .getString("advert_no_");
        execute("update s_advert_content_h set status_=1 where advert_no_=?", no);

        DataSet data = call(admin, "SvrKanbanStatis.getData").getDataOutElseThrow();
        data.locate("code_", "device_num_");
        // Only one of the two devices is counted; S-2 has status 0.
        assertEquals(1, data.getInt("value_"));
        data.locate("code_", "content_num_");
        assertEquals(1, data.getInt("value_"));

        DataSet line = call(admin, "SvrKanbanStatis.getLineData1").getDataOutElseThrow();
        // One row per month for six months; the current month counts both devices added above.
        assertEquals(6, line.size());
        line.locate("name_", new Datetime().getYearMonth());
        assertEquals(2, line.getInt("value_"));
        // the second call is served from Redis, so a new device is not counted yet
        call(admin, "SvrAdvertDevice.append", "device_no_", "S-3", "device_name_", "c", "location_", "c", "status_", 1);
        line = call(admin, "SvrKanbanStatis.getLineData1").getDataOutElseThrow();
        line.locate("name_", new Datetime().getYearMonth());
        assertEquals(2, line.getInt("value_"));

        DataSet pie = call(admin, "SvrKanbanStatis.getPieData1").getDataOutElseThrow();
        // Three pie slices, one per content type name; the single content is of type 1.
        assertEquals(3, pie.size());
        pie.locate("name_", "看板");
        assertEquals(1, pie.getInt("value_"));
        pie.locate("name_", "广告");
        assertEquals(0, pie.getInt("value_"));
    }
}
