/*
 * Keeps cached lists in a static in-process map that every instance shares, so the data is visible
 * only inside this JVM. Timeouts passed to addList and expireAfter are ignored. Once start has
 * been called, a single background thread clears the whole map every minute, and stop shuts that
 * thread down.
 */
package kd.bos.dmo.plugin.cache.impl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import kd.bos.dmo.plugin.cache.AbstractDmoCacheService;

public class JVMCacheServiceImpl extends AbstractDmoCacheService {

    private static long ttlIntervalMillis = TimeUnit.MINUTES.toMillis(1);

    /**
     * Each call to start schedules one more clearing task. After stop has shut the executor down,
     * a later start is rejected by it.
     */
    static ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();

    private static Map<String, List<String>> map = Collections.synchronizedMap(new HashMap<>());

    private static Runnable task;

    private static class CleanTask implements Runnable {
        @Override
        public void run() {
            // Drops every key at once, not only old entries, so a list added seconds before a tick
            // is lost as well.
            map.clear();
        }
    }

    public static void stop() {
        scheduler.shutdown();
    }

    public static void start(){
        task = new CleanTask();
        scheduler.scheduleAtFixedRate(task, ttlIntervalMillis, ttlIntervalMillis, TimeUnit.MILLISECONDS);
    }


    @Override
    public int addList(String key, String[] values, int timeout, TimeUnit timeUnit) {
        // Locking on map matches the synchronizedMap wrapper, which guards its own methods with
        // the same object, so the get-append-put sequence is atomic. Values append to any existing
        // list: adding ["a","b"] and then ["c"] under one key returns 2, then 3.
        synchronized (map) {
            List<String> list = map.get(key);
            if(list == null) {
                list = new ArrayList<>(16);
            }
            for(String value : values) {
                list.add(value);
            }
            map.put(key, list);
            return list.size();
        }
    }

    @Override
    public String getListObject(String key, int index) {
        synchronized (map) {
            List<String> list = map.get(key);
            if(list == null || list.isEmpty()) {
                return null;
            }
            // An index outside the list throws IndexOutOfBoundsException, while a missing or empty
            // list gives null.
            return list.get(index);
        }
    }

    @Override
    public List<String> getList(String key) {
        synchronized (map) {
            List<String> list = map.get(key);
            // Returns a copy, so callers cannot change the cached list outside the lock.
            return list != null ? new ArrayList<>(list) : null;
        }
    }

    @Override
    public void removeListObject(String key, int index) {
        synchronized (map) {
            List<String> list = map.get(key);
            if(list != null) {
                list.remove(index);
            }
        }
    }

    @Override
    public int getListLength(String key) {
        synchronized (map) {
            List<String> list = map.get(key);
            return list != null ? list.size() : 0;
        }
    }
    @Override
    public void removeList(String key) {
        map.remove(key);
    }

    @Override
    public void expireAfter(String key, int timeout, TimeUnit timeUnit) {
        // do nothing...
    }
}
