package kd.bos.algo;

/** Stand-in for Cosmic's RowMeta: the columns of a DataSet, in order. */
public class RowMeta {
    private final Field[] fields;

    public RowMeta(Field[] fields) {
        this.fields = fields.clone();
    }

    public String[] getFieldNames() {
        String[] names = new String[fields.length];
        for (int i = 0; i < fields.length; i++) {
            names[i] = fields[i].getName();
        }
        return names;
    }

    public String getFieldName(int index) {
        return fields[index].getName();
    }

    public Field getField(String name) {
        return getField(name, true);
    }

    /** The column of that name; when there is none, null, or with failOnMissing an IllegalArgumentException. */
    public Field getField(String name, boolean failOnMissing) {
        int index = getFieldIndex(name);
        if (index < 0 && failOnMissing) {
            throw new IllegalArgumentException("no field " + name);
        }
        return index < 0 ? null : fields[index];
    }

    /** The column's index; -1 when there is none. */
    public int getFieldIndex(String name) {
        for (int i = 0; i < fields.length; i++) {
            if (fields[i].getName().equals(name)) {
                return i;
            }
        }
        return -1;
    }
}
