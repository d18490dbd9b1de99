/*
 * Turns a DataX sync request into a tracked external process. addTask writes the job JSON, inserts
 * a row in the loading state inside a transaction, and queues a JobCacheModel under
 * Constant.JOB_LIST_CACHE_KEY. doStartTask reserves memory and threads from ResourceManager,
 * launches DataX with a Python or Java command line, marks the row running, and hands the process
 * to a DaemonTask on a pool thread. DaemonTask copies the process output to the log file, maps the
 * exit code to a job status, releases the reservation and closes the row. File names and process
 * arguments come from the current RequestContext, so callers must run under the task's context.
 */
package kd.bos.dmo.plugin.task.handler;

import java.io.File;
import java.io.InputStream;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import kd.bos.context.RequestContext;
import kd.bos.db.DB;
import kd.bos.db.tx.TX;
import kd.bos.dmo.plugin.cache.IDmoCacheService;
import kd.bos.dmo.plugin.constant.Constant;
import kd.bos.dmo.plugin.exception.DmoSyncDBCenterErrorCode;
import kd.bos.dmo.plugin.exception.DmoSyncDBCenterException;
import kd.bos.dmo.plugin.task.dao.JobRunInfoDao;
import kd.bos.dmo.plugin.task.manager.ResourceManager;
import kd.bos.dmo.plugin.task.model.JobCacheModel;
import kd.bos.dmo.plugin.task.model.JobRunInfoPO;
import kd.bos.dmo.plugin.task.model.JobStatusEnum;
import kd.bos.dmo.plugin.task.model.Memory;
import kd.bos.dmo.plugin.util.DmoCacheUtil;
import kd.bos.dmo.plugin.util.DmoFileReadWriteUtil;
import kd.bos.dmo.plugin.util.MachineInfoUtil;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.threads.ThreadPools;
import kd.bos.util.StringUtils;

/**
 * 任务处理
 */
public class StartTaskHandler {

    private static Log logger = LogFactory.getLog(StartTaskHandler.class);
    /**
     * Shared source of the -jobid value passed to DataX. The value can be any int, including
     * negative, and is unrelated to the database task id.
     */
    private static final Random RANDOM = new Random();

    /**
     * Created on first use; every use in this class goes through getJobRunInfoDao.
     */
    private JobRunInfoDao jobRunInfoDao;
    private IDmoCacheService dmoCacheImpl;

    private JobRunInfoDao getJobRunInfoDao() {
        if (jobRunInfoDao == null) {
            jobRunInfoDao = new JobRunInfoDao();
        }
        return jobRunInfoDao;
    }

    private IDmoCacheService getDmoCacheImpl() {
        if (dmoCacheImpl == null) {
            dmoCacheImpl = DmoCacheUtil.getDmoCacheImpl();
        }
        return dmoCacheImpl;
    }


    /**
     * 添加任务
     */
    public long addTask(Map<String, Object> params) {
        // params must hold taskSource and memory as maps and threads as an Integer. The memory map
        // needs size, unit and setMemory. A missing or wrongly typed entry fails here with a cast
        // or unboxing exception, before anything is written.
        Map taskSource = (Map) params.get("taskSource");
        int threads = (int) params.get("threads");
        Map memoryMap = (Map) params.get("memory");
        Memory memory = new Memory(((int) memoryMap.get("size")), (String) memoryMap.get("unit"), (Boolean) memoryMap.get("setMemory"));
        // The id is taken from the database first because it names both the JSON and log files and
        // becomes the row's FID.
        Long taskId = DB.genLongId("T_DMO_JOB_INFO");

        // 创建文件路径
        File dirFile = new File(Constant.DATA_PATH);
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }

        // 创建模板文件和日志返回路径
        String jsonPath = getJsonPath(taskId);
        String logPath = getLogPath(taskId);

        // .json模板文件
        DmoFileReadWriteUtil.writeJson(jsonPath, taskSource);

