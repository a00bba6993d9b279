package cn.cerc.db.other;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;

/** Stand-in for the cn.cerc framework: a record of the totals of some fields over a data set's records. */
public class SumRecord extends DataRow {
    private final DataSet dataSet;
    private final List<String> fields = new ArrayList<>();

    public SumRecord(DataSet dataSet) {
        this.dataSet = dataSet;
    }

    public SumRecord addField(String... fields) {
        Collections.addAll(this.fields, fields);
        return this;
    }

    /** Adds up each field over every record. */
    public SumRecord run() {
        for (String field : fields) {
            double total = 0;
            for (DataRow row : dataSet.records())
                total += row.getDouble(field);
            setValue(field, total);
        }
        return this;
    }
}
