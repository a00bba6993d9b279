/*
 * Produces dashboard figures for the kanban module: a code/value summary, device registrations per
 * month over six months, and active content counts per content type. Each figure is cached in
 * Redis for five minutes under a key built by MemoryBuffer.buildObjectKey from the method name and
 * the caller's corp number. On a cache hit the stored value is returned directly; on a miss MySQL
 * is queried, gaps are filled, and the finished result is stored before being returned.
 */
package site.obvoro.oa.kanban.services;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.Datetime;
import cn.cerc.db.core.IHandle;
import cn.cerc.db.core.Utils;
import cn.cerc.db.mysql.MysqlQuery;
import cn.cerc.db.redis.JedisFactory;
import cn.cerc.mis.ado.UsedEnum;
import cn.cerc.mis.client.ServiceSign;
import cn.cerc.mis.core.IService;
import cn.cerc.mis.other.MemoryBuffer;

import java.util.List;

import org.springframework.context.annotation.Description;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import redis.clients.jedis.Jedis;

import site.obvoro.common.admin.entity.AdvertContentHEntity;

@Component
@Scope("prototype")
@Description("看板MC统计")
public class SvrKanbanStatis implements IService {
    /**
     * Lifetime in seconds (300, that is five minutes) of every Redis entry this class writes.
     */
    private static final int TIMEOUT_5_MINUTES = 300;

    @Description("统计素材资源数、看板内容数以及看板设备数")
    public DataSet getData(IHandle handle, DataRow headIn) {
        // One row per figure as code_/value_ pairs; device and content counts come from the cached
        // helpers below.
        DataSet ds = new DataSet();
        ds.append().setValue("code_", "source_num_").setValue("value_", 2);
        ds.append().setValue("code_", "device_num_").setValue("value_", getDeviceNum(handle));
        ds.append().setValue("code_", "content_num_").setValue("value_", getContentNum(handle));

        return ds.setOk();
    }

    @Description("近半年设备部署数")
    public DataSet getLineData1(IHandle handle, DataRow headIn) {
        // Including the corp number keeps one corp's cached chart apart from another's.
        String key = MemoryBuffer.buildObjectKey(SvrKanbanStatis.class, String.join(".", "getLineData1", handle.getCorpNo()), 10);

        DataSet dataSet = new DataSet();
        String json = null;
        try (Jedis redis = JedisFactory.getJedis()) {
            json = redis.get(key);
        }

        // An empty value, or JSON that yields no rows, is treated as a miss and falls through to
        // the query.
        if (!Utils.isEmpty(json)) {
            dataSet.setJson(json);
            if (dataSet.size() > 0) {
                return dataSet.setOk();
            }
        }

        Datetime now = new Datetime();
        MysqlQuery query = new MysqlQuery(handle);
        // The %% become % once the format is applied, so date_format groups rows by a six-digit
        // year-month name_.
        query.add("select date_format(create_time_,'%%Y%%m') as name_,count(*) as value_ from %s", "s_advert_device");
        query.addWhere()
                .eq("corp_no_", handle.getCorpNo())
                .between("create_time_", now.inc(Datetime.DateType.Month, -5).toMonthBof(), now.toMonthEof())
                .build();
        query.add("group by name_");
        query.add("order by name_");
        query.openReadonly();
        // For i from 5 down to 0, any month with no devices gets a row with value 0, so the chart
        // always has six points.
        for (int i = 5; i >= 0; i--) {
            Datetime datetime = now.inc(Datetime.DateType.Month, -i);
            if (!query.locate("name_", datetime.getYearMonth())) {
                query.append().setValue("name_", datetime.getYearMonth()).setValue("value_", 0);
            }
        }
        // Zero rows are appended at the end, so sorting by name_ restores month order.
        query.setSort("name_");

        try (Jedis redis = JedisFactory.getJedis()) {
            // The gap-filled set is cached, so a hit returns the same six rows.
            redis.setex(key, TIMEOUT_5_MINUTES, query.json());
        }

        return query.setOk();
    }

