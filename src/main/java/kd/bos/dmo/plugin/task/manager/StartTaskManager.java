/*
 * Runs as a scheduled job that, under the global start lock, looks at one entry of the shared
 * start queue per run. If this host has enough resources it starts that task and removes the
 * entry. Otherwise the task id goes into unDoTask, so the next run looks one entry further along.
 * When the queue has no entry at that position, the skip set is cleared. If no job is running on
 * this host and the resource figures are stale, the free resources are re-measured. The start
 * happens inside a transaction, and a failure rolls it back and leaves the entry in place to be
 * skipped.
 */
package kd.bos.dmo.plugin.task.manager;

import com.kingdee.bos.qing.common.lock.ILock;
import com.kingdee.bos.qing.common.lock.LockFactory;

import java.time.LocalDateTime;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.db.tx.TX;
import kd.bos.dmo.plugin.cache.IDmoCacheService;
import kd.bos.dmo.plugin.constant.Constant;
import kd.bos.dmo.plugin.task.dao.JobRunInfoDao;
import kd.bos.dmo.plugin.task.handler.StartTaskHandler;
import kd.bos.dmo.plugin.task.model.JobCacheModel;
import kd.bos.dmo.plugin.task.model.JobRunInfoPO;
import kd.bos.dmo.plugin.util.DmoCacheUtil;
import kd.bos.dmo.plugin.util.MachineInfoUtil;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.StringUtils;

public class StartTaskManager implements Runnable {
    private static Log logger = LogFactory.getLog(StartTaskManager.class);
    /**
     * Ids of the queue entries skipped since the last start or wrap; its size is the queue index
     * to try next.
     */
    private Set<Long> unDoTask = new HashSet<>();
    /**
     * The context of the last task started here, reused so that the database can be queried when
     * resources are refreshed on an empty queue.
     */
    private RequestContext latestContext;

    private JobRunInfoDao jobRunInfoDao;
    private IDmoCacheService dmoCacheImpl;

    private StartTaskHandler startTaskHandler;

    private StartTaskManager() {
    }

    public static StartTaskManager getSingleton() {
        return StartTaskManager.Inner.instance;
    }

    private static class Inner {
        private static final StartTaskManager instance = new StartTaskManager();

        private Inner() {
        }
    }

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

    private StartTaskHandler getStartTaskHandler() {
        if(startTaskHandler == null){
            startTaskHandler = new StartTaskHandler();
        }
        return startTaskHandler;
    }

    @Override
    public void run(){
        // Same key as StopTaskHandler.stopTask, so queue indexes stay stable while this run holds
        // the lock.
        ILock lock = LockFactory.createGlobalLock("dmo.start.task.lock.key");
        JobCacheModel cacheModel = null;
        ResourceManager resourceManager = ResourceManager.getSingleton();
        boolean hasEnoughResource = false;
        try {
            boolean tryLock = lock.tryLock(60000L);
            if (!tryLock) {
                return;
            }

            // Once every queued entry has been skipped, scanning wraps to the head. For example,
            // with a queue of 3 and 3 skipped ids, the set is cleared and index 0 is read.
            if (unDoTask.size() >= getDmoCacheImpl().getListLength(Constant.JOB_LIST_CACHE_KEY)) {
                unDoTask.clear();
            }

            // skipped tasks stay at the head of the queue, so the next candidate sits at index unDoTask.size()
            cacheModel = getDmoCacheImpl().getCacheableListObject(Constant.JOB_LIST_CACHE_KEY, unDoTask.size(), JobCacheModel.class);
            // No entry exists at this index, either because the queue is empty or because the
            // index passed its end.
            if (cacheModel == null) {
                unDoTask.clear();
                LocalDateTime lastInitDateTime = resourceManager.getLastInitDateTime();
                // with nothing queued and no running job on this host, re-read the free resources
                if(latestContext != null && lastInitDateTime.isBefore(LocalDateTime.now().minusMinutes(3L))){
                    RequestContext.copyAndSet(latestContext);
                    List<JobRunInfoPO> runInfoPOS = getJobRunInfoDao().queryRunningJob(MachineInfoUtil.getHostAddress());
                    if(runInfoPOS!=null && !runInfoPOS.isEmpty()){
                        return;
                    }
                    resourceManager.releaseResource();
                }
                return;
            }
            logger.info("get task {}, needMemory={}, needThread={}", cacheModel.getTaskId(), cacheModel.getMemory().getMemoryWithMB(), cacheModel.getThread());
            hasEnoughResource = resourceManager.hasEnoughResource(cacheModel.getMemory().getMemoryWithMB(), cacheModel.getThread());
            long taskId = cacheModel.getTaskId();
            if (!hasEnoughResource) {
                logger.info("resource not enough {}",taskId);
                // The entry stays queued, and the next run reads the entry after it.
                unDoTask.add(taskId);
                return;
            }

            // Keeps the restored context both for this start and for later resource refreshes.
            latestContext = RequestContext.copyAndSet(cacheModel.getContext());
            try {
                TX.beginRequired();
                logger.info("job start run {}",taskId);
                JobRunInfoPO jobRunInfoPO = getJobRunInfoDao().queryByJobId(taskId);
                if (jobRunInfoPO != null && !StringUtils.isEmpty(jobRunInfoPO.getJobJsonPath())) {
                    getStartTaskHandler().doStartTask(jobRunInfoPO.getLogPath(),cacheModel);
                }
                // a task without run info or job json can never start, so it leaves the queue too
                getDmoCacheImpl().removeListObject(Constant.JOB_LIST_CACHE_KEY, unDoTask.size());
                unDoTask.clear();
            } catch (Exception e) {
                // The transaction is rolled back and the entry is kept and skipped next time;
                // rethrowing lets the outer catch log the failure while the finally blocks end the
                // transaction and release the lock.
                TX.markRollback();
                unDoTask.add(taskId);
                throw e;
            } finally {
                TX.end();
            }
        } catch (Exception e) {
            logger.error("run task fail {}",e.getMessage());
        } finally {
            lock.unlock();
        }
    }
}
