package kd.bos.cache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for Cosmic's CacheFactory. The common factory gives one in-process store a region, with the
 * rules of a Redis list: append returns the new length, an index past the end gives null, a missing
 * list reads empty, an emptied list is gone, and an expired key is gone.
 */
public abstract class CacheFactory {
    private static final CacheFactory COMMON = new InProcessCacheFactory();

    public static CacheFactory getCommonCacheFactory() {
        return COMMON;
    }

    public abstract DistributeSessionlessCache getDistributeSessionlessCache(String region);

    private static final class InProcessCacheFactory extends CacheFactory {
        private final ConcurrentMap<String, DistributeSessionlessCache> regions =
                new ConcurrentHashMap<String, DistributeSessionlessCache>();

        @Override
        public DistributeSessionlessCache getDistributeSessionlessCache(String region) {
            DistributeSessionlessCache cache = regions.get(region);
            if (cache == null) {
                regions.putIfAbsent(region, new InProcessCache());
                cache = regions.get(region);
            }
            return cache;
        }
    }

    private static final class InProcessCache implements DistributeSessionlessCache {
        private final Map<String, List<String>> lists = new HashMap<String, List<String>>();
        /** key -> System.currentTimeMillis() at which it expires; absent means never. */
        private final Map<String, Long> expiries = new HashMap<String, Long>();

        @Override
        public synchronized int addList(String key, String[] values, int timeout, TimeUnit unit) {
            List<String> list = live(key);
            if (list == null) {
                list = new ArrayList<String>();
                lists.put(key, list);
            }
            for (String value : values) {
                list.add(value);
            }
            if (timeout > 0) {
                expiries.put(key, System.currentTimeMillis() + unit.toMillis(timeout));
            }
            return list.size();
        }

        @Override
        public synchronized String getListObject(String key, int index) {
            List<String> list = live(key);
            if (list == null) {
                return null;
            }
            int at = index < 0 ? list.size() + index : index;
            return at >= 0 && at < list.size() ? list.get(at) : null;
        }

        @Override
        public synchronized String[] getList(String key) {
            List<String> list = live(key);
            return list == null ? new String[0] : list.toArray(new String[0]);
        }

        @Override
        public synchronized void removeListObject(String key, int index) {
            List<String> list = live(key);
            if (list == null) {
                return;
            }
            int at = index < 0 ? list.size() + index : index;
            if (at >= 0 && at < list.size()) {
                list.remove(at);
                dropIfEmpty(key, list);
            }
        }

        @Override
        public synchronized void remove(String key) {
            lists.remove(key);
            expiries.remove(key);
        }

        @Override
        public synchronized void remove(String key, String value) {
            List<String> list = live(key);
            if (list == null) {
                return;
            }
            for (Iterator<String> it = list.iterator(); it.hasNext();) {
                String element = it.next();
                if (element == null ? value == null : element.equals(value)) {
                    it.remove();
                }
            }
            dropIfEmpty(key, list);
        }

        @Override
        public synchronized int getListLength(String key) {
            List<String> list = live(key);
            return list == null ? 0 : list.size();
        }

        @Override
        public synchronized void expireAfter(String key, int timeout, TimeUnit unit) {
            if (live(key) == null) {
                return;
            }
            if (timeout <= 0) {
                remove(key);
            } else {
                expiries.put(key, System.currentTimeMillis() + unit.toMillis(timeout));
            }
        }

        /** The key's list, or null when it is missing or has expired (an expired key is dropped). */
        private List<String> live(String key) {
            Long expiry = expiries.get(key);
            if (expiry != null && expiry <= System.currentTimeMillis()) {
                remove(key);
                return null;
            }
            return lists.get(key);
        }

        private void dropIfEmpty(String key, List<String> list) {
            if (list.isEmpty()) {
                remove(key);
            }
        }
    }
}
