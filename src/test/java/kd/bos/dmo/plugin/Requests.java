/*
 * Calls plugins as the host would: the JSON string is parsed to a Map with HostData.GSON, passed
 * to doCustomService, and the result's data is written back as JSON. call returns the raw
 * ApiResult, data also asserts success, and refused runs the call under another user id and
 * returns only the error code.
 */
package kd.bos.dmo.plugin;

import static org.junit.Assert.assertEquals;

import java.util.Map;

import kd.bos.bill.IBillWebApiPlugin;
import kd.bos.entity.api.ApiResult;
import kd.bos.host.HostData;

/**
 * 测试辅助：像宿主一样调用插件（JSON 参数，结果转 JSON）
 */
public final class Requests {

    private Requests() {
    }

    /** 以 jvm 锁和缓存启动插件（与宿主示例相同） */
    public static void start() {
        // The lock and cache strategies are set to jvm before start, so the service starts without
        // ZooKeeper or redis.
        System.setProperty("dmo.lock.factory", "jvm");
        System.setProperty("dmo.cache.strategy", "jvm");
        new DmoStartService().start();
    }

    @SuppressWarnings("unchecked")
    public static ApiResult call(IBillWebApiPlugin plugin, String json) {
        // With Gson a JSON number parsed into a raw Map becomes a Double, so plugins see numbers
        // like 1 as 1.0.
        return plugin.doCustomService(HostData.GSON.fromJson(json, Map.class));
    }

    /** 调用成功时返回数据的 JSON */
    public static String data(IBillWebApiPlugin plugin, String json) {
        ApiResult result = call(plugin, json);
        // If the call fails, the result's message becomes the assertion message.
        assertEquals(result.getMessage(), true, result.isSuccess());
        return HostData.GSON.toJson(result.getData());
    }

    /** 以没有数据中心权限的用户调用，返回错误码 */
    public static String refused(IBillWebApiPlugin plugin, String json) {
        String user = System.getProperty("kd.context.userId");
        System.setProperty("kd.context.userId", "999");
        try {
            return call(plugin, json).getErrorCode();
        } finally {
            // The saved user id is put back in finally, so a refused call does not change the user
            // for later tests.
            System.setProperty("kd.context.userId", user);
        }
    }
}
