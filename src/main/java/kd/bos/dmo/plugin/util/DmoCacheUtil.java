/*
 * Lazily creates one IDmoCacheService through the ICacheFactoryStrategy registered with
 * CustomStrategyRegistrar, then returns that same instance to every later caller.
 */
package kd.bos.dmo.plugin.util;

import kd.bos.dmo.plugin.cache.IDmoCacheService;
import kd.bos.dmo.plugin.strategy.CustomStrategyRegistrar;
import kd.bos.dmo.plugin.strategy.ICacheFactoryStrategy;

/**
 * @Description DMO缓存 工具类
 **/
public class DmoCacheUtil {

    private static IDmoCacheService dmoCache;

    private static ICacheFactoryStrategy getCacheFactoryStrategy() {
        ICacheFactoryStrategy cacheFactoryStrategy = CustomStrategyRegistrar.getStrategy(ICacheFactoryStrategy.class);

        // With no strategy registered, every call throws and nothing is stored, so a later call
        // tries again.
        if (null == cacheFactoryStrategy) {
            throw new RuntimeException("qing session factory impl is not configured");
        }
        return cacheFactoryStrategy;
    }
    /**
     * 获取缓存实现类
     */
    public static synchronized IDmoCacheService getDmoCacheImpl() {
        // The method is synchronized, so concurrent first calls create the cache only once.
        if (dmoCache == null) {
            ICacheFactoryStrategy factoryStrategy = getCacheFactoryStrategy();
            dmoCache = factoryStrategy.createCache();
        }
        return dmoCache;
    }
}
