package kd.bos.algo;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The in-memory DataSet the stand-ins answer with (the ORM, joins, DatasetUtil): a RowMeta and rows
 * of values in its column order.
 */
public class InMemoryDataSet implements DataSet {
    private final RowMeta rowMeta;
    private final List<Object[]> rows;
    private int next;

    public InMemoryDataSet(RowMeta rowMeta, List<Object[]> rows) {
        this.rowMeta = rowMeta;
        this.rows = rows;
    }

    @Override
    public RowMeta getRowMeta() {
        return rowMeta;
    }

    @Override
    public boolean hasNext() {
        return next < rows.size();
    }

    @Override
    public Row next() {
        return new ArrayRow(rowMeta, rows.get(next++));
    }

    @Override
    public void close() {
        next = rows.size();
    }

    @Override
    public JoinDataSet leftJoin(DataSet right, JoinHint hint) {
        return new Join(this, right, false);
    }

    @Override
    public JoinDataSet fullJoin(DataSet right) {
        return new Join(this, right, true);
    }

    private static List<Row> drain(DataSet dataSet) {
        List<Row> read = new ArrayList<Row>();
        while (dataSet.hasNext()) {
            read.add(dataSet.next());
        }
        dataSet.close();
        return read;
    }

    /** A row: its values read by column name, converted as asked. */
    private static final class ArrayRow implements Row {
        private final RowMeta rowMeta;
        private final Object[] values;

        ArrayRow(RowMeta rowMeta, Object[] values) {
            this.rowMeta = rowMeta;
            this.values = values;
        }

        @Override
        public Object get(String field) {
            int index = rowMeta.getFieldIndex(field);
            if (index < 0) {
                throw new IllegalArgumentException("no field " + field);
            }
            return values[index];
        }

        @Override
        public String getString(String field) {
            Object value = get(field);
            if (value instanceof Date) {
                return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((Date) value);
            }
            if (value instanceof BigDecimal) {
                return ((BigDecimal) value).toPlainString();
            }
            return value == null ? null : value.toString();
        }

        @Override
        public Long getLong(String field) {
            Object value = get(field);
            return value == null ? null : value instanceof Number ? ((Number) value).longValue() : Long.valueOf(value.toString());
        }

        @Override
        public Double getDouble(String field) {
            Object value = get(field);
            return value == null ? null : value instanceof Number ? ((Number) value).doubleValue() : Double.valueOf(value.toString());
        }

        @Override
        public Boolean getBoolean(String field) {
            Object value = get(field);
            if (value == null || value instanceof Boolean) {
                return (Boolean) value;
            }
            return value instanceof Number ? ((Number) value).intValue() != 0
                    : "1".equals(value.toString()) || Boolean.parseBoolean(value.toString());
        }

        @Override
        public Date getDate(String field) {
            return (Date) get(field);
        }

        @Override
        public Timestamp getTimestamp(String field) {
            Object value = get(field);
            return value == null || value instanceof Timestamp ? (Timestamp) value : new Timestamp(((Date) value).getTime());
        }
    }

    /** A left or full join on one key of each side (keys equal as text; a null key matches nothing). */
    private static final class Join implements JoinDataSet {
        private final DataSet left;
        private final DataSet right;
        private final boolean full;
        private String leftKey;
        private String rightKey;
        private String[] leftFields;
        private String[] rightFields;

        Join(DataSet left, DataSet right, boolean full) {
            this.left = left;
            this.right = right;
            this.full = full;
            this.leftFields = left.getRowMeta().getFieldNames();
            this.rightFields = right.getRowMeta().getFieldNames();
        }

        @Override
        public JoinDataSet on(String leftField, String rightField) {
            this.leftKey = leftField;
            this.rightKey = rightField;
            return this;
        }

        @Override
        public JoinDataSet select(String[] leftFields, String[] rightFields) {
            this.leftFields = leftFields;
            this.rightFields = rightFields;
            return this;
        }

        @Override
        public DataSet finish() {
            Field[] fields = new Field[leftFields.length + rightFields.length];
            for (int i = 0; i < leftFields.length; i++) {
                fields[i] = left.getRowMeta().getField(leftFields[i]);
            }
            for (int i = 0; i < rightFields.length; i++) {
                fields[leftFields.length + i] = right.getRowMeta().getField(rightFields[i]);
            }
            List<Row> lefts = drain(left);
            List<Row> rights = drain(right);
            boolean[] matched = new boolean[rights.size()];
            List<Object[]> rows = new ArrayList<Object[]>();
            for (Row leftRow : lefts) {
                boolean found = false;
                Object key = leftRow.get(leftKey);
                for (int j = 0; j < rights.size(); j++) {
                    Object rightKeyValue = rights.get(j).get(rightKey);
                    if (key != null && rightKeyValue != null && key.toString().equals(rightKeyValue.toString())) {
                        found = true;
                        matched[j] = true;
                        rows.add(values(leftRow, rights.get(j)));
                    }
                }
                if (!found) {
                    rows.add(values(leftRow, null));
                }
            }
            for (int j = 0; full && j < rights.size(); j++) {
                if (!matched[j]) {
                    rows.add(values(null, rights.get(j)));
                }
            }
            return new InMemoryDataSet(new RowMeta(fields), rows);
        }

        /** A joined row; a right row without a left one gives the left key the right key's value. */
        private Object[] values(Row leftRow, Row rightRow) {
            Object[] values = new Object[leftFields.length + rightFields.length];
            for (int i = 0; i < leftFields.length; i++) {
                values[i] = leftRow != null ? leftRow.get(leftFields[i])
                        : leftFields[i].equals(leftKey) ? rightRow.get(rightKey) : null;
            }
            for (int i = 0; rightRow != null && i < rightFields.length; i++) {
                values[leftFields.length + i] = rightRow.get(rightFields[i]);
            }
            return values;
        }
    }
}
