package kd.bos.algo;

/** Stand-in for Cosmic's algo Field: a column of a DataSet, its name and DataType. */
public class Field {
    private final String name;
    private final DataType dataType;

    public Field(String name, DataType dataType) {
        this.name = name;
        this.dataType = dataType;
    }

    public String getName() {
        return name;
    }

    public DataType getDataType() {
        return dataType;
    }
}
