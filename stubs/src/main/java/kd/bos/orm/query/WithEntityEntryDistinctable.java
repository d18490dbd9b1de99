package kd.bos.orm.query;

/** Stand-in for Cosmic's WithEntityEntryDistinctable: asks for one row per entity or entry row, which the ORM stand-in always gives. */
public final class WithEntityEntryDistinctable {
    private static final WithEntityEntryDistinctable INSTANCE = new WithEntityEntryDistinctable();

    private WithEntityEntryDistinctable() {
    }

    public static WithEntityEntryDistinctable get() {
        return INSTANCE;
    }
}