        JobRunInfoPO jobRunInfoPO = new JobRunInfoPO();
        jobRunInfoPO.setJobId(taskId);
        // The row starts as loading with no host address; doStartTask later sets it to running and
        // fills in the host.
        jobRunInfoPO.setStatus(JobStatusEnum.loading.getJobStatus());
        jobRunInfoPO.setStartDate(new Date());
        jobRunInfoPO.setJobJsonPath(jsonPath);
        jobRunInfoPO.setLogPath(logPath);
        try {
            // On failure the transaction is marked for rollback and the error is rethrown as a
            // DmoSyncDBCenterException, so no cache entry is queued for a row that was not stored.
            // TX.end in the finally closes the transaction on both paths.
            TX.beginRequired();
            getJobRunInfoDao().insertJob(jobRunInfoPO);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            TX.markRollback();
            throw DmoSyncDBCenterException.asDmoSyncDBCenterException(DmoSyncDBCenterErrorCode.DATABASE_OPERATION_EXCEPTION, e);
        } finally {
            TX.end();
        }
        // 创建队列任务
        JobCacheModel jobCacheModel = new JobCacheModel();
        jobCacheModel.setTaskId(taskId);
        jobCacheModel.setJsonPath(jsonPath);
        jobCacheModel.setMemory(memory);
        jobCacheModel.setThread(threads);
        // The caller's context is stored with the queued model; the file paths and process
        // arguments built later for this task depend on its account id.
        jobCacheModel.setContext(RequestContext.get());
        getDmoCacheImpl().addCacheableList(Constant.JOB_LIST_CACHE_KEY, Collections.singletonList(jobCacheModel));
        return taskId;
    }

    /**
     * 构建java命令
     */
    private String buildJavaCommand(long taskId, Memory memory) {
        // Log level comes from the plugin.datax.log.level property and defaults to info when the
        // property is absent or empty.
        String logLevel = System.getProperty("plugin.datax.log.level");
        if(StringUtils.isEmpty(logLevel)){
            logLevel="info";
        }
        String env = String.format("-Dloglevel=%s -Dfile.encoding=UTF-8 -Dlogback.statusListenerClass=ch.qos.logback.core.status.NopStatusListener " +
                "-Djava.security.egd=file:///dev/urandom -Ddatax.home=%s -Dlogback.configurationFile=%s%sconf%slogback.xml -classpath %s%slib%s*",
                logLevel,Constant.DATAX_HOME,Constant.DATAX_HOME,File.separator,
                File.separator,Constant.DATAX_HOME,File.separator,File.separator,
                Constant.DATAX_HOME,File.separator,File.separator);

        String customEnv = getCustomParams(taskId);
        // Custom parameters go first and end with a space, which keeps the last of them separate
        // from -Dloglevel after joining.
        env = customEnv + env;
        String jsonPath = getJsonPath(taskId);
        String jvm = getJVMParam(memory);

        // DataX启动参数
        String dataxParam = String.format(Locale.ROOT,
                "-mode standalone -jobid %s -job %s", RANDOM.nextInt(), jsonPath);

        String javaHome = System.getenv("JAVA_HOME");
        if (javaHome == null || javaHome.isEmpty()) {
            javaHome = "/jdk";
        }
        String javaApp = javaHome + File.separator + "bin" + File.separator + "java";

        logger.info("java application dir {}", javaApp);

        // Constant.JAVA_COMMAND receives, in order, the java binary, JVM options, system
        // properties and DataX arguments.
        String command = String.format(Locale.ROOT, Constant.JAVA_COMMAND, javaApp, jvm, env, dataxParam);

        logger.info("DataX Job [{}] Java command: {}", taskId, command);
        return command;
    }


    /**
     * 获取jvm
     */
    private String getJVMParam(Memory memory) {
        // Both heap bounds default to 1g. When setMemory is true, both are set to the size in
        // megabytes, so 2048 MB gives -Xms2048m -Xmx2048m.
        String xms = "1g";
        String xmx = "1g";
        if (memory != null && memory.isSetMemory()) {
            String s = memory.getMemoryWithMB() + "m";
            xms=s; xmx=s;
        }
        String jvm = String.format(Locale.ROOT, "-Xms%s -Xmx%s -XX:+HeapDumpOnOutOfMemoryError -XX:HeapDumpPath=%s%slog", xms, xmx, Constant.DATAX_HOME, File.separator);
        return jvm;
    }


    /**
     * 公共参数
     */
    private String getCustomParams(long taskId) {
        // The process name ends with the same base as the task files: cluster c, account a and
        // task 5 give Engine-taskId-c_a_5.
        String processNameArg = String.format(Locale.ROOT, "-Ddatax.process.name=com.alibaba.datax.core.Engine-taskId-%s ",getPrefix() + taskId);
        String bosEnv = String.format("-DappName=%s -DclusterName=%s -DconfigUrl=%s -Ddb.sql.out=false -Dbos.checkThreadContext=false -Djar_deploy_enable=false ", Constant.APP_NAME, Constant.CLUSTER_NAME, Constant.CONFIG_URL);
        // Account, user, org, tenant and session values are read from the current RequestContext,
        // which must therefore be set on this thread.
        String contextEnv = String.format(Locale.ROOT,
                "-Dkd.context.accountId=%s -Dkd.context.userId=%s -Dkd.context.userOpenId=%s -Dkd.context.orgId=%s -Dkd.context.userName=%s -Dkd.context.tenantId=%s -Dkd.context.globalSessionId=%s ",
                RequestContext.get().getAccountId(),
                RequestContext.get().getCurrUserId(),
                RequestContext.get().getUserOpenId(),
                RequestContext.get().getOrgId(),
                RequestContext.get().getUserName(),
                RequestContext.get().getTenantId(),
                RequestContext.get().getGlobalSessionId());

        String extProp = System.getProperty("plugin.datax.ext.prop");
        StringBuilder builder = new StringBuilder();
        builder.append(processNameArg);
        builder.append(bosEnv);
        builder.append(contextEnv );
        // Text from plugin.datax.ext.prop is appended as it is when present, and the result always
        // ends with a space.
        if(!StringUtils.isEmpty(extProp)) {
            builder.append(" ").append(extProp);
        }
        builder.append(" ");

        return builder.toString();
    }

    private String buildPythonCommand(long taskId, Memory memory) {

        String jsonPath = getJsonPath(taskId);
        String command = String.format(Locale.ROOT, Constant.PYTHON_COMMAND, Constant.DATAX_HOME,getJVMParam(memory), getCustomParams(taskId), jsonPath);
        logger.info("DataX Job [{}] Python command: {}", taskId, command);
        return command;
    }

    private String[] buildPythonCommandArr(long taskId, Memory memory) {

        String jsonPath = getJsonPath(taskId);
        // ProcessBuilder passes each element as one argument with no shell in between. The JVM
        // options and the custom parameters therefore each reach datax.py as a single argument
        // that includes the quote characters added here.
        String[] commandArr = new String[]{"python", String.format(Locale.ROOT, "%s/bin/datax.py", Constant.DATAX_HOME)
                ,"-j",String.format(Locale.ROOT, "\"%s\"",getJVMParam(memory))
                ,"-p",String.format(Locale.ROOT, "\"%s\"", getCustomParams(taskId))
                ,jsonPath};

        logger.info("DataX Job [{}] Python commandArr: {}", taskId, commandArr);
        return commandArr;
    }


    /**
     * 获取json路径
     */
    private String getJsonPath(long taskId) {
        // The JSON and log paths share the base CLUSTER_NAME_accountId_taskId and differ only in
        // extension. A path rebuilt later matches the one from addTask only when the current
        // account id is the same.
        return Constant.DATA_PATH + File.separator + getPrefix() + taskId + ".json";
    }


    /**
     * 获取日志路径
     */
    private String getLogPath(long taskId) {
        return Constant.DATA_PATH + File.separator + getPrefix() + taskId + ".log";
    }

    private String getPrefix() {
        return Constant.CLUSTER_NAME + "_" + RequestContext.get().getAccountId() + "_";
    }


    /**
     * 执行任务
     */
    public void doStartTask(String logPath, JobCacheModel jobCacheModel) {
        long taskId = jobCacheModel.getTaskId();
        Memory memory = jobCacheModel.getMemory();
        ResourceManager resourceManager = ResourceManager.getSingleton();
        try {
            // Capacity is reserved before launch. The catch returns it if any step throws;
            // otherwise DaemonTask returns it when the process ends.
            resourceManager.useResource(jobCacheModel.getMemory().getMemoryWithMB(), jobCacheModel.getThread());

            Process process ;
            // The Python launcher is used only when the property equals exactly "Python",
            // including case; any other value, or none, selects Java.
            boolean isPythonCommand = "Python".equals(System.getProperty("plugin.datax.start.method"));
            if (isPythonCommand) {               
                // Standard error is merged into standard output, so a single stream feeds the log.
                process = new ProcessBuilder(buildPythonCommandArr(taskId, memory)).redirectErrorStream(true).start();
            } else {
                // The command string is split on whitespace, so no single value inside it may
                // contain spaces.
                process = new ProcessBuilder(buildJavaCommand(taskId, memory).split("\\s+")).redirectErrorStream(true).start();
            }
            // A null end date clears any stored end date while the row moves to running with this
            // machine's address.
            getJobRunInfoDao().updateJobByJobId(taskId, JobStatusEnum.running.getJobStatus(), null, MachineInfoUtil.getHostAddress()
                    );
            DaemonTask daemonTask = new DaemonTask(process, RequestContext.get(), logPath, taskId, jobCacheModel);
            ThreadPools.executeOnce("dmo-sync-start-task", daemonTask);
        } catch (Exception e) {
            resourceManager.releaseResource(jobCacheModel.getMemory().getMemoryWithMB(), jobCacheModel.getThread());
            logger.error("start task error", e);
            // The job is closed as failed with the current time. The host is left unchanged
            // because a null host adds no column to the update.
            getJobRunInfoDao().updateJobByJobId(taskId, JobStatusEnum.failed.getJobStatus(), new Date(), null);
        }
    }

    /**
     * Owns the completion of one started process. It keeps the process, the starter's context, and
     * the model whose memory and thread counts must be released.
     */
    class DaemonTask implements Runnable {
        private Process process;
        private RequestContext context;
        private String logPath;
        private long taskId;
        private JobCacheModel jobCacheModel;


        public DaemonTask(Process process, RequestContext context, String logPath, long taskId, JobCacheModel jobCacheModel) {
            this.process = process;
            this.context = context;
            this.logPath = logPath;
            this.taskId = taskId;
            this.jobCacheModel = jobCacheModel;
        }

        @Override
        public void run() {
            // A copy of the starter's context is installed before the logging and database work
            // below.
            RequestContext.copyAndSet(this.context);
            InputStream inputStream = process.getInputStream();
            logger.info("log path is {}", logPath);
            try {
                // Output is copied before waiting. A failure here is only logged, so the process
                // is still waited on and the row still closed.
                DmoFileReadWriteUtil.writeFile(logPath, inputStream);
            } catch (Exception e) {
                logger.error(e.getMessage(), e);
            }
            // Holds the status from waitForProcess, not the raw exit code. If the wait is
            // interrupted it stays -1, and that value is written as the status.
            int exitCode = -1;
            try {
                exitCode = waitForProcess(process, taskId, jobCacheModel);
            } catch (InterruptedException e) {
                logger.error(e.getMessage(), e);
            } finally {
                // For any value except -2, resources are released and the status is stored with
                // the end time.
                if (exitCode != -2) {
                    ResourceManager resourceManager = ResourceManager.getSingleton();
                    resourceManager.releaseResource(jobCacheModel.getMemory().getMemoryWithMB(), jobCacheModel.getThread());
                    getJobRunInfoDao().updateJobByJobId(taskId, exitCode, new Date(), null);
                }
            }
        }

    }


    private int waitForProcess(final Process proc, final long taskId, JobCacheModel jobCacheModel) throws InterruptedException {
        proc.waitFor();
        int exitCode = proc.exitValue();
        if (logger.isDebugEnabled()) {
            logger.debug("proc.exitValue:" + exitCode);
        }
        int status;
        // Exit 0 maps to finished, 137 to killed, and any other code, such as 1, to failed.
        if (exitCode == 0) {
            status = JobStatusEnum.finished.getJobStatus();
        } else if (exitCode == 137) {
            // 137: 进程被SIGKILL终止
            status = JobStatusEnum.killed.getJobStatus();
        } else {
            status = JobStatusEnum.failed.getJobStatus();
        }
        logger.info("proc.exitValue:" + exitCode);
        return status;
    }


}
