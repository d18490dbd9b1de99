/*
 * Caches a task that is waiting to be stopped. It holds only the task id and request context,
 * stores them as Gson JSON through ICacheable, and keys them by the task id in decimal text.
 */
package kd.bos.dmo.plugin.task.model;

import com.google.gson.Gson;

import kd.bos.context.RequestContext;
import kd.bos.dmo.plugin.cache.ICacheable;

/**
 * @Description 待停止任务缓存模型
 **/
public class StopTaskCacheModel implements ICacheable {

    private long taskId;

    private RequestContext context;

    public StopTaskCacheModel() {
        super();
    }


    public long getTaskId() {
        return taskId;
    }

    public void setTaskId(long taskId) {
        this.taskId = taskId;
    }

    public RequestContext getContext() {
        return context;
    }

    public void setContext(RequestContext context) {
        this.context = context;
    }

    @Override
    public String getCacheKey() {
        return String.valueOf(taskId);
    }

    @Override
    public String toJson() {
        // Gson serializes both fields, including the full RequestContext object.
        return new Gson().toJson(this);
    }

    @Override
    public ICacheable fromJson(String cacheJson) {
        // Returns a fresh instance parsed from the JSON; the receiver's own fields are not read.
        return new Gson().fromJson(cacheJson, StopTaskCacheModel.class);
    }

    @Override
    public int getTimeoutSeconds() {
        // The same -1 value is returned for every task.
        return -1;
    }
}
