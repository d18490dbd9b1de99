/*
 * Pairs a task id with its status as a name string, unlike LoadJobLogVO and JobRunInfoPO, which
 * keep the status as an int code.
 */
package kd.bos.dmo.plugin.task.model;

/**
 * @Description 任务状态查询结果
 **/
public class LoadJobStatusVO {

    private long taskId;

    /**
     * 任务状态名称，见 JobStatusEnum
     */
    private String status;

    public LoadJobStatusVO() {
        super();
    }

    public long getTaskId() {
        return taskId;
    }

    public void setTaskId(long taskId) {
        this.taskId = taskId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
