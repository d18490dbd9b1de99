/*
 * Runs as a scheduled job on each host and works through that host's stop-request list one entry
 * per run. It restores the request's context, then lets StopTaskHandler kill the process. The
 * entry is removed only when the script exits with 0. Requests that fail are skipped by index
 * through unDoTask, and the scan wraps back to the head when it runs past the end or finds no
 * entry.
 */
package kd.bos.dmo.plugin.task.manager;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dmo.plugin.cache.IDmoCacheService;
import kd.bos.dmo.plugin.task.dao.JobRunInfoDao;
import kd.bos.dmo.plugin.task.handler.StopTaskHandler;
import kd.bos.dmo.plugin.task.model.StopTaskCacheModel;
import kd.bos.dmo.plugin.util.DmoCacheUtil;
import kd.bos.dmo.plugin.util.MachineInfoUtil;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public class StopTaskManager implements Runnable {
    private static Log logger = LogFactory.getLog(StopTaskManager.class);

    /**
     * Ids of stop requests that failed since the last success or wrap; its size is the list index
     * to read next.
     */
    private List<Long> unDoTask = new ArrayList<>();

    private JobRunInfoDao jobRunInfoDao;

    private IDmoCacheService dmoCacheImpl;
    private StopTaskHandler stopTaskHandler;

    private StopTaskManager() {
    }

    public static StopTaskManager getSingleton() {
        return StopTaskManager.Inner.instance;
    }

    private static class Inner {
        private static final StopTaskManager instance = new StopTaskManager();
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

    private StopTaskHandler getStopTaskHandler() {
        if(stopTaskHandler == null){
            stopTaskHandler = new StopTaskHandler();
        }
        return stopTaskHandler;
    }

    @Override
    public void run() {
        StopTaskCacheModel cacheModel;
        try {
            String key = "dmo.stop.task.key." + MachineInfoUtil.getHostAddress();
            // Wraps to the head once every queued request has failed; for example, 2 failures on a
            // list of 2 reset the index to 0.
            if (unDoTask.size() >= getDmoCacheImpl().getListLength(key)) {
                unDoTask.clear();
            }
            cacheModel = getDmoCacheImpl().getCacheableListObject(key, unDoTask.size(), StopTaskCacheModel.class);
        } catch (UnknownHostException e) {
            logger.warn(e);
            return;
        }

        // Forces the ResourceManager singleton to exist, and so to have measured resources, before
        // any stop releases them.
        ResourceManager.getSingleton();
        if (cacheModel != null) {
            try {
                // doStopTask builds the process name from the account id in this context.
                RequestContext.copyAndSet(cacheModel.getContext());
                int exitCode = getStopTaskHandler().doStopTask(cacheModel.getTaskId());
                if (exitCode == 0) {
                    // Removes the entry at the same index it was read from, then restarts the scan
                    // from the head.
                    getDmoCacheImpl().removeListObject("dmo.stop.task.key." + MachineInfoUtil.getHostAddress(), unDoTask.size());
                    unDoTask.clear();
                } else {
                    // A non-zero exit leaves the request queued, and the next run moves to the
                    // entry after it.
                    unDoTask.add(cacheModel.getTaskId());
                }

            } catch (IOException e) {
                unDoTask.add(cacheModel.getTaskId());
                logger.warn("stop job fail {}", e.getMessage());
            } catch (InterruptedException e) {
                unDoTask.add(cacheModel.getTaskId());
                logger.warn("stop job fail {}", e.getMessage());
            } catch (Exception e) {
                unDoTask.add(cacheModel.getTaskId());
                logger.warn("stop job fail {}", e.getMessage());
            }
        } else {
            // An empty slot means the scan passed the end, so the next run starts from the head.
            unDoTask.clear();
        }
    }
}
