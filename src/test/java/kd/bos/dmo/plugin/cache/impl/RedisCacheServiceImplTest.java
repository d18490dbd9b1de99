/*
 * Runs RedisCacheServiceImpl's list operations in the order the task handlers use them: add, read
 * by index, remove by index, length and remove all. It also checks that
 * JVMCacheServiceImpl.addList loses no values when many threads add at once.
 */
package kd.bos.dmo.plugin.cache.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * redis 缓存：任务队列的入队、读取、删除和长度；jvm 缓存：多线程同时入队
 */
public class RedisCacheServiceImplTest {

    @Test
    public void queuesReadsAndRemovesAsTheTaskHandlersDo() {
        RedisCacheServiceImpl cache = new RedisCacheServiceImpl();
        // A key that was never written gives an empty list, length 0 and null at index 0 instead
        // of an exception.
        assertTrue(cache.getList("dmo.test.never").isEmpty());
        assertEquals(0, cache.getListLength("dmo.test.never"));
        assertNull(cache.getListObject("dmo.test.never", 0));

        // addList returns the list length after appending: 2 after a and b, then 3 after c.
        assertEquals(2, cache.addList("dmo.test.queue", new String[]{"a", "b"}));
        assertEquals(3, cache.addList("dmo.test.queue", new String[]{"c"}));
        assertEquals("b", cache.getListObject("dmo.test.queue", 1));
        // Index 3 is one past the end of the three-element list and gives null.
        assertNull(cache.getListObject("dmo.test.queue", 3));
        // Removal is by index: taking index 1 out of [a, b, c] leaves [a, c].
        cache.removeListObject("dmo.test.queue", 1);
        assertEquals(Arrays.asList("a", "c"), cache.getList("dmo.test.queue"));
        assertEquals(2, cache.getListLength("dmo.test.queue"));

        cache.removeList("dmo.test.queue");
        assertEquals(0, cache.getListLength("dmo.test.queue"));
    }

    @Test
    public void theJvmCacheKeepsEveryValueAddedFromManyThreads() throws InterruptedException {
        JVMCacheServiceImpl cache = new JVMCacheServiceImpl();
        ExecutorService pool = Executors.newFixedThreadPool(4);
        // 20000 single-value adds spread over 4 threads; any lost update would leave the length
        // below 20000.
        for (int i = 0; i < 20000; i++) {
            pool.execute(() -> cache.addList("dmo.test.jvm.queue", new String[]{"a"}));
        }
        pool.shutdown();
        // shutdown lets the queued adds finish; awaitTermination returns false if they take longer
        // than 30 seconds.
        assertTrue(pool.awaitTermination(30, TimeUnit.SECONDS));
        assertEquals(20000, cache.getListLength("dmo.test.jvm.queue"));
        // The key is removed so a later run starts from an empty list.
        cache.removeList("dmo.test.jvm.queue");
    }
}
