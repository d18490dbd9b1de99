/*
 * Holds one static map from strategy id to instance, filled by register and read by getStrategy,
 * which finds an instance only when it was registered under the class name of the requested
 * interface.
 */
package kd.bos.dmo.plugin.strategy;

import java.util.HashMap;
import java.util.Map;

public class CustomStrategyRegistrar {

	private static Map<String, ICustomStrategy> impls = new HashMap<String, ICustomStrategy>();

	/**
	 * 注册一个服务
	 * 
	 * @param customService
	 *            服务实例，同一id只保留第一次注册的实例
	 */
	public static void register(ICustomStrategy customService) {
		// A later instance with an id already present is ignored, not swapped in.
		if (impls.containsKey(customService.getId()))
			return;

		impls.put(customService.getId(), customService);

	}

	/**
	 * 获取指定服务id的服务实例
	 * 
	 * @param clazz
	 *            服务接口，其类名即服务id
	 * @return 服务实例，未注册时返回null
	 */
	public static <T> T getStrategy(Class<T> clazz) {
		ICustomStrategy inst = impls.get(clazz.getName());
		if (null != inst)
			return clazz.cast(inst);
		return null;
	}
}
