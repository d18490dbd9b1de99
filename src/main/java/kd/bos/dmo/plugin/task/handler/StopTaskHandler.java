/*
 * Stops a task in one of two ways, depending on where the task is. stopTask takes the global start
 * lock and removes the task from the shared start queue if it is still waiting, then marks it
 * killed. Otherwise, if the database shows the task running, it posts a stop request to a cache
 * list keyed by the host running it. doStopTask runs on that host: it runs a shell script that
 * kills the task's process by name, logs the script output, records the outcome and, on success,
 * re-reads the host's free resources.
 */
package kd.bos.dmo.plugin.task.handler;

import com.kingdee.bos.qing.common.lock.ILock;
import com.kingdee.bos.qing.common.lock.LockFactory;
import com.kingdee.bos.qing.common.lock.QingLockRequireException;
import com.kingdee.bos.qing.util.CollectionUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.SequenceInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import kd.bos.context.RequestContext;
import kd.bos.dmo.plugin.cache.IDmoCacheService;
import kd.bos.dmo.plugin.constant.Constant;
import kd.bos.dmo.plugin.task.dao.JobRunInfoDao;
import kd.bos.dmo.plugin.task.manager.ResourceManager;
import kd.bos.dmo.plugin.task.model.JobCacheModel;
import kd.bos.dmo.plugin.task.model.JobRunInfoPO;
import kd.bos.dmo.plugin.task.model.JobStatusEnum;
import kd.bos.dmo.plugin.task.model.StopTaskCacheModel;
import kd.bos.dmo.plugin.util.CloseUtil;
import kd.bos.dmo.plugin.util.DmoCacheUtil;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public class StopTaskHandler {
    private static Log logger = LogFactory.getLog(StopTaskHandler.class);
    private JobRunInfoDao jobRunInfoDao;
    private IDmoCacheService dmoCacheImpl;
    /**
     * Created on first use and reused for every later call on this handler.
     */
    private JobRunInfoDao getJobRunInfoDao() {
        if (jobRunInfoDao == null) {
            jobRunInfoDao = new JobRunInfoDao();
        }
        return jobRunInfoDao;
    }
    private IDmoCacheService getDmoCacheImpl() {
        if(dmoCacheImpl == null){
            dmoCacheImpl = DmoCacheUtil.getDmoCacheImpl();
        }
        return dmoCacheImpl;
    }
    /**
     * Captures the caller's RequestContext first, so that the stop request posted for a running
     * task carries it to the remote host, where StopTaskManager restores it before calling
     * doStopTask.
     */
    public void stopTask(long taskId) throws IOException, InterruptedException {
        RequestContext context = RequestContext.get();
        // Holds at most the one task id, because the queue scan stops at the first match.
        List<Long> stopTaskIdList = new ArrayList<>(16);
        // keep retrying until the start-queue lock is obtained
        while (true){
            // Same key as StartTaskManager.run, so removing a queued task cannot interleave with
            // the start manager reading or removing queue entries.
            ILock lock = LockFactory.createGlobalLock("dmo.start.task.lock.key");
            try {
                // Waits up to 60000 ms; on a timeout, control falls to the continue and a fresh
                // lock is tried.
                boolean tryLock = lock.tryLock(60000L);
                if (!tryLock){
                    continue;
                }
                List<JobCacheModel> jobRunInfoCacheModels = getDmoCacheImpl().getCacheableList(Constant.JOB_LIST_CACHE_KEY, JobCacheModel.class);
                if (jobRunInfoCacheModels != null){
                    // Removal is by index, and the loop breaks right after it, so only the first
                    // entry with this task id is removed and no shifted index is read.
                    for (int i = 0; i < jobRunInfoCacheModels.size(); i++) {
                        if (taskId == jobRunInfoCacheModels.get(i).getTaskId()){
                            getDmoCacheImpl().removeListObject(Constant.JOB_LIST_CACHE_KEY, i);
                            stopTaskIdList.add(taskId);
                            logger.info("remove {} from start cache list", taskId);
                            break;
                        }
                    }
                }

            } catch (QingLockRequireException | InterruptedException e) {
                logger.warn("stop get lock fail {} ", e.getMessage());
                continue;
            }finally {
                lock.unlock();
            }
            // Reached after one pass that held the lock, whether or not the task was found in the
            // queue.
            break;
        }
        // task was still waiting to start, so it only needs to be marked as killed
        if (CollectionUtils.isNotEmpty(stopTaskIdList)){
            // The task never started, so only its database status is set to killed with the
            // current time, and no process or host is involved.
            getJobRunInfoDao().stopJobByIds(stopTaskIdList, JobStatusEnum.killed.getJobStatus(), new Date());
            return;
        }

        // A task that was neither queued nor running, for example one that has already finished,
        // is only logged.
        JobRunInfoPO jobRunInfoPO = getJobRunInfoDao().queryByJobId(taskId);
        if (JobStatusEnum.running.getJobStatus() != jobRunInfoPO.getStatus()) {
            logger.info(" job is not running {} ",taskId);
            return;
        }
        // hand the stop request to the host that runs the task
        StopTaskCacheModel cacheModel = new StopTaskCacheModel();
        cacheModel.setTaskId(taskId);
        cacheModel.setContext(context);
        // The host address comes from the job's run info; StopTaskManager on that host builds the
        // same key from its own address.
        String key = "dmo.stop.task.key." + jobRunInfoPO.getHostAddress();
        logger.info("add stop task , key is {}", key);
        getDmoCacheImpl().addCacheableList(key, Collections.singletonList(cacheModel));
    }

    /**
     * Returns the script's exit value, or -1 when the script file is missing. Free resources are
     * re-read only when the exit value is 0.
     */
    public int doStopTask(long taskId) throws IOException, InterruptedException {
        String shellFileName = Constant.DEPLOY_DIR + File.separator + "shell" +File.separator + "stopTask.sh";
        File shellFile = new File(shellFileName);
        int exitValue = -1;
        if (shellFile.exists()) {
            // For example, with cluster name c1, account a1 and task 42, the name ends in
            // "-taskId-c1_a1_42".
            String processName = String.format(Locale.ROOT,"com.alibaba.datax.core.Engine-taskId-%s", getPrefix()+taskId);
            logger.info("process [{}] will be killed", processName);
            // The script receives the process name as its only argument.
            Process process = Runtime.getRuntime().exec(new String[]{"sh",shellFileName,processName});
            exitValue = this.waitForProcess(process,taskId);
            if (exitValue != 0) {
                logger.warn("Task [{}] stop failed",taskId);
                return exitValue;
            }
            // The no-argument release re-measures actual free memory and CPU instead of adding
            // back this task's share.
            ResourceManager.getSingleton().releaseResource();
        }else {
            logger.warn("stop task shell file not found:{}", shellFile);
        }

        return exitValue;

    }

    /**
     * Reads the account id from the current RequestContext, so a context must already be set on
     * this thread.
     */
    private String getPrefix(){
       return  Constant.CLUSTER_NAME+"_"+RequestContext.get().getAccountId()+"_";
    }

    /**
     * Reads standard output to its end before standard error, because SequenceInputStream drains
     * each stream in turn. Only then does it wait for the process to exit. It records killed in
     * the database on exit 0 and returns the exit value.
     */
    private int waitForProcess(Process proc, long taskId) throws InterruptedException {
        InputStream inputStream = proc.getInputStream();
        InputStream errorStream = proc.getErrorStream();
        SequenceInputStream stream = new SequenceInputStream(inputStream, errorStream);
        BufferedReader br = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8));
        String line;

        try {
            while((line = br.readLine()) != null) {
                logger.info(line);
            }

            br.close();
        } catch (IOException e) {
            // On a read error both streams are closed and the method still waits for the process
            // to exit.
            CloseUtil.close(inputStream,br);
            logger.error(e.getMessage(), e);
        }

        proc.waitFor();
        int exitValue = proc.exitValue();
        logger.info("stop task [{}] process exitValue: {}", taskId,exitValue);
        // Passes the killed status only on exit 0 and null otherwise; the current time is passed
        // in both cases.
        getJobRunInfoDao()
                .updateJobByJobId(taskId,exitValue == 0?JobStatusEnum.killed.getJobStatus():null,new Date(),null);
        return exitValue;
        }

}
