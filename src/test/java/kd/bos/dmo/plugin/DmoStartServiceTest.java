/*
 * Checks startup through DmoStartService. It covers deploying the bundled plugin package into the
 * directory named by plugin.deploy.dir, merging a custom plugin zip written by the test both at
 * start and in shell mode, the case where the package resource is missing, and the DataX home
 * suffix. Two tests load classes through new URLClassLoaders whose parent is the system loader's
 * parent, so the static state set up by earlier tests is not shared and resources can be hidden.
 */
package kd.bos.dmo.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import kd.bos.dmo.plugin.constant.Constant;
import kd.bos.dmo.plugin.exception.DmoSyncDBCenterErrorCode;
import kd.bos.dmo.plugin.task.DmoSyncStartTaskPlugin;

import org.junit.Test;

/**
 * 启动：部署 DataX 插件包，合并自定义插件，启动任务队列
 */
public class DmoStartServiceTest {

    /**
     * Read once, when the class loads, from the plugin.deploy.dir system property.
     */
    private static final File DEPLOY = new File(System.getProperty("plugin.deploy.dir"));

    @Test
    public void startDeploysThePackageAndMergesCustomPluginsByJava() throws IOException {
        // The custom zip must exist before start, so that start can find it and merge it.
        writeCustomPlugins("javareader");
        Requests.start();
        assertTrue(DmoInitializeHelper.isInitializationFinished());
        for (String shell : new String[]{"linkBosFiles", "copyPlugins", "getCpuAndMem", "stopTask"}) {
            assertTrue(shell, new File(DEPLOY, "shell/" + shell + ".sh").isFile());
        }
        File libs = new File(DEPLOY, "batch-sync/dbcenterreader/libs");
        // The reader's libs get the gson jar but not bos-dmo-plugin.jar.
        assertTrue(new File(libs, "gson-2.13.2.jar").exists());
        assertFalse(new File(libs, "bos-dmo-plugin.jar").exists());
        assertTrue(new File(DEPLOY, "batch-sync/cloudentityreader/libs").isDirectory());
        assertMerged("javareader");
    }

    @Test
    public void shellModeMergesCustomPlugins() throws IOException {
        // Here start runs before the zip exists; the merge is then triggered on its own by
        // uploadPluginFromCus in shell mode.
        Requests.start();
        writeCustomPlugins("shellreader");
        System.setProperty(Constant.OPER_MODE_KEY, Constant.OPER_MODE_BY_SHELL);
        try {
            DmoUploadDataxPlugin.uploadPluginFromCus(Constant.DEPLOY_DIR);
        } finally {
            // The mode property is cleared in finally so later tests run in the default mode even
            // if the upload throws.
            System.clearProperty(Constant.OPER_MODE_KEY);
        }
        assertMerged("shellreader");
    }

    @Test
    public void startWithoutDeployPackageIsNotInitialisedAndRefusesTasks() throws Exception {
        List<URL> jars = new ArrayList<>();
        for (String dir : new String[]{"target/mservice/lib/bos", "target/mservice/lib/trd"}) {
            for (File jar : new File(dir).listFiles()) {
                jars.add(jar.toURI().toURL());
            }
        }
        // The parent skips the test classpath, so these classes are loaded fresh from the listed
        // jars with a static state of their own. Answering null for deploypkg/plugins.zip makes
        // the package look absent.
        ClassLoader withoutPackage = new URLClassLoader(jars.toArray(new URL[0]), ClassLoader.getSystemClassLoader().getParent()) {
            @Override
            public URL getResource(String name) {
                return name.endsWith("deploypkg/plugins.zip") ? null : super.getResource(name);
            }
        };
        // Reflection is needed because a class from this loader is not the class the test was
        // compiled against.
        Class<?> service = withoutPackage.loadClass(DmoStartService.class.getName());
        service.getMethod("start").invoke(service.newInstance());
        Class<?> helper = withoutPackage.loadClass(DmoInitializeHelper.class.getName());
        assertFalse((Boolean) helper.getMethod("isInitializationFinished").invoke(null));
        // 初始化未完成时拒绝启动任务
        Class<?> plugin = withoutPackage.loadClass(DmoSyncStartTaskPlugin.class.getName());
        // An empty parameter map is enough, since initialization did not finish; the start-task
        // plugin must refuse with APP_NOT_INIT.
        Object result = plugin.getMethod("doCustomService", Map.class).invoke(plugin.newInstance(), new HashMap<>());
        assertEquals(DmoSyncDBCenterErrorCode.APP_NOT_INIT.getCodeStr(), result.getClass().getMethod("getErrorCode").invoke(result));
    }

    @Test
    public void aConfiguredDataxVersionSuffixIsUsed() throws Exception {
        System.setProperty(Constant.DATAX_VERSION_KEY, "-9.9");
        try {
            // A fresh loader sets up Constant again after the version property is set, so
            // DATAX_HOME reflects the "-9.9" suffix.
            ClassLoader fresh = new URLClassLoader(new URL[]{new File("target/mservice/lib/bos/bos-dmo-plugin.jar").toURI().toURL(),
                    new File("target/mservice/lib/bos/bos-dmo-plugin-host.jar").toURI().toURL()}, ClassLoader.getSystemClassLoader().getParent());
            Object home = fresh.loadClass(Constant.class.getName()).getField("DATAX_HOME").get(null);
            assertEquals(System.getProperty(Constant.DATAX_HOME_KEY) + "-9.9", home);
        } finally {
            System.clearProperty(Constant.DATAX_VERSION_KEY);
        }
    }

    /**
     * Writes a zip named DATAX_PLUGIN_NAME into the directory from DATAX_PLUGIN_DIR_KEY, with one
     * entry under batch-sync/<reader>/ and one under share/.
     */
    private static void writeCustomPlugins(String reader) throws IOException {
        File dir = new File(System.getProperty(Constant.DATAX_PLUGIN_DIR_KEY));
        dir.mkdirs();
        // Try-with-resources closes the zip, which writes its central directory; without that the
        // archive could not be read.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(dir, Constant.DATAX_PLUGIN_NAME)))) {
            zip.putNextEntry(new ZipEntry("batch-sync/" + reader + "/plugin.json"));
            zip.write("{}".getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new ZipEntry("share/" + reader + ".txt"));
            zip.write(reader.getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void assertMerged(String reader) {
        assertTrue(new File(DEPLOY, "batch-sync/" + reader + "/plugin.json").isFile());
        assertTrue(new File(DEPLOY, "share/" + reader + ".txt").isFile());
        // After a merge the cus-plugins directory must be gone from the deploy directory.
        assertFalse(new File(DEPLOY, "cus-plugins").exists());
    }
}
