package com.welrator.cache;

/**
 * A cache of objects by key.
 */
public interface ObjectCache {

    void cache(String key, Object value);

    /** the cached object, or null when there is none or it has expired */
    Object lookup(String key);

    /**
     * Drops every entry, whether expired or not.
     */
    void clear();
}
