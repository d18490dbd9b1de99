/*
 * Strategy, registered under this interface's name, that supplies a cache service instance.
 */
package kd.bos.dmo.plugin.strategy;

import kd.bos.dmo.plugin.cache.AbstractDmoCacheService;

public interface ICacheFactoryStrategy extends ICustomStrategy {

	AbstractDmoCacheService createCache();
}
