package kd.bos.algo;

/** Stand-in for Cosmic's algo DataSet: rows read once, front to back, with their RowMeta. */
public interface DataSet {

    RowMeta getRowMeta();

    boolean hasNext();

    Row next();

    void close();

    /** This set left-joined to another (the hint only advises how). */
    JoinDataSet leftJoin(DataSet right, JoinHint hint);

    JoinDataSet fullJoin(DataSet right);
}
