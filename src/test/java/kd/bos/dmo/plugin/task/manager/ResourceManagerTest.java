/*
 * Checks ResourceManager's accounting with 4096 MB of memory and 2 cores set before the singleton
 * is taken. The checks trace the limits: 4096 MB and 10 threads fit, one more of either does not.
 * After using 1024 MB and 5 threads, only 3072 MB and 5 threads are left. A refused use reserves
 * nothing, and releasing restores the full amount.
 */
package kd.bos.dmo.plugin.task.manager;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * 资源记账：线程按 5 个折合 1 核，内存按 MB
 */
public class ResourceManagerTest {

    @BeforeClass
    public static void freeResources() {
        System.setProperty("dmo.memory.free", "4096");
        System.setProperty("dmo.cpu.core", "2");
    }

    @Test
    public void usesAndReleasesMemoryAndThreads() {
        ResourceManager manager = ResourceManager.getSingleton();
        assertTrue(manager.hasEnoughResource(4096, 10));
        assertFalse(manager.hasEnoughResource(4097, 1));
        // 2 cores allow 10 threads, so 11 is refused.
        assertFalse(manager.hasEnoughResource(1, 11));

        assertTrue(manager.useResource(1024, 5));
        assertFalse(manager.hasEnoughResource(3073, 1));
        assertFalse(manager.hasEnoughResource(1, 6));
        // 6 threads exceed the 5 left, so this use is refused; the next check shows it reserved
        // nothing.
        assertFalse(manager.useResource(1024, 6));
        assertTrue(manager.hasEnoughResource(3072, 5));

        manager.releaseResource(1024, 5);
        assertTrue(manager.hasEnoughResource(4096, 10));
        manager.useResource(4096, 10);
        // Without arguments, everything in use is released, as the full 4096 MB and 10 threads are
        // free again.
        manager.releaseResource();
        assertTrue(manager.hasEnoughResource(4096, 10));
    }
}
