/*
 * Starts DmoStartService directly, without the jvm lock and cache properties that Requests.start
 * sets, against a ZooKeeper TestingServer running inside the test. It then checks that the global
 * lock keeps out a second holder, and that a task runs to the end with the helpers from
 * SyncTaskTest.
 */
package kd.bos.dmo.plugin.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.kingdee.bos.qing.common.lock.ILock;
import com.kingdee.bos.qing.common.lock.LockFactory;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import kd.bos.dmo.plugin.DmoStartService;

import org.apache.curator.test.TestingServer;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * 默认策略：redis 缓存和 ZooKeeper 锁（测试内启动的 ZooKeeper，configUrl 指向本机）
 */
public class DefaultStrategiesTest {

    private static TestingServer zookeeper;

    @BeforeClass
    public static void start() throws Exception {
        zookeeper = new TestingServer();
        // configUrl points at the local server's connect string with "/dmo" appended; it must be
        // set before start.
        System.setProperty("configUrl", zookeeper.getConnectString() + "/dmo");
        new DmoStartService().start();
    }

    @AfterClass
    public static void stop() throws Exception {
        zookeeper.close();
    }

    @Test
    public void theGlobalLockExcludesASecondHolderUntilReleased() throws Exception {
        ExecutorService other = Executors.newSingleThreadExecutor();
        ILock lock = LockFactory.createGlobalLock("dmo.test.lock.key");
        assertTrue(lock.tryLock(5000L));
        ILock second = LockFactory.createGlobalLock("dmo.test.lock.key");
        // The second lock is tried on another thread and must fail within 200 ms while the first
        // is held.
        assertFalse(other.submit(() -> second.tryLock(200L)).get());
        lock.unlock();
        // Once the first is released, the same second lock must be taken within 5 seconds.
        assertTrue(other.submit(() -> second.tryLock(5000L)).get());
        // Unlocked on the thread that acquired it.
        other.submit(second::unlock).get();
        other.shutdown();
    }

    @Test
    public void aTaskRunsThroughTheStartJob() throws InterruptedException {
        // 3 records, no speed limit, 1 GB of memory.
        long taskId = SyncTaskTest.startTask(SyncTaskTest.job("streamreader", 3, 0), 1);
        assertEquals("finished", SyncTaskTest.waitFor(taskId, "finished"));
    }
}
