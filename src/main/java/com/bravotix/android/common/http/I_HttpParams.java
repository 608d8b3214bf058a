package com.bravotix.android.common.http;

import org.apache.http.HttpEntity;

/**
 * Parameters of a HTTP request, supplied as a request entity.
 */
public interface I_HttpParams {

    /**
     * Implementations build the whole parameter set into this one entity.
     */
    public HttpEntity getEntity();

}
