/*
 * Writes files to disk. writeJson serializes any object as pretty-printed JSON to a path, and
 * writeFile copies a UTF-8 text stream to a path line by line. Each method logs an IOException and
 * rethrows it as a DmoSyncDBCenterException with its own error code.
 */
package kd.bos.dmo.plugin.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import kd.bos.dmo.plugin.exception.DmoSyncDBCenterErrorCode;
import kd.bos.dmo.plugin.exception.DmoSyncDBCenterException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * @Description 文件辅助工具类
 **/
public class DmoFileReadWriteUtil {

    private static Log logger = LogFactory.getLog(DmoFileReadWriteUtil.class);

    private DmoFileReadWriteUtil() {
    }

    /**
     * 写入 JSON 文件
     */
    public static void writeJson(String jsonPath, Object content) {
        Gson gson = new GsonBuilder().setPrettyPrinting().create();

        Writer writer = null;
        try {
            // FileWriter creates or truncates the file and encodes with the platform default
            // charset, not a fixed UTF-8.
            writer = new FileWriter(jsonPath);
            gson.toJson(content, writer);
            writer.flush();
            writer.close();
        } catch (IOException e) {
            logger.error(e.getMessage(), e);
            throw DmoSyncDBCenterException.asDmoSyncDBCenterException(DmoSyncDBCenterErrorCode.WRITE_JOB_JSON_ERROR, "写入JOB JSON文件异常", e);
        } finally {
            CloseUtil.close(writer);
        }
    }

    /**
     * 将 inputStream 写入到文件中
     */
    public static void writeFile(String filePath, InputStream inputStream) {
        // The input is decoded as UTF-8, so bytes in another encoding are not copied unchanged.
        BufferedReader br = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8));
        BufferedWriter bw = null;
        String line = null;
        try {
            Path path = Paths.get(filePath);
            logger.info("path is {}", path);
            // newBufferedWriter with no options creates the file or truncates an existing one, and
            // encodes as UTF-8.
            bw = Files.newBufferedWriter(path, StandardCharsets.UTF_8);
            while ((line = br.readLine()) != null) {
                bw.write(line);
                // Lines are rewritten with the platform line separator, so LF or CRLF endings
                // become that separator, and a final newline is added even when the input ended
                // without one.
                bw.newLine();
            }
            // Closing the reader also closes the caller's inputStream on the success path.
            br.close();
            bw.flush();
            bw.close();
        } catch (IOException e) {
            CloseUtil.close(inputStream, bw);
            logger.error(e.getMessage(), e);
            throw DmoSyncDBCenterException.asDmoSyncDBCenterException(DmoSyncDBCenterErrorCode.WRITE_LOG_FILE_ERROR, "写入文件异常", e);
        }
    }
}
