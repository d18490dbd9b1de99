package kd.bos.dmo.plugin.task.model;

/**
 * @Description 数据大小，以字节保存，按 1024 进制换算
 **/
public final class DataSize {

    private final long bytes;

    private DataSize(long bytes) {
        this.bytes = bytes;
    }

    /**
     * 构建数据大小
     *
     * @param amount 数量
     * @param unit   单位
     * @return 数据大小
     * @throws ArithmeticException 换算成字节时溢出
     */
    public static DataSize of(long amount, DataUnit unit) {
        if (unit == null) {
            throw new IllegalArgumentException("Unit must not be null");
        }
        return new DataSize(Math.multiplyExact(amount, unit.getBytes()));
    }

    /**
     * 换算为兆字节，不足 1MB 的部分舍去
     */
    public long toMegabytes() {
        return bytes / DataUnit.MEGABYTES.getBytes();
    }

    /**
     * 换算为吉字节，不足 1GB 的部分舍去
     */
    public long toGigabytes() {
        return bytes / DataUnit.GIGABYTES.getBytes();
    }
}
