/*
 * Stores string values under string keys and looks them up again.
 */
package com.bravotix.android.common.http.cache;

public interface I_HttpCache {

    public void add(String key, String value);
    
    public String get(String key);

    public String getDataFromCache(String key);

}
