/*
 * Performs one-time startup for this module and undoes it on stop. initializeOnStart picks cache
 * and lock implementations from system properties and deploys the DataX package under a work path
 * derived from this class's jar location. It then copies custom plugins into the deploy path and
 * schedules the start and stop task managers on two single-thread schedulers. The volatile
 * isStarted flag, checked both before and inside a class-level lock, keeps repeat calls from
 * redoing the work. shutdownOnStop stops the schedulers, replaces them with fresh ones and clears
 * the flag, so a later start runs everything again.
 */
package kd.bos.dmo.plugin;

import com.kingdee.bos.qing.common.lock.LockFactory;
import com.kingdee.bos.qing.common.lock.impl.ReentrantJvmLockFactory;

import java.io.File;
import java.net.URISyntaxException;
import java.net.URL;
import java.security.CodeSource;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import kd.bos.dmo.plugin.constant.Constant;
import kd.bos.dmo.plugin.lock.ZKLockFactory;
import kd.bos.dmo.plugin.model.DataXDeployConfig;
import kd.bos.dmo.plugin.strategy.CustomStrategyRegistrar;
import kd.bos.dmo.plugin.strategy.impl.JVMCacheFactoryStrategyImpl;
import kd.bos.dmo.plugin.strategy.impl.RedisCacheFactoryStrategyImpl;
import kd.bos.dmo.plugin.task.manager.StartTaskManager;
import kd.bos.dmo.plugin.task.manager.StopTaskManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.threads.ThreadPools;

public class DmoInitializeHelper {
    /**
     * volatile so the unsynchronized first check sees the value written inside the lock.
     */
    private static volatile boolean isStarted = false;
    private static Log logger = LogFactory.getLog(DmoInitializeHelper.class);
    // start task ttl time
    private static long startTTLIntervalMillis = TimeUnit.SECONDS.toMillis(3);
    // stop task ttl time
    private static long stopTTLIntervalMillis = TimeUnit.SECONDS.toMillis(10);
    /**
     * Not final because shutdownOnStop swaps in new instances; a shut-down executor would reject
     * new schedules.
     */
    static ScheduledExecutorService startTaskScheduler = Executors.newSingleThreadScheduledExecutor();
    static ScheduledExecutorService stopTaskScheduler = Executors.newSingleThreadScheduledExecutor();

    public static boolean isInitializationFinished() {
        return isStarted;
    }

    public static void initializeOnStart() {
        if (isStarted) {
            return;
        }
        synchronized (DmoInitializeHelper.class) {
            try {
                if (isStarted) {
                    return;
                }
                // 默认走redis
                if ("jvm".equalsIgnoreCase(System.getProperty("dmo.cache.strategy"))) {
                    CustomStrategyRegistrar.register(new JVMCacheFactoryStrategyImpl());
                } else {
                    CustomStrategyRegistrar.register(new RedisCacheFactoryStrategyImpl());
                }
                // Likewise, only jvm selects the in-JVM reentrant lock; anything else uses
                // ZKLockFactory.
                if ("jvm".equalsIgnoreCase(System.getProperty("dmo.lock.factory"))) {
                    LockFactory.setImpl(new ReentrantJvmLockFactory());
                } else {
                    LockFactory.setImpl(new ZKLockFactory());
                }
                String mserviceWorkPath = getMServiceWorkPath();
                logger.info("mservice work path: {}", mserviceWorkPath);
                DataXDeployConfig deployConfig = new DataXDeployConfig();
                // With no work path, deployConfig keeps whatever values its constructor set.
                if (null != mserviceWorkPath) {
                    deployConfig.setPkgTmpDir(mserviceWorkPath + File.separator + "temp");
                    deployConfig.setDeployPath(Constant.DEPLOY_DIR);
                }
                // 初始化时解压包
                DataXDeployer.deploy(deployConfig, mserviceWorkPath);
                // 上传自定义插件
                DmoUploadDataxPlugin.uploadPluginFromCus(deployConfig.getDeployPath());
                // 启动定时任务
                startTaskScheduler.scheduleAtFixedRate(() -> ThreadPools.executeOnce("dmo-start-task", StartTaskManager.getSingleton()), startTTLIntervalMillis, startTTLIntervalMillis, TimeUnit.MILLISECONDS);
                stopTaskScheduler.scheduleAtFixedRate(() -> ThreadPools.executeOnce("dmo-stop-task", StopTaskManager.getSingleton()), stopTTLIntervalMillis, stopTTLIntervalMillis, TimeUnit.MILLISECONDS);
                // Set last, so a failure in any earlier step leaves the flag false and the next
                // call retries.
                isStarted = true;
            } catch (Throwable e) {
                // Throwable is caught, so even errors are logged here rather than reaching the
                // caller.
                logger.error(e.getMessage(), e);
                isStarted = false;
            }
            logger.info("isStarted is {}", isStarted);
        }
    }

    /**
     * 服务停止时关闭定时任务，再次启动时重新初始化
     */
    public static synchronized void shutdownOnStop() {
        // shutdownNow interrupts a running tick and drops pending ones.
        startTaskScheduler.shutdownNow();
        stopTaskScheduler.shutdownNow();
        startTaskScheduler = Executors.newSingleThreadScheduledExecutor();
        stopTaskScheduler = Executors.newSingleThreadScheduledExecutor();
        isStarted = false;
    }

    /**
     * 获取mservice的工作目录
     */
    private static String getMServiceWorkPath() {
        // Walks three parents up from the jar file. For /a/b/c/lib/x.jar this goes through
        // /a/b/c/lib and /a/b/c and returns /a/b. A shallower path makes getParentFile return
        // null, and the resulting NullPointerException is not caught here.
        CodeSource codeSource = DmoInitializeHelper.class.getProtectionDomain()
                .getCodeSource();
        if (null != codeSource) {
            URL myJarLocation;
            try {
                myJarLocation = codeSource.getLocation();
                File myJarPath = new File(myJarLocation.toURI()
                        .getSchemeSpecificPart());

                return myJarPath.getParentFile()
                        .getParentFile()
                        .getParentFile()
                        .getAbsolutePath();
            } catch (URISyntaxException e) {
                logger.error("", e);
                return null;
            }
        }
        // null when the protection domain has no code source.
        return null;
    }

}
