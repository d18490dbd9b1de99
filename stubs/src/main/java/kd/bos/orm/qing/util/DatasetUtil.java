package kd.bos.orm.qing.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.DataType;
import kd.bos.algo.Field;
import kd.bos.algo.InMemoryDataSet;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;

/** Stand-in for Qing's DatasetUtil. */
public final class DatasetUtil {

    private DatasetUtil() {
    }

    /**
     * One row per value of the key field (in first-seen order): each other field's non-null values
     * joined by commas (null when there are none), as text.
     */
    public static DataSet reduceMultiBasedata(DataSet dataSet, String keyField) {
        RowMeta rowMeta = dataSet.getRowMeta();
        String[] names = rowMeta.getFieldNames();
        Field[] fields = new Field[names.length];
        for (int i = 0; i < names.length; i++) {
            fields[i] = names[i].equals(keyField) ? rowMeta.getField(keyField) : new Field(names[i], DataType.StringType);
        }
        Map<String, Object[]> merged = new LinkedHashMap<String, Object[]>();
        while (dataSet.hasNext()) {
            Row row = dataSet.next();
            Object key = row.get(keyField);
            Object[] values = merged.get(String.valueOf(key));
            if (values == null) {
                values = new Object[names.length];
                merged.put(String.valueOf(key), values);
            }
            for (int i = 0; i < names.length; i++) {
                String value = row.getString(names[i]);
                if (names[i].equals(keyField)) {
                    values[i] = key;
                } else if (value != null) {
                    values[i] = values[i] == null ? value : values[i] + "," + value;
                }
            }
        }
        dataSet.close();
        return new InMemoryDataSet(new RowMeta(fields), new ArrayList<Object[]>(merged.values()));
    }
}
