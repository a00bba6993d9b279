package cn.cerc.db.core;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Stand-in for the cn.cerc framework: a head row, a list of records with a cursor, and the state
 * and message of a service reply. Its JSON form is {"state":1,"message":"","head":{},"body":[{}]}.
 */
public class DataSet implements Iterable<DataRow> {
    protected final List<DataRow> records = new ArrayList<>();
    private DataRow head = new DataRow();
    private int recNo = 0;
    private int fetchNo = -1;
    private int state = 0;
    private String message = "";
    private boolean readonly;

    public DataRow head() {
        return head;
    }

    public List<DataRow> records() {
        return records;
    }

    public int size() {
        return records.size();
    }

    public int recNo() {
        return recNo;
    }

    public DataSet setRecNo(int recNo) {
        this.recNo = recNo;
        return this;
    }

    public boolean eof() {
        return records.isEmpty() || recNo > records.size();
    }


    public DataRow current() {
        return recNo < 1 || recNo > records.size() ? null : records.get(recNo - 1);
    }

    public boolean fetch() {
        if (fetchNo + 1 < records.size()) {
            fetchNo++;
            recNo = fetchNo + 1;
            return true;
        }
        fetchNo = records.size();
        recNo = records.size() + 1;
        return false;
    }

    public DataSet first() {
        recNo = records.isEmpty() ? 0 : 1;
        fetchNo = -1;
        return this;
    }

    public DataSet last() {
        recNo = records.size();
        return this;
    }

    public boolean next() {
        if (recNo <= records.size())
            recNo++;
        return recNo <= records.size();
    }

    public DataSet append() {
        DataRow row = new DataRow();
        row.setState(DataRow.RowState.Insert);
        records.add(row);
        recNo = records.size();
        return this;
    }

    public DataSet append(DataRow row) {
        records.add(row);
        recNo = records.size();
        return this;
    }

    public DataSet edit() {
        DataRow row = current();
        if (row != null && row.state() == DataRow.RowState.None)
            row.setState(DataRow.RowState.Update);
        return this;
    }

    public DataSet post() {
        DataRow row = current();
        if (row != null && row.state() != DataRow.RowState.None) {
            doPost(row);
            row.setState(DataRow.RowState.None);
            row.saveOriginal();
        }
        return this;
    }

    /** Writes a changed record to where it is stored; a plain data set stores nothing. */
    protected void doPost(DataRow row) {
    }

    /** Removes a record from where it is stored; a plain data set stores nothing. */
    protected void doDelete(DataRow row) {
    }

    public DataSet delete() {
        if (recNo < 1 || recNo > records.size())
            return this;
        DataRow row = records.get(recNo - 1);
        if (row.state() != DataRow.RowState.Insert)
            doDelete(row);
        records.remove(recNo - 1);
        if (fetchNo >= recNo - 1)
            fetchNo--;
        if (recNo > records.size())
            recNo = records.size();
        return this;
    }

    public DataSet clear() {
        records.clear();
        recNo = 0;
        fetchNo = -1;
        return this;
    }

    public boolean locate(String fields, Object... values) {
        String[] names = fields.split(";");
        for (int i = 0; i < records.size(); i++) {
            DataRow row = records.get(i);
            boolean found = true;
            for (int j = 0; j < names.length && found; j++)
                found = same(row.getValue(names[j]), values[j]);
            if (found) {
                recNo = i + 1;
                return true;
            }
        }
        return false;
    }

    static boolean same(Object value, Object target) {
        value = DataRow.normalize(value);
        target = DataRow.normalize(target);
        if (value instanceof Number a && target instanceof Number b)
            return a.doubleValue() == b.doubleValue();
        if (value instanceof Number || target instanceof Number) {
            String text = DataRow.asString(value instanceof Number ? target : value);
            Number number = (Number) (value instanceof Number ? value : target);
            return Utils.isNumeric(text) && Double.parseDouble(text) == number.doubleValue();
        }
        return DataRow.asString(value).equals(DataRow.asString(target));
    }

