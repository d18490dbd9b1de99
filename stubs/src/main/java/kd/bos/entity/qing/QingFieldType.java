package kd.bos.entity.qing;

import java.sql.Types;

/** Stand-in for Qing's QingFieldType: the kind of value an analysis field holds, with its number. */
public enum QingFieldType {
    String(0), Int(1), Number(2), Date(3), DateTime(4);

    private final int number;

    QingFieldType(int number) {
        this.number = number;
    }

    public int toNumber() {
        return number;
    }

    /** The kind of a column of that java.sql.Types code. */
    static QingFieldType of(int sqlType) {
        switch (sqlType) {
        case Types.BIGINT:
        case Types.INTEGER:
            return Int;
        case Types.DECIMAL:
            return Number;
        case Types.DATE:
            return Date;
        case Types.TIMESTAMP:
            return DateTime;
        default:
            return String;
        }
    }
}
