/*
 * Cache factory strategy that builds a new JVMCacheServiceImpl on each createCache call.
 */
package kd.bos.dmo.plugin.strategy.impl;

import kd.bos.dmo.plugin.cache.AbstractDmoCacheService;
import kd.bos.dmo.plugin.cache.impl.JVMCacheServiceImpl;
import kd.bos.dmo.plugin.strategy.ICacheFactoryStrategy;

public class JVMCacheFactoryStrategyImpl implements ICacheFactoryStrategy {

	@Override
	public String getId() {
		// The Redis factory returns this same id, so whichever registers first is the one
		// getStrategy returns.
		return ICacheFactoryStrategy.class.getName();
	}

	@Override
	public AbstractDmoCacheService createCache() {
		return new JVMCacheServiceImpl();
	}

}
