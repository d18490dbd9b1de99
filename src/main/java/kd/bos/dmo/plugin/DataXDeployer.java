/*
 * Installs the bundled DataX plugin package into a deployment directory. deploy first copies
 * plugins.zip from the classpath into a temporary directory. It then unzips that copy into the
 * deploy path. Finally it runs the package's linkBosFiles.sh script once for dbcenterreader and
 * once for cloudentityreader, so the jars from the service's lib folders become visible in each
 * reader's libs directory. The steps must run in this order, because the script and the reader
 * directories only exist after unzipping. If the copy yields no path, deploy throws COPY_ZIP_ERROR
 * before touching the deploy path.
 */
package kd.bos.dmo.plugin;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import kd.bos.dmo.plugin.exception.DmoSyncDBCenterErrorCode;
import kd.bos.dmo.plugin.exception.DmoSyncDBCenterException;
import kd.bos.dmo.plugin.model.DataXDeployConfig;
import kd.bos.dmo.plugin.task.AbstractDmoTaskPlugin;
import kd.bos.dmo.plugin.util.CloseUtil;
import kd.bos.dmo.plugin.util.IOUtil;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * <p>部署datax插件</p>
 * 
 *
 */
public class DataXDeployer {
	private static Log logger = LogFactory.getLog(DataXDeployer.class);

    /**
     * cloudentityreader插件
     */
    private static final String CLOUDENTITYREADER_PLUGIN = "cloudentityreader";



    /**
	 * 部署plugins插件包
	 * @param deployConfig 插件配置
	 * @param mserviceWorkPath mservice的工作路径
	 * @throws IOException
	 */
	public static void deploy(DataXDeployConfig deployConfig, String mserviceWorkPath) throws IOException, InterruptedException {
		// A null result means the bundled zip was not on the classpath or writing the copy failed.
		// Both cases are only logged inside the copy method.
		String pkgPath = copyZipFileToTmpDir(deployConfig.getPkgTmpDir());
		logger.info("pkg path: {}", pkgPath);
		if(pkgPath != null) {
            String deployPath = deployConfig.getDeployPath();
            logger.info("deploy path: {}", deployPath);
            unzipPkg(pkgPath,deployPath);
            logger.info("unzip success");

            // 建立bos相关文件的软连接
            linkBosFilesToReaderLibs(deployPath, mserviceWorkPath, "dbcenterreader");
            linkBosFilesToReaderLibs(deployPath, mserviceWorkPath, CLOUDENTITYREADER_PLUGIN);
            logger.info("link bos files success");
        } else {
            // Raised only when no zip copy exists. Unzipping and linking have not run at this
            // point.
            throw DmoSyncDBCenterException.asDmoSyncDBCenterException(DmoSyncDBCenterErrorCode.COPY_ZIP_ERROR,"复制zip包异常");
        }
	}

