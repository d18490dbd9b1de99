package kd.bos.algo;

/** Stand-in for Cosmic's join builder: the keys to join on, the fields to keep of each side, then the joined DataSet. */
public interface JoinDataSet {

    JoinDataSet on(String leftField, String rightField);

    JoinDataSet select(String[] leftFields, String[] rightFields);

    DataSet finish();
}
