/*
 * Describes a task's memory setting as a size plus a data unit, and converts it to megabytes or
 * gigabytes through DataSize.
 */
package kd.bos.dmo.plugin.task.model;

/**
 * @Description 任务内存设置
 **/
public class Memory {

    private long size;

    private DataUnit unit;

    /**
     * This flag is only stored; neither conversion method reads it.
     */
    private boolean setMemory;

    public Memory(long size, String unit, boolean setMemory) {
        this.size = size;
        // The unit text is parsed here with DataUnit.fromSuffix, while setUnit takes an already
        // parsed DataUnit.
        this.unit = DataUnit.fromSuffix(unit);
        this.setMemory = setMemory;
    }

    public long getMemoryWithMB(){
        return DataSize.of(size,unit).toMegabytes();
    }

    public long getMemoryWithGB(){
        return DataSize.of(size,unit).toGigabytes();
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public DataUnit getUnit() {
        return unit;
    }

    public void setUnit(DataUnit unit) {
        this.unit = unit;
    }

    public boolean isSetMemory() {
        return setMemory;
    }

    public void setSetMemory(boolean setMemory) {
        this.setMemory = setMemory;
    }
}
