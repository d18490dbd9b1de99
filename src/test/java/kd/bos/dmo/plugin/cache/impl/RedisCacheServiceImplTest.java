package kd.bos.dmo.plugin.cache.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

/**
 * redis 缓存：任务队列的入队、读取、删除和长度
 */
public class RedisCacheServiceImplTest {

    @Test
    public void queuesReadsAndRemovesAsTheTaskHandlersDo() {
        RedisCacheServiceImpl cache = new RedisCacheServiceImpl();
        assertTrue(cache.getList("dmo.test.never").isEmpty());
        assertEquals(0, cache.getListLength("dmo.test.never"));
        assertNull(cache.getListObject("dmo.test.never", 0));

        assertEquals(2, cache.addList("dmo.test.queue", new String[]{"a", "b"}));
        assertEquals(3, cache.addList("dmo.test.queue", new String[]{"c"}));
        assertEquals("b", cache.getListObject("dmo.test.queue", 1));
        assertNull(cache.getListObject("dmo.test.queue", 3));
        cache.removeListObject("dmo.test.queue", 1);
        assertEquals(Arrays.asList("a", "c"), cache.getList("dmo.test.queue"));
        assertEquals(2, cache.getListLength("dmo.test.queue"));

        cache.removeList("dmo.test.queue");
        assertEquals(0, cache.getListLength("dmo.test.queue"));
    }
}
