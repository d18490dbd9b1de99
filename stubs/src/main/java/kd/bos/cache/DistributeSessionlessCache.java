package kd.bos.cache;

import java.util.concurrent.TimeUnit;

/** Stand-in for Cosmic's distributed (Redis) cache: the list operations the plug-in uses, with Redis list rules. */
public interface DistributeSessionlessCache {
    /** Appends the values to the list (created when missing), sets its expiry and returns the new length. */
    int addList(String key, String[] values, int timeout, TimeUnit unit);

    /** The element at index (negative counts from the end); null past the end or for a missing list. */
    String getListObject(String key, int index);

    /** All elements; a missing list reads empty. */
    String[] getList(String key);

    /** Removes the element at index; nothing past the end. */
    void removeListObject(String key, int index);

    /** Removes the key. */
    void remove(String key);

    /** Removes every element equal to value from the list key (Redis LREM key 0 value). */
    void remove(String key, String value);

    /** The list's length; 0 for a missing list. */
    int getListLength(String key);

    /** Lets the key expire after the timeout; a timeout of 0 or less removes it; a missing key is left alone. */
    void expireAfter(String key, int timeout, TimeUnit unit);
}