	/**
	 * 解压插件压缩包
	 * @param srcPkgPath 压缩包路径
	 * @param targetDir 解压目标目录
	 * @throws IOException
	 */
	private static void unzipPkg(String srcPkgPath, String targetDir) throws IOException {
        // File.delete removes a directory only when it is empty. A populated target therefore
        // survives, and unzipped entries are written over any existing files of the same name.
        File dirFile = new File(targetDir);
        if(dirFile.exists()){
            String fileName = dirFile.getName();
            if (dirFile.delete()) {
                logger.info("delete dirFile:" + fileName);
            }
        }
        dirFile.mkdirs();
		ZipInputStream zis = null;
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(srcPkgPath);
			zis = new ZipInputStream(new BufferedInputStream(fis));
			ZipEntry entry;

			while((entry = zis.getNextEntry()) != null) {
				String fileName = entry.getName();
				// Entry names are resolved relative to targetDir. For example, entry
				// "batch-sync/a.jar" under "/deploy" becomes "/deploy/batch-sync/a.jar".
				File newFile = new File(targetDir + File.separator + fileName);

				if(entry.isDirectory()) {
					newFile.mkdirs();
				} else {
					// Parent folders are created here because a file entry may appear before, or
					// without, its directory entry.
					newFile.getParentFile().mkdirs();
					// write file content
					byte[] buffer = new byte[1024];
					int len;
                    FileOutputStream fos = null;
                    try {
                        fos = new FileOutputStream(newFile);
                        // ZipInputStream.read returns -1 at the end of the current entry. Each
                        // inner loop therefore copies exactly one entry's bytes.
                        while ((len = zis.read(buffer)) > 0) {
                            fos.write(buffer, 0, len);
                        }
                    } finally {
                        if(null != fos) {
                            fos.close();
                        }
                    }
				}
			}
		} finally {
            CloseUtil.close(zis, fis);
		}
	}

	/**
	 * 将bos插件的压缩包移动到服务的临时目录
	 *
	 * @param pkgTmpDir 压缩包临时路径
	 * @return
	 */
	private static String copyZipFileToTmpDir(String pkgTmpDir) {
		InputStream in = null;
		BufferedOutputStream outputStream = null;
		try {
			File tmpDir = new File(pkgTmpDir);
			if(!tmpDir.exists()) {
				tmpDir.mkdirs();
			}
			// The copy always lands at the same name. Any earlier copy is deleted first, so the
			// file is written fresh.
			String fileName = pkgTmpDir + File.separator + "plugins.zip";
			File zipFile = new File(fileName);
			if(zipFile.exists()) {
                if(zipFile.delete()){
                    logger.info("delete zipFile:" + fileName);
                }
			}
			in = AbstractDmoTaskPlugin.class.getResourceAsStream("/kd/bos/dmo/plugin/deploypkg/plugins.zip");
			if(null == in) {
				logger.warn("can not deploy datax plugin , datax files not found");
				return null;
			}
			// A false return is only logged. FileOutputStream creates or truncates the file either
			// way.
			if(!zipFile.createNewFile()) {
				logger.warn("can not create new file");
			}
			outputStream = new BufferedOutputStream(new FileOutputStream(zipFile));
			IOUtil.copy(in, outputStream);
			return fileName;
		} catch (IOException e) {
			// After an IOException the method falls through to return null, which makes deploy
			// throw COPY_ZIP_ERROR.
			logger.error("write datax rar deploy file error", e);
		} finally {
			CloseUtil.close(outputStream, in);
		}
		return null;
	}

	/**
	 * datax插件：建立bos及trd相关文件到插件libs目录的软连接
	 *
	 * @param deployPath 部署路径
	 * @param mserviceWorkPath mservice的工作路径
	 * @param pluginName 插件名称
	 */
	private static void linkBosFilesToReaderLibs(String deployPath, String mserviceWorkPath, String pluginName)
			throws IOException, InterruptedException {

        // bos相关jar文件
		String bosFiles = mserviceWorkPath + File.separator + "lib" +File.separator + "bos" + File.separator + "*";
		String trdFiles = mserviceWorkPath + File.separator + "lib"+ File.separator + "trd" + File.separator + "*";
        // biz目录下的bos jar文件
        String bizBosFiles = mserviceWorkPath + File.separator + "lib" + File.separator + "biz" + File.separator + "bos-*";
		String targetDir = deployPath + File.separator + "batch-sync" +File.separator+ pluginName + File.separator + "libs" + File.separator;
		// Pattern for jars already in the target libs directory, handed to the script as its
		// removal argument.
		String remove = targetDir + "bos-dmo-plugin*.jar";
		String tgz = deployPath + File.separator + "common-plugins-2.2.0.tgz";
		String tgzTarget = deployPath + File.separator;
        String shellFileName = deployPath + File.separator + "shell" + File.separator + "linkBosFiles.sh";
        File shellFile = new File(shellFileName);

        if (shellFile.exists()) {
            if (CLOUDENTITYREADER_PLUGIN.equals(pluginName)) {
                // cloudentityreader插件需要添加biz目录下的bos jar包
                bosFiles = bosFiles + " " + bizBosFiles;
            }
            // Arguments are positional. They are the bos source and target, the trd source and
            // target, the removal pattern, then the tgz archive and its extraction directory.
            Process process = new ProcessBuilder(new String[]{
                    "sh",
                    shellFileName,
                    bosFiles,
                    targetDir,
                    trdFiles,
                    targetDir,
                    remove,
                    tgz,
                    tgzTarget
            }).redirectErrorStream(true).start();

            InputStream inputStream = process.getInputStream();
            BufferedReader br = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8));
            try {
                String line;
                while ((line = br.readLine()) != null) {
                    logger.info(line);
                }
                br.close();
            } catch (IOException e) {
                CloseUtil.close(inputStream, br);
                logger.error(e.getMessage(), e);
            }
            // The wait happens after the output is fully read. The exit code is only logged, and a
            // non-zero value does not fail the deployment.
            process.waitFor();

            int exitCode = process.exitValue();
            logger.info("link bos files process exitValue: {}", exitCode);
        } else {
            // Without the script no links are made, yet deploy still finishes normally.
            logger.warn("The file {} that link bos files is not exists", shellFileName);
        }
    }
}
