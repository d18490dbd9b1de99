/*
 * Stand-in for the DataX engine (com.alibaba.datax.core.Engine of DataX 5.1.4), written from the
 * DataX job format: it reads the job JSON named by -job and runs streamreader -> streamwriter for
 * real (job.setting.speed.channel channels, each reading sliceRecordCount records of the given
 * columns; printed when the writer's "print" is true; throttled to job.setting.speed.record
 * records a second), prints a summary and exits 0. Any other plug-in or a bad job exits 1.
 */
package com.alibaba.datax.core;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

public final class Engine {
    private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
    private static final Object[] END = new Object[0];

    private final AtomicLong read = new AtomicLong();
    private final AtomicLong written = new AtomicLong();
    private final AtomicReference<Throwable> failure = new AtomicReference<>();
    private long recordLimit;
    private long throttleStart;
    private long permits;

    public static void main(String[] args) {
        String jobPath = null;
        // Only the value after -job is read, and -mode and -jobid are ignored, while DataX's
        // Engine parses all three options.
        for (int i = 0; i + 1 < args.length; i++) {
            if ("-job".equals(args[i])) {
                jobPath = args[i + 1];
            }
        }
        try {
            if (jobPath == null) {
                throw new IllegalArgumentException("usage: Engine -job <job.json> [-mode standalone] [-jobid <id>]");
            }
            new Engine().run(jobPath);
        } catch (Throwable e) {
            System.out.flush();
            System.err.println("DataX job failed: " + e);
            System.exit(1);
        }
        System.exit(0);
    }

