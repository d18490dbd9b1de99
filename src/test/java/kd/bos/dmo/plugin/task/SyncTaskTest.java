/*
 * Runs sync tasks end to end through the task plugins: start with a DataX job JSON, poll the
 * status, stop, and page through the log. Free memory and CPU are fixed as system properties
 * before Requests.start. The static helpers job, startTask and waitFor are also used by
 * DefaultStrategiesTest.
 */
package kd.bos.dmo.plugin.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dmo.plugin.Requests;
import kd.bos.dmo.plugin.constant.Constant;
import kd.bos.dmo.plugin.exception.DmoSyncDBCenterErrorCode;
import kd.bos.dmo.plugin.task.model.JobCacheModel;
import kd.bos.dmo.plugin.task.model.Memory;
import kd.bos.dmo.plugin.util.DmoCacheUtil;
import kd.bos.host.HostData;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * 同步任务：启动、停止、状态和日志，经 DataX 替身引擎端到端运行
 */
public class SyncTaskTest {

    @BeforeClass
    public static void start() {
        // 8192 MB free, so a 1 GB task fits while a 100 GB task, 102400 MB, never can.
        System.setProperty("dmo.memory.free", "8192");
        System.setProperty("dmo.cpu.core", "2");
        Requests.start();
    }

    @Test
    public void startRunsTheJobToTheEndAndPagesItsLog() throws InterruptedException {
        long taskId = startTask(job("streamreader", 5, 0), 1);
        assertEquals("finished", waitFor(taskId, "finished"));
        Map<?, ?> head = log(taskId, 1, 3);
        assertEquals(4, ((Number) head.get("currentLine")).intValue());
        assertEquals(false, head.get("fileEnd"));
        assertEquals(3, head.get("log").toString().split("\n").length);
        Map<?, ?> rest = log(taskId, 4, 1000);
        assertEquals(true, rest.get("fileEnd"));
        // The stream writer prints the two constant columns of each record, tab-separated, as
        // "dmo\t1".
        assertTrue(rest.get("log").toString().contains("dmo\t1"));
        Map<?, ?> first = log(taskId, 0, 3);
        assertEquals(log(taskId, 0, 1000).get("log"), first.get("log")
                + "" + log(taskId, ((Number) first.get("currentLine")).intValue(), 1000).get("log"));
    }

    @Test
    public void aJobWritingMuchToItsErrorOutputFinishes() throws InterruptedException {
        // This JVM option logs every class load to stderr, giving the engine a lot of error
        // output; the task must still reach finished.
        System.setProperty("plugin.datax.ext.prop", "-Xlog:class+load:stderr");
        try {
            assertEquals("finished", waitFor(startTask(job("streamreader", 1, 0), 1), "finished"));
        } finally {
            System.clearProperty("plugin.datax.ext.prop");
        }
    }

    @Test
    public void aQueuedTaskWithoutARunRowDoesNotBlockTheQueue() throws InterruptedException {
        // A queued entry with task id -1 has no run row; the task started next must still be
        // picked up and finish.
        JobCacheModel unknown = new JobCacheModel();
        unknown.setTaskId(-1L);
        unknown.setMemory(new Memory(1, "GB", true));
        unknown.setThread(1);
        unknown.setContext(RequestContext.get());
        DmoCacheUtil.getDmoCacheImpl().addCacheableList(Constant.JOB_LIST_CACHE_KEY, Collections.singletonList(unknown));
        assertEquals("finished", waitFor(startTask(job("streamreader", 1, 0), 1), "finished"));
    }

    @Test
    public void aJobTheEngineRejectsEndsFailed() throws InterruptedException {
        // A mysqlreader job with no connection settings is rejected by the engine, and the task
        // ends as failed.
        assertEquals("failed", waitFor(startTask(job("mysqlreader", 1, 0), 1), "failed"));
    }

    @Test
    public void stopKillsARunningTask() throws InterruptedException {
        // 1000 records at a limit of 1 record per second keep the task running long enough to be
        // stopped.
        long taskId = startTask(job("streamreader", 1000, 1), 1);
        assertEquals("running", waitFor(taskId, "running"));
        stop(taskId);
        assertEquals("killed", waitFor(taskId, "killed"));
    }

