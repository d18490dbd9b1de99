package kd.bos.dmo.plugin.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * IO 工具类
 */
public class IOUtil {

    private static final int BUFFER_SIZE = 8192;

    private IOUtil() {
    }

    /**
     * 将输入流的内容全部写入输出流，不关闭两个流
     *
     * @param in  输入流
     * @param out 输出流
     * @throws IOException 读写异常
     */
    public static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[BUFFER_SIZE];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        out.flush();
    }
}