    private void run(String jobPath) throws Throwable {
        JsonObject job = obj(obj(JsonParser.parseString(new String(Files.readAllBytes(Paths.get(jobPath)),
                StandardCharsets.UTF_8)), "the job file").get("job"), "job");
        JsonObject speed = path(job, "setting", "speed");
        int channels = speed != null && speed.has("channel") ? Math.max(1, speed.get("channel").getAsInt()) : 1;
        recordLimit = speed != null && speed.has("record") ? speed.get("record").getAsLong() : 0;
        JsonArray content = job.getAsJsonArray("content");
        if (content == null || content.size() == 0) {
            throw new IllegalArgumentException("job.content is empty");
        }
        List<Runnable> tasks = new ArrayList<>();
        for (JsonElement element : content) {
            tasks.add(task(obj(element, "job.content[]"), channels));
        }
        long start = System.currentTimeMillis();
        System.out.printf("DataX stand-in: job %s, %d channel(s), record limit %s%n", jobPath, channels,
                recordLimit > 0 ? recordLimit + " rec/s" : "none");
        throttleStart = System.nanoTime();
        for (Runnable task : tasks) {
            task.run();
        }
        if (failure.get() != null) {
            throw failure.get();
        }
        long end = System.currentTimeMillis();
        long seconds = Math.max(1, (end - start + 500) / 1000);
        SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT, Locale.ROOT);
        System.out.println();
        System.out.printf("Job start time       : %s%n", format.format(new Date(start)));
        System.out.printf("Job end time         : %s%n", format.format(new Date(end)));
        System.out.printf("Total elapsed        : %dms%n", end - start);
        System.out.printf("Record speed         : %drec/s%n", written.get() / seconds);
        System.out.printf("Records read         : %d%n", read.get());
        System.out.printf("Records written      : %d%n", written.get());
        System.out.printf("Read/write failures  : %d%n", read.get() - written.get());
    }

    /** Checks one content element and returns what runs it: one reader thread and one writer a channel. */
    private Runnable task(JsonObject content, int channels) {
        JsonObject reader = obj(content.get("reader"), "reader");
        JsonObject writer = obj(content.get("writer"), "writer");
        // Any other reader or writer is rejected here, whereas DataX loads its installed plug-ins,
        // such as mysqlreader or mysqlwriter.
        if (!"streamreader".equals(string(reader, "name"))) {
            throw new IllegalArgumentException("unsupported reader plug-in: " + string(reader, "name"));
        }
        if (!"streamwriter".equals(string(writer, "name"))) {
            throw new IllegalArgumentException("unsupported writer plug-in: " + string(writer, "name"));
        }
        JsonObject in = obj(reader.get("parameter"), "reader.parameter");
        JsonObject out = writer.has("parameter") ? obj(writer.get("parameter"), "writer.parameter") : new JsonObject();
        if (!in.has("sliceRecordCount")) {
            throw new IllegalArgumentException("streamreader needs sliceRecordCount");
        }
        long count = in.get("sliceRecordCount").getAsLong();
        JsonArray columns = in.getAsJsonArray("column");
        if (columns == null || columns.size() == 0) {
            throw new IllegalArgumentException("streamreader needs a non-empty column list");
        }
        Object[] record = new Object[columns.size()];
        for (int i = 0; i < record.length; i++) {
            record[i] = value(obj(columns.get(i), "column"));
        }
        boolean print = !out.has("print") || out.get("print").getAsBoolean();
        String delimiter = out.has("fieldDelimiter") ? out.get("fieldDelimiter").getAsString() : "\t";
        return () -> {
            List<Thread> threads = new ArrayList<>();
            for (int c = 0; c < channels; c++) {
                BlockingQueue<Object[]> queue = new ArrayBlockingQueue<>(512);
                threads.add(new Thread(() -> guard(() -> {
                    try {
                        for (long n = 0; n < count && failure.get() == null; n++) {
                            throttle();
                            queue.put(record.clone());
                            read.incrementAndGet();
                        }
                    } finally {
                        queue.put(END);
                    }
                }), "reader-" + c));
                threads.add(new Thread(() -> guard(() -> {
                    for (Object[] r = queue.take(); r != END; r = queue.take()) {
                        if (print) {
                            System.out.println(format(r, delimiter));
                        }
                        written.incrementAndGet();
                    }
                }), "writer-" + c));
            }
            threads.forEach(Thread::start);
            for (Thread t : threads) {
                guard(t::join);
            }
        };
    }

    /** A column's value as its DataX type: string, long, double, date, bool or bytes. */
    private static Object value(JsonObject column) {
        String type = string(column, "type").toLowerCase(Locale.ROOT);
        // Each column needs a value in this stub; DataX's streamreader also accepts a random range
        // in place of a fixed value.
        if (!column.has("value") || column.get("value").isJsonNull()) {
            throw new IllegalArgumentException("column without value: " + column);
        }
        String value = column.get("value").getAsString();
        try {
            switch (type) {
                case "string":
                    return value;
                case "long":
                    return Long.valueOf(value.trim());
                case "double":
                    return new BigDecimal(value.trim());
                case "bool":
                    if (!"true".equalsIgnoreCase(value.trim()) && !"false".equalsIgnoreCase(value.trim())) {
                        throw new IllegalArgumentException("not a bool");
                    }
                    return Boolean.valueOf(value.trim());
                case "date":
                    String pattern = column.has("dateFormat") ? column.get("dateFormat").getAsString() : DATE_FORMAT;
                    return new SimpleDateFormat(pattern, Locale.ROOT).parse(value);
                case "bytes":
                    return value.getBytes(StandardCharsets.UTF_8);
                default:
                    throw new IllegalArgumentException("unsupported column type " + type
                            + " (long, double, string, date, bool, bytes)");
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("bad column " + column + ": " + e.getMessage(), e);
        }
    }

    private static String format(Object[] record, String delimiter) {
        StringBuilder line = new StringBuilder();
        for (int i = 0; i < record.length; i++) {
            Object v = record[i];
            line.append(i == 0 ? "" : delimiter).append(v instanceof Date
                    ? new SimpleDateFormat(DATE_FORMAT, Locale.ROOT).format((Date) v)
                    : v instanceof byte[] ? new String((byte[]) v, StandardCharsets.UTF_8)
                    : v instanceof BigDecimal ? ((BigDecimal) v).toPlainString() : String.valueOf(v));
        }
        return line.toString();
    }

    /** Waits until the next record is due under the job-wide record limit (records a second). */
    private void throttle() throws InterruptedException {
        if (recordLimit <= 0) {
            return;
        }
        long due;
        synchronized (this) {
            due = throttleStart + permits++ * 1_000_000_000L / recordLimit;
        }
        long wait = due - System.nanoTime();
        if (wait > 0) {
            Thread.sleep(wait / 1_000_000, (int) (wait % 1_000_000));
        }
    }

    private interface Step {
        void run() throws Exception;
    }

    private void guard(Step step) {
        try {
            step.run();
        } catch (Throwable e) {
            failure.compareAndSet(null, e);
        }
    }

    private static JsonObject obj(JsonElement e, String what) {
        if (e == null || !e.isJsonObject()) {
            throw new IllegalArgumentException(what + " must be a JSON object");
        }
        return e.getAsJsonObject();
    }

    private static JsonObject path(JsonObject o, String... keys) {
        for (String key : keys) {
            if (o == null || !o.has(key) || !o.get(key).isJsonObject()) {
                return null;
            }
            o = o.getAsJsonObject(key);
        }
        return o;
    }

    private static String string(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }
}
