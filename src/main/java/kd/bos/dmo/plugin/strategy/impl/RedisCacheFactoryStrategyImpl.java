/*
 * Cache factory strategy that builds a new RedisCacheServiceImpl on each createCache call.
 */
package kd.bos.dmo.plugin.strategy.impl;

import kd.bos.dmo.plugin.cache.AbstractDmoCacheService;
import kd.bos.dmo.plugin.cache.impl.RedisCacheServiceImpl;
import kd.bos.dmo.plugin.strategy.ICacheFactoryStrategy;

public class RedisCacheFactoryStrategyImpl implements ICacheFactoryStrategy {

	@Override
	public String getId() {
		// Same id as the JVM factory, so CustomStrategyRegistrar keeps only the first of the two
		// registered.
		return ICacheFactoryStrategy.class.getName();
	}

	@Override
	public AbstractDmoCacheService createCache() {
		return new RedisCacheServiceImpl();
	}
}
