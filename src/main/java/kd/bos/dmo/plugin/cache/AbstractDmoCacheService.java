/*
 * Supplies the shared half of the list-cache service. Subclasses implement the raw string-list
 * operations, and this class adds default timeouts and JSON conversion of ICacheable objects on
 * top of them. Writes without a timeout take one from getDefaultTimeout, in seconds. Cacheable
 * writes serialize each element with toJson before reaching the subclass addList. Reads fetch
 * strings from the subclass and parse them with fromJson on an instance made from the given class.
 */
package kd.bos.dmo.plugin.cache;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public abstract class AbstractDmoCacheService implements IDmoCacheService {

    private static Log logger = LogFactory.getLog(AbstractDmoCacheService.class);

    private static final String DEFAULT_TIMEOUT_KEY = "dmo.sync.job.timeout";

    /**
     * One day in seconds: 60 * 60 * 24 = 86400.
     */
    protected static final int DEFAULT_TIMEOUT = 60 * 60 * 24;

    protected int getDefaultTimeout() {
        // The property is used when it parses as an int after trimming, so " 7200 " gives 7200. An
        // unparsable value such as "1h" is logged and falls back to 86400. Zero or negative values
        // are returned unchanged.
        String timeout = System.getProperty(DEFAULT_TIMEOUT_KEY);
        if(timeout != null) {
            try {
                return Integer.parseInt(timeout.trim());
            } catch (Throwable t) {
                logger.error(DEFAULT_TIMEOUT_KEY + " is not legal integer: " + timeout);
                return DEFAULT_TIMEOUT;
            }

        }
        return DEFAULT_TIMEOUT;
    }


    // 获取不同的集群 cache key,用于分集群区分
    private static String getKey(String key) {
        String clusterName = System.getProperty("clusterName");
        if(clusterName == null) {
            return key;
        }
        return clusterName + "." + key;
    }


    @Override
    public final int addList(String key, String[] values) {
        return addList(key, values, getDefaultTimeout(), TimeUnit.SECONDS);
    }

    @Override
    public final <T extends ICacheable> int addCacheableList(String key, List<T> values) {
        return addCacheableList(key, values, getDefaultTimeout(), TimeUnit.SECONDS);
    }

    @Override
    public final <T extends ICacheable> int addCacheableList(String key, List<T> values, int timeout, TimeUnit timeUnit) {
        List<String> jsons = new ArrayList<>(values.size());
        for(T value : values) {
            jsons.add(value.toJson());
        }
        return addList(key, jsons.toArray(new String[0]), timeout, timeUnit);
    }

    @Override
    public final <T extends ICacheable> T getCacheableListObject(String key, int index, Class<T> clazz) {
        T t;
        try {
            // Needs a no-arg constructor reachable by reflection; any failure is rethrown wrapped
            // in IllegalArgumentException.
            t = clazz.newInstance();
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }

        return (T)t.fromJson(getListObject(key, index));
    }

    @Override
    public <T extends ICacheable> List<T> getCacheableList(String key, Class<T> clazz) {
        T t;
        try {
            t = clazz.newInstance();
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }

        List<String> list = getList(key);
        // An absent key yields null rather than an empty list. Otherwise the same instance's
        // fromJson parses every string, in list order.
        if(list == null) {
            return null;
        }
        List<T> models = new ArrayList<>(16);
        for(String s : list) {
            models.add((T) t.fromJson(s));
        }
        return models;
    }

}
