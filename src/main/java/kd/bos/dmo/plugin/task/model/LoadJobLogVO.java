/*
 * Result of one incremental read of a job's log: the text read, the job status, the line to resume
 * from and whether reading is done. All fields are plain mutable properties with Java defaults, so
 * fileEnd starts false and currentLine 0.
 */
package kd.bos.dmo.plugin.task.model;

/**
 * @Description 任务日志查询结果
 **/
public class LoadJobLogVO {

    private long taskId;

    /**
     * 任务状态，见 JobStatusEnum
     */
    private int status;

    /**
     * 日志是否已读完且任务不再写入
     */
    private boolean fileEnd;

    /**
     * 本次读到的行号，下次从此行开始读取
     */
    private int currentLine;

    /**
     * 本次读取的日志内容
     */
    private String log;

    public LoadJobLogVO() {
        super();
    }

    public long getTaskId() {
        return taskId;
    }

    public void setTaskId(long taskId) {
        this.taskId = taskId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public boolean isFileEnd() {
        return fileEnd;
    }

    public void setFileEnd(boolean fileEnd) {
        this.fileEnd = fileEnd;
    }

    public int getCurrentLine() {
        return currentLine;
    }

    /**
     * Nothing ties currentLine to the number of lines in log; both are stored as given.
     */
    public void setCurrentLine(int currentLine) {
        this.currentLine = currentLine;
    }

    public String getLog() {
        return log;
    }

    public void setLog(String log) {
        this.log = log;
    }
}
