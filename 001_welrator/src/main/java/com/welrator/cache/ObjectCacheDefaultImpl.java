/*
 * Each value is kept with the time it was cached, in a map guarded by the object's lock. Expiry is
 * checked only on lookup, so an expired entry stays in memory until it is asked for, replaced or
 * cleared.
 */
package com.welrator.cache;

import java.util.HashMap;
import java.util.Map;

/**
 * An object cache whose entries expire maxAge milliseconds after they were cached; a negative
 * maxAge keeps them until clear().
 */
public class ObjectCacheDefaultImpl implements ObjectCache {

    private final long maxAge;
    private final Map<String,Entry> map = new HashMap<String,Entry>();

    private static class Entry {
        final Object value;
        final long time;

        Entry(Object value, long time) {
            this.value = value;
            this.time = time;
        }
    }

    public ObjectCacheDefaultImpl(long maxAge) {
        this.maxAge = maxAge;
    }

    public synchronized void cache(String key, Object value) {
        map.put(key, new Entry(value, System.currentTimeMillis()));
    }

    public synchronized Object lookup(String key) {
        Entry e = map.get(key);
        if (e == null) return null;
        // With maxAge 1000, an entry cached at 5000 is still returned at 6000 and removed at 6001;
        // maxAge 0 keeps it only within the same millisecond.
        if ((maxAge >= 0) && (System.currentTimeMillis() - e.time > maxAge)) {
            map.remove(key);
            return null;
        }
        return e.value;
    }

    public synchronized void clear() {
        map.clear();
    }
}