    @Description("各类型的看板内容数量")
    public DataSet getPieData1(IHandle handle, DataRow headIn) {
        String key = MemoryBuffer.buildObjectKey(SvrKanbanStatis.class, String.join(".", "getPieData1", handle.getCorpNo()), 10);

        DataSet dataSet = new DataSet();
        String json = null;
        try (Jedis redis = JedisFactory.getJedis()) {
            json = redis.get(key);
        }

        if (!Utils.isEmpty(json)) {
            dataSet.setJson(json);
            if (dataSet.size() > 0) {
                return dataSet.setOk();
            }
        }

        MysqlQuery query = new MysqlQuery(handle);
        query.add("select type_,count(*) as value_ from %s", "s_advert_content_h");
        // Only content headers whose type is an AdvertContentType constant and whose status is 生效中
        // are counted.
        query.addWhere()
                .eq("corp_no_", handle.getCorpNo())
                .in("type_", List.of(AdvertContentHEntity.AdvertContentType.values()))
                .eq("status_", AdvertContentHEntity.AdvertContentStatus.生效中)
                .build();
        query.add("group by type_");
        query.openReadonly();
        // type_ is compared by enum ordinal; found rows gain name_, and each type with no content
        // gets a zero row, so every type appears exactly once, with the zero rows after the
        // counted ones.
        for (AdvertContentHEntity.AdvertContentType item : AdvertContentHEntity.AdvertContentType.values()) {
            if (query.locate("type_", item.ordinal())) {
                query.setValue("name_", item.name());
            } else {
                query.append()
                        .setValue("name_", item.name())
                        .setValue("type_", item.ordinal())
                        .setValue("value_", 0);
            }
        }

        try (Jedis redis = JedisFactory.getJedis()) {
            redis.setex(key, TIMEOUT_5_MINUTES, query.json());
        }

        return query.setOk();
    }

    /**
     * Counts this corp's devices whose status is 使用中, using the cached number when present.
     */
    private int getDeviceNum(IHandle handle) {
        String key = MemoryBuffer.buildObjectKey(SvrKanbanStatis.class, String.join(".", "getDeivceNum", handle.getCorpNo()), 10);

        try (Jedis redis = JedisFactory.getJedis()) {
            String num = redis.get(key);
            // A cached value that is not numeric is treated as a miss and recounted.
            if (!Utils.isEmpty(num) && Utils.isNumeric(num)) {
                return Integer.valueOf(num);
            }
        }

        MysqlQuery query = new MysqlQuery(handle);
        query.add("select count(*) as num_ from %s", "s_advert_device");
        query.addWhere().eq("corp_no_", handle.getCorpNo())
                .eq("status_", UsedEnum.使用中)
                .build();
        query.openReadonly();

        // count(*) always returns exactly one row, so num_ can be read without checking for an
        // empty result.
        int num = query.getInt("num_");
        try (Jedis redis = JedisFactory.getJedis()) {
            redis.setex(key, TIMEOUT_5_MINUTES, String.valueOf(num));
        }

        return num;
    }

    /**
     * Same cache-then-count pattern as getDeviceNum, counting content headers with status 生效中.
     */
    private int getContentNum(IHandle handle) {
        String key = MemoryBuffer.buildObjectKey(SvrKanbanStatis.class, String.join(".", "getContentNum", handle.getCorpNo()), 10);
        try (Jedis redis = JedisFactory.getJedis()) {
            String num = redis.get(key);
            if (!Utils.isEmpty(num) && Utils.isNumeric(num)) {
                return Integer.valueOf(num);
            }
        }

        MysqlQuery query = new MysqlQuery(handle);
        query.add("select count(*) as num_ from %s", "s_advert_content_h");
        query.addWhere()
                .eq("corp_no_", handle.getCorpNo())
                .eq("status_", AdvertContentHEntity.AdvertContentStatus.生效中)
                .build();
        query.openReadonly();

        int num = query.getInt("num_");
        try (Jedis redis = JedisFactory.getJedis()) {
            redis.setex(key, TIMEOUT_5_MINUTES, String.valueOf(num));
        }

        return num;
    }

    /**
     * Passes this class to ServiceSign.buildSourceCode when run on its own; the service calls
     * never go through it.
     */
    public static void main(String[] args) {
        ServiceSign.buildSourceCode(SvrKanbanStatis.class);
    }
}
