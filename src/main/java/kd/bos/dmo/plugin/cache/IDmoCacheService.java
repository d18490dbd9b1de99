package kd.bos.dmo.plugin.cache;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * String-list cache. The entity methods store each ICacheable as one toJson() element, so list
 * indexes follow the order of the input list. The overloads without a timeout use the service
 * default, in seconds. Whether timeouts and expireAfter take effect depends on the implementation;
 * the in-memory one ignores both.
 */
public interface IDmoCacheService {

    /**
     * 添加列表数据
     * @param key
     * @param values
     * @return 列表长度
     */
    int addList(String key, String[] values);

    /**
     * 添加列表数据
     * @param key
     * @param values
     * @param expireTime
     * @param timeUnit
     * @return 列表长度
     */
    int addList(String key, String[] values, int expireTime, TimeUnit timeUnit);

    /**
     * 获取列表下的某个值
     * @param key
     * @param index
     * @return
     */
    String getListObject(String key, int index);

    /**
     * 获取全部数据
     * @param key
     * @return
     */
    List<String> getList(String key);

    /**
     * 移除列表项
     * @param key
     * @param index
     */
    void removeListObject(String key, int index);

    /**
     * 获取list长度
     * @param key
     * @return
     */
    int getListLength(String key);

    /**
     * 添加实体列表
     * @param key
     * @param values
     * @param <T>
     * @return
     */
    <T extends ICacheable> int addCacheableList(String key, List<T> values);

    <T extends ICacheable> int addCacheableList(String key, List<T> values, int timeout, TimeUnit timeUnit);

    /**
     * 获取实体列表数据
     * @param key
     * @param index
     * @param clazz
     * @param <T>
     * @return
     */
    <T extends ICacheable> T getCacheableListObject(String key, int index, Class<T> clazz);

    /**
     * 获取实体全部数据
     * @param key
     * @param clazz
     * @param <T>
     * @return
     */
    <T extends ICacheable> List<T> getCacheableList(String key, Class<T> clazz);

    /**
     * 移除某个列表
     * @param key
     */
    void removeList(String key);

    /**
     * 设置某个key的过期时间，不区分数据类型
     * @param key
     * @param timeout
     * @param timeUnit
     */
    void expireAfter(String key, int timeout, TimeUnit timeUnit);

}
