/*
 * Checks that a Memory built from a size and a unit string reports the size in whole megabytes or
 * gigabytes, and that an unrecognised unit string is refused with an IllegalArgumentException.
 */
package kd.bos.dmo.plugin.task.model;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * 任务内存换算：StartTaskHandler 用 MB 数设置 -Xmx，ResourceManager 用它记账
 */
public class MemoryTest {

    @Test
    public void convertsEachUnitToMegabytes() {
        assertEquals(2048, new Memory(2, "GB", true).getMemoryWithMB());
        assertEquals(512, new Memory(512, "MB", true).getMemoryWithMB());
        // These asserts expect a factor of 1024 between units: 2048 KB gives 2 MB, and 2048 MB
        // gives 2 GB.
        assertEquals(2, new Memory(2048, "KB", true).getMemoryWithMB());
        assertEquals(2, new Memory(2048, "MB", true).getMemoryWithGB());
    }

    @Test(expected = IllegalArgumentException.class)
    public void rejectsAnUnknownUnit() {
        new Memory(1, "XB", true);
    }
}
