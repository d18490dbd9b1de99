package kd.bos.orm.util;

import java.util.Collection;

/** Stand-in for Cosmic's ORM CollectionUtils. */
public final class CollectionUtils {
    private CollectionUtils() {
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}
