package com.kingdee.bos.qing.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

/** Stand-in for Qing's FileUtil: files by path. */
public final class FileUtil {
    private FileUtil() {
    }

    public static FileInputStream newFileInputStream(String path) throws FileNotFoundException {
        return new FileInputStream(path);
    }

    public static File newFile(String path) {
        return new File(path);
    }
}