    @Test
    public void aTaskStoppedTwiceDoesNotBlockTheNextStop() throws InterruptedException {
        long first = startTask(job("streamreader", 100000, 2), 1);
        assertEquals("running", waitFor(first, "running"));
        stop(first);
        // A second stop of the same task must not leave anything held that would block stopping
        // the next task.
        stop(first);
        assertEquals("killed", waitFor(first, "killed"));
        long second = startTask(job("streamreader", 100000, 2), 1);
        assertEquals("running", waitFor(second, "running"));
        stop(second);
        assertEquals("killed", waitFor(second, "killed"));
    }

    @Test
    public void aTaskLackingResourcesWaitsWhileTheNextRunsAndStopTakesItOffTheQueue() throws InterruptedException {
        // At 100 GB this task never fits in 8192 MB, so it stays queued while the 1 GB task behind
        // it runs.
        long big = startTask(job("streamreader", 1, 0), 100);
        long small = startTask(job("streamreader", 1, 0), 1);
        assertEquals("finished", waitFor(small, "finished"));
        assertEquals("loading", status(big));
        // Stopping a task that is still queued takes it off the queue and sets it to killed at
        // once, without waiting.
        stop(big);
        assertEquals("killed", status(big));
    }

    @Test
    public void refusesAUserWithoutPermission() {
        String code = DmoSyncDBCenterErrorCode.CHECK_PERMISSION_ERROR.getCodeStr();
        assertEquals(code, Requests.refused(new DmoSyncStartTaskPlugin(), "{}"));
        assertEquals(code, Requests.refused(new DmoSyncStopTaskPlugin(), "{}"));
        assertEquals(code, Requests.refused(new DmoLoadTaskStatusPlugin(), "{}"));
        assertEquals(code, Requests.refused(new DmoLoadTaskLogPlugin(), "{}"));
    }

    static String job(String reader, int records, int speed) {
        // The job uses one channel, speed.record as the per-second record limit (0 means none), a
        // streamreader making <records> copies of two constant columns, and a streamwriter that
        // prints them.
        return "{\"job\": {\"setting\": {\"speed\": {\"channel\": 1, \"record\": " + speed + "}}, \"content\": [{"
                + "\"reader\": {\"name\": \"" + reader + "\", \"parameter\": {\"sliceRecordCount\": " + records
                + ", \"column\": [{\"type\": \"string\", \"value\": \"dmo\"}, {\"type\": \"long\", \"value\": \"1\"}]}},"
                + "\"writer\": {\"name\": \"streamwriter\", \"parameter\": {\"print\": true}}}]}}";
    }

    static long startTask(String job, int memoryGB) {
        String data = Requests.data(new DmoSyncStartTaskPlugin(), "{\"taskSource\": " + job + ", \"threads\": 2, "
                + "\"memory\": {\"size\": " + memoryGB + ", \"unit\": \"GB\", \"setMemory\": true}}");
        // taskId comes back as a Gson Double, so it is read through Number.
        return ((Number) HostData.GSON.fromJson(data, Map.class).get("taskId")).longValue();
    }

    private static void stop(long taskId) {
        Requests.data(new DmoSyncStopTaskPlugin(), "{\"taskId\": " + taskId + "}");
    }

    private static String status(long taskId) {
        String data = Requests.data(new DmoLoadTaskStatusPlugin(), "{\"taskId\": " + taskId + "}");
        return (String) HostData.GSON.fromJson(data, Map.class).get("status");
    }

    private static Map<?, ?> log(long taskId, int start, int fetchSize) {
        return HostData.GSON.fromJson(Requests.data(new DmoLoadTaskLogPlugin(),
                "{\"taskId\": " + taskId + ", \"start\": " + start + ", \"fetchSize\": " + fetchSize + "}"), Map.class);
    }

    /** 轮询任务状态，直到达到期望状态或超时 */
    static String waitFor(long taskId, String expected) throws InterruptedException {
        String status = status(taskId);
        // Up to 120 polls 500 ms apart, about one minute. The last status is returned either way,
        // so a timed-out caller's assertEquals shows the actual state.
        for (int i = 0; i < 120 && !expected.equals(status); i++) {
            Thread.sleep(500);
            status = status(taskId);
        }
        return status;
    }
}