    static int compare(Object a, Object b) {
        if (a instanceof Number x && b instanceof Number y)
            return Double.compare(x.doubleValue(), y.doubleValue());
        if (a == null || b == null)
            return a == null ? (b == null ? 0 : -1) : 1;
        return DataRow.asString(a).compareTo(DataRow.asString(b));
    }

    /** Sorts the records by the given fields; a field written as "name desc" sorts downwards. */
    public DataSet setSort(String... fields) {
        Comparator<DataRow> comparator = (x, y) -> 0;
        for (String item : fields) {
            String[] parts = item.trim().split("\\s+");
            String field = parts[0];
            boolean desc = parts.length > 1 && "desc".equalsIgnoreCase(parts[1]);
            Comparator<DataRow> next = (x, y) -> compare(x.getValue(field), y.getValue(field));
            comparator = comparator.thenComparing(desc ? next.reversed() : next);
        }
        records.sort(comparator);
        first();
        return this;
    }

    public DataSet setValue(String field, Object value) {
        if (current() == null)
            throw new IllegalStateException("no current record for " + field);
        current().setValue(field, value);
        return this;
    }

    public Object getValue(String field) {
        DataRow row = current();
        return row == null ? null : row.getValue(field);
    }

    private DataRow row() {
        DataRow row = current();
        return row == null ? new DataRow() : row;
    }

    public String getString(String field) {
        return row().getString(field);
    }

    public int getInt(String field) {
        return row().getInt(field);
    }

    public long getLong(String field) {
        return row().getLong(field);
    }

    public double getDouble(String field) {
        return row().getDouble(field);
    }

    public boolean getBoolean(String field) {
        return row().getBoolean(field);
    }

    public Datetime getDatetime(String field) {
        return row().getDatetime(field);
    }

    public FastDate getFastDate(String field) {
        return row().getFastDate(field);
    }

    public <T extends Enum<T>> T getEnum(String field, Class<T> clazz) {
        return row().getEnum(field, clazz);
    }

    public boolean hasValue(String field) {
        return row().hasValue(field);
    }

    public int state() {
        return state;
    }

    public DataSet setState(int state) {
        this.state = state;
        return this;
    }

    public DataSet setOk() {
        return setState(1);
    }


    public boolean isFail() {
        return state <= 0;
    }

    public String message() {
        return message;
    }

    public DataSet setMessage(String message) {
        this.message = message == null ? "" : message;
        return this;
    }

    public boolean readonly() {
        return readonly;
    }

    public DataSet setReadonly(boolean readonly) {
        this.readonly = readonly;
        return this;
    }

    /** Detaches the records from where they are stored, so later changes stay in memory. */
    public DataSet disableStorage() {
        return this;
    }

    public DataSet appendDataSet(DataSet source) {
        for (DataRow row : source.records)
            append().current().copyValues(row);
        return this;
    }

    @Override
    public Iterator<DataRow> iterator() {
        return new ArrayList<>(records).iterator();
    }

    public String json() {
        JsonObject json = new JsonObject();
        json.addProperty("state", state);
        json.addProperty("message", message);
        if (head.size() > 0)
            json.add("head", head.toJson());
        JsonArray body = new JsonArray();
        for (DataRow row : records)
            body.add(row.toJson());
        json.add("body", body);
        return json.toString();
    }

    public DataSet setJson(String text) {
        clear();
        head = new DataRow();
        if (Utils.isEmpty(text))
            return this;
        JsonObject json = JsonParser.parseString(text).getAsJsonObject();
        if (json.has("state"))
            state = json.get("state").getAsInt();
        if (json.has("message") && !json.get("message").isJsonNull())
            message = json.get("message").getAsString();
        if (json.has("head") && json.get("head").isJsonObject())
            head.loadJson(json.getAsJsonObject("head"));
        if (json.has("body") && json.get("body").isJsonArray()) {
            for (JsonElement item : json.getAsJsonArray("body")) {
                DataRow row = new DataRow().loadJson(item.getAsJsonObject());
                records.add(row);
            }
        }
        first();
        return this;
    }

    @Override
    public String toString() {
        return json();
    }
}
