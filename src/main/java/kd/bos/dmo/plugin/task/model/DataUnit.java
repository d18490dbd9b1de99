/*
 * Lists data-size units in binary multiples, each holding its suffix and byte count, e.g.
 * GIGABYTES is 1024 * 1024 * 1024 = 1073741824 bytes. fromSuffix parses a suffix back into a unit.
 */
package kd.bos.dmo.plugin.task.model;

/**
 * @Description 数据大小单位，按 1024 进制换算
 **/
public enum DataUnit {

    /**
     * 字节
     */
    BYTES("B", 1L),

    /**
     * 千字节
     */
    KILOBYTES("KB", 1024L),

    /**
     * 兆字节
     */
    MEGABYTES("MB", 1024L * 1024L),

    /**
     * 吉字节
     */
    GIGABYTES("GB", 1024L * 1024L * 1024L),

    /**
     * 太字节
     */
    TERABYTES("TB", 1024L * 1024L * 1024L * 1024L);

    private final String suffix;

    /**
     * 一个单位对应的字节数
     */
    private final long bytes;

    DataUnit(String suffix, long bytes) {
        this.suffix = suffix;
        this.bytes = bytes;
    }

    /**
     * Package-private, so only code in this package converts units to bytes.
     */
    long getBytes() {
        return bytes;
    }

    /**
     * 根据后缀获取单位，忽略大小写
     *
     * @param suffix 后缀，如 B、KB、MB、GB、TB
     * @return 单位
     * @throws IllegalArgumentException 未知的后缀
     */
    public static DataUnit fromSuffix(String suffix) {
        // Matches case-insensitively, so "mb" and "Mb" both give MEGABYTES; a null suffix matches
        // nothing and ends in the exception.
        for (DataUnit candidate : values()) {
            if (candidate.suffix.equalsIgnoreCase(suffix)) {
                return candidate;
            }
        }
        throw new IllegalArgumentException("Unknown data unit suffix '" + suffix + "'");
    }
}
