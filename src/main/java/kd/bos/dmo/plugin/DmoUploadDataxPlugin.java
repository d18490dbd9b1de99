/*
 * Installs custom DataX plugins from an archive into the deploy path at startup.
 * uploadPluginFromCus builds the archive path from the plugin directory and name system properties
 * and picks a mode from the oper-mode property. The Java mode unzips the archive into a
 * cus-plugins folder, copies its share and batch-sync subfolders into the deploy path, then
 * deletes the folder. The other mode runs copyPlugins.sh from the deploy path's shell folder,
 * passing the archive path as its argument. I/O and interrupt errors are logged rather than
 * thrown.
 */
package kd.bos.dmo.plugin;

import com.kingdee.bos.qing.util.FileUtil;
import com.kingdee.bos.qing.util.LogUtil;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.SequenceInputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import kd.bos.dmo.plugin.constant.Constant;
import kd.bos.dmo.plugin.util.CloseUtil;

import org.apache.commons.io.FileUtils;

/**
 * 刷新 datax 的插件信息
 */
public class DmoUploadDataxPlugin {

    /**
     * 加载扩展插件，datax 本身包含的插件不需要重新刷新
     */
    public static void uploadPluginFromCus(String deployPath) {
        // With the property unset the Java mode is used; any value other than OPER_MODE_BY_JAVA
        // goes to the shell branch.
        String operMode = System.getProperty(Constant.OPER_MODE_KEY, Constant.OPER_MODE_BY_JAVA);
        String dataxPluginDir = System.getProperty(Constant.DATAX_PLUGIN_DIR_KEY, Constant.DATAX_PLUGIN_DIR);
        if (Constant.OPER_MODE_BY_JAVA.equals(operMode)) {
            String dataPluginName = System.getProperty(Constant.DATAX_PLUGIN_NAME_KEY, Constant.DATAX_PLUGIN_NAME);
            String dataxPluginsFullPath = dataxPluginDir + File.separator + dataPluginName;
            operByJava(deployPath, dataxPluginsFullPath);
        } else {
            String dataPluginName = System.getProperty(Constant.DATAX_PLUGIN_NAME_KEY, Constant.DATAX_PLUGIN_NAME);
            String dataxPluginsFullPath = dataxPluginDir + File.separator + dataPluginName;
            operByShell(deployPath, dataxPluginsFullPath);
        }
    }

