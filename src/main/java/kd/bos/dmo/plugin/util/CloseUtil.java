/*
 * Closes any number of resources in argument order and tolerates a null array or null elements, so
 * one failing close neither stops the rest nor reaches the caller.
 */
package kd.bos.dmo.plugin.util;

/**
 * 资源关闭工具类
 */
public class CloseUtil {

    private CloseUtil() {
    }

    /**
     * 依次关闭资源，忽略 null 及关闭时的异常
     *
     * @param closeables 待关闭的资源
     */
    public static void close(AutoCloseable... closeables) {
        if (closeables == null) {
            return;
        }
        for (AutoCloseable closeable : closeables) {
            if (closeable == null) {
                continue;
            }
            // Only Exception is swallowed; an Error from close still propagates and skips the
            // remaining resources.
            try {
                closeable.close();
            } catch (Exception e) {
                // 关闭失败时忽略
            }
        }
    }
}
