/*
 * Holds the cache record for one job: task id, JSON file path, thread count, memory settings and
 * request context. Through ICacheable it is keyed by task id and stored as Gson JSON.
 */
package kd.bos.dmo.plugin.task.model;

import com.google.gson.Gson;

import kd.bos.context.RequestContext;
import kd.bos.dmo.plugin.cache.ICacheable;

/**
 * @Description 缓存的 JOB 模型
 **/
public class JobCacheModel implements ICacheable {

    private long taskId;

    private String jsonPath;

    private int thread;

    private Memory memory;

    private RequestContext context;

    public JobCacheModel() {
        super();
    }


    public long getTaskId() {
        return taskId;
    }

    public void setTaskId(long taskId) {
        this.taskId = taskId;
    }

    public String getJsonPath() {
        return jsonPath;
    }

    public void setJsonPath(String jsonPath) {
        this.jsonPath = jsonPath;
    }

    public int getThread() {
        return thread;
    }

    public void setThread(int thread) {
        this.thread = thread;
    }

    public Memory getMemory() {
        return memory;
    }

    public void setMemory(Memory memory) {
        this.memory = memory;
    }

    public RequestContext getContext() {
        return context;
    }

    public void setContext(RequestContext context) {
        this.context = context;
    }

    @Override
    public String getCacheKey() {
        // The key is the task id in decimal text. For example, 1024 gives "1024".
        return String.valueOf(taskId);
    }

    @Override
    public String toJson() {
        // Gson writes every non-transient field, including the nested Memory and RequestContext
        // objects.
        return new Gson().toJson(this);
    }

    @Override
    public ICacheable fromJson(String cacheJson) {
        // Builds a new instance from the JSON and never reads this object's fields, so any
        // instance, even an empty one, can act as the parser.
        return new Gson().fromJson(cacheJson, JobCacheModel.class);
    }

    @Override
    public int getTimeoutSeconds() {
        // Every instance reports -1, whatever its fields hold.
        return -1;
    }
}
