/*
 * Implements the raw list operations by delegating each one to a distributed cache obtained from
 * CacheFactory. Lists are therefore shared beyond this JVM, and timeouts are handed to the cache
 * itself.
 */
package kd.bos.dmo.plugin.cache.impl;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.dmo.plugin.cache.AbstractDmoCacheService;

public class RedisCacheServiceImpl extends AbstractDmoCacheService {

    private static DistributeSessionlessCache cache = CacheFactory.getCommonCacheFactory()
            .getDistributeSessionlessCache("qing");


    @Override
    public int addList(String key, String[] values, int expireTime, TimeUnit timeUnit) {
        return cache.addList(key, values, expireTime, timeUnit);
    }

    @Override
    public String getListObject(String key, int index) {
        return cache.getListObject(key, index);
    }

    @Override
    public List<String> getList(String key) {
        // Arrays.asList wraps the returned array as a fixed-size list, so callers cannot add or
        // remove items. This differs from the copy returned by the in-memory implementation.
        return Arrays.asList(cache.getList(key));
    }

    @Override
    public void removeListObject(String key, int index) {
        cache.removeListObject(key, index);
        cache.remove("","");
    }

    @Override
    public int getListLength(String key) {
        return cache.getListLength(key);
    }

    @Override
    public void removeList(String key) {
        cache.remove(key);
    }

    @Override
    public void expireAfter(String key, int timeout, TimeUnit timeUnit) {
        cache.expireAfter(key, timeout, timeUnit);
    }

}
