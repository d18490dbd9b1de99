/*
 * Minimal contract for registrable strategies; the returned id is the registry key.
 */
package kd.bos.dmo.plugin.strategy;

public interface ICustomStrategy {

	/**
	 * 服务Id
	 */
	String getId();
}
