package com.kingdee.bos.qing.util;

import java.io.Closeable;
import java.io.IOException;

/** Stand-in for Qing's CloseUtil: closes each non-null resource, logging (not throwing) failures. */
public final class CloseUtil {
    private CloseUtil() {
    }

    public static void close(Closeable... closeables) {
        if (closeables == null) {
            return;
        }
        for (Closeable closeable : closeables) {
            if (closeable == null) {
                continue;
            }
            try {
                closeable.close();
            } catch (IOException e) {
                LogUtil.warn("close failed: " + e.getMessage());
            }
        }
    }
}
