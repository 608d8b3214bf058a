package com.bravotix.android.common.http.cache;

/**
 * String-to-string cache: keys and values are plain strings, and callers serialize content
 * themselves.
 */
public abstract interface I_HttpCache {

    public abstract void add(String key, String value);
    
    public abstract String get(String key);

    public abstract String getDataFromCache(String key);

}
