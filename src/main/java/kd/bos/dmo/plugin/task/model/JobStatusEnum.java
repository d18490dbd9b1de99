/*
 * Maps integer job status codes to named states and back.
 */
package kd.bos.dmo.plugin.task.model;

public enum JobStatusEnum {

    /**
     * -2 killed , -1 failed , 0 完成 ,3 running
     */
    killed(-2),
    failed(-1),
    finished(0),
    running(3),

    loading(4);

    private int jobStatus;

    JobStatusEnum(int jobStatus) {
        this.jobStatus = jobStatus;
    }

    public int getJobStatus() {
        return jobStatus;
    }

    /**
     * Does a linear search over the five constants. Any unlisted code, such as 1 or 2, falls back
     * to loading instead of null.
     */
    public static JobStatusEnum getByJobStatus(int jobStatus) {
        for (JobStatusEnum statusEnum : JobStatusEnum.values()) {
            if (statusEnum.getJobStatus() == jobStatus) {
                return statusEnum;
            }
        }
        return loading;
    }
}
