package kd.bos.orm;

import kd.bos.algo.DataSet;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.query.WithEntityEntryDistinctable;

/** Stand-in for Cosmic's ORM: queries an entity's rows as a DataSet. */
public interface ORM {

    ORMOptimization optimization();

    /** The selected fields (comma-separated full names) of the rows passing every filter, ordered ("field [asc|desc], ..."), at most top (all when negative). */
    DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters, String orderBys, int top);

    DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters, String orderBys, int top,
            WithEntityEntryDistinctable distinctable);
}