    private static void operByShell(String deployPath, String dataxPluginsFullPath) {
        // When the script is absent, nothing is done and nothing is logged.
        String shellFileName = deployPath + File.separator + "shell" + File.separator + "copyPlugins.sh";
        File shellFile = new File(shellFileName);

        if (shellFile.exists()) {
            try {
                // Passing an argument array makes each path a single argument, with no shell word
                // splitting.
                Process process = Runtime.getRuntime().exec(new String[]{"sh", shellFileName, dataxPluginsFullPath});
                LogUtil.info("shellFileName :" + shellFileName);
                InputStream inputStream = process.getInputStream();
                InputStream errorStream = process.getErrorStream();
                // The combined stream yields all of stdout until it ends, then stderr; both are
                // logged line by line.
                SequenceInputStream stream = new SequenceInputStream(inputStream, errorStream);
                BufferedReader br = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8));
                try {
                    String line;
                    while ((line = br.readLine()) != null) {
                        LogUtil.info(line);
                    }
                    br.close();
                } catch (IOException e) {
                    // On a read failure the streams are closed and the error logged, but the
                    // process is still awaited.
                    CloseUtil.close(inputStream, br);
                    LogUtil.error(e.getMessage(), e);
                }
                // Output is drained before waiting, which keeps the child from blocking on a full
                // pipe buffer.
                process.waitFor();
                int exitCode = process.exitValue();
                // The exit code is only logged; a nonzero value does not change the flow.
                LogUtil.info("datax plugins exe shell: " + exitCode);
            } catch (IOException e) {
                LogUtil.error("datax plugins exe shell error", e);
            } catch (InterruptedException e) {
                LogUtil.error("datax plugins exe shell error", e);
            }

        }
    }

    private static void operByJava(String deployPath, String dataxPluginsFullPath) {
        // 判断插件压缩包是否存在
        File pluginsZipFile = new File(dataxPluginsFullPath);
        // No archive means no change to the deploy path.
        if (!pluginsZipFile.exists()) {
            return;
        }
        // cus-plugins under the deploy path is a staging area that is removed at the end.
        unzipPlugins(dataxPluginsFullPath, deployPath + File.separator + "cus-plugins");
        // 将 share 目录下的内容移动到 deployPath/share 目录下
        move(deployPath + File.separator + "cus-plugins" + File.separator + "share", deployPath + File.separator + "share");
        // 将 batch-sync 目录下的内容移动到 deployPath/batch-sync 目录下
        move(deployPath + File.separator + "cus-plugins" + File.separator + "batch-sync", deployPath + File.separator + "batch-sync");
        // 删除 cus-plugins
        File sourceFile = new File(deployPath + File.separator + "cus-plugins");
        if (sourceFile.exists()) {
            try {
                FileUtils.deleteDirectory(sourceFile);
            } catch (IOException e) {
                LogUtil.error("delete file error", e);
            }
        }
    }

    /**
     * Copies rather than moves: each child of source goes into target, with directories copied
     * recursively under their own name. The source is left for the caller to delete.
     */
    private static void move(String source, String target) {
        File sourceFile = new File(source);
        File targetFile = new File(target);
        // 判断source 是否存在
        if (!sourceFile.exists()) {
            return;
        }
        // 获取子目录及文件
        File[] files = sourceFile.listFiles();
        // A failure on one child is logged and the loop continues with the rest.
        for (File file : files) {
            try {
                if (file.isDirectory()) {
                    FileUtils.copyDirectoryToDirectory(file, targetFile);
                } else {
                    FileUtils.copyFileToDirectory(file, targetFile);
                }
            } catch (IOException e) {
                LogUtil.error("move file:" + file.getName() + " error", e);
            }
        }
    }


    /**
     * 解压文件
     */
    private static boolean unzipPlugins(String pluginsZipFile, String target) {
        // Walks the entries in order. Directory entries create folders; file entries create their
        // parent folders and stream their content in 1024-byte chunks. Returns false on
        // IOException, and the streams are closed in finally either way.
        ZipInputStream zis = null;
        ZipEntry entry;
        FileInputStream fis = null;

        try {
            fis = FileUtil.newFileInputStream(pluginsZipFile);
            zis = new ZipInputStream(new BufferedInputStream(fis));
            entry = zis.getNextEntry();

            while (entry != null) {
                String fileName = entry.getName();
                // The entry name is appended to target, so an entry such as share/x.jar lands
                // under target/share.
                File newFile = FileUtil.newFile(target + File.separator + fileName);

                if (entry.isDirectory()) {
                    newFile.mkdirs();
                } else {
                    newFile.getParentFile().mkdirs();
                    byte[] buffer = new byte[1024];
                    int len;
                    FileOutputStream fos = null;
                    try {
                        fos = new FileOutputStream(newFile);
                        // zis.read returns only the current entry's bytes and hits end of data at
                        // the entry boundary.
                        while ((len = zis.read(buffer)) > 0) {
                            fos.write(buffer, 0, len);
                        }
                    } finally {
                        if (null != fos) {
                            fos.close();
                        }
                    }
                }

                entry = zis.getNextEntry();
            }
        } catch (IOException e) {
            LogUtil.error("unzip datax plugins zip file error", e);
            return false;
        } finally {
            com.kingdee.bos.qing.util.CloseUtil.close(zis, fis);
        }

        return true;
    }
}
