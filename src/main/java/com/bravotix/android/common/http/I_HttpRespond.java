/*
 * Callback contract for an HTTP request: loading progress, success with its content, or failure
 * with error details.
 */
package com.bravotix.android.common.http;

public interface I_HttpRespond {
    
    public void onLoading(long count, long current);
    
    public void onSuccess(Object content);
    
    public void onFailure(Throwable error, int errorCode, String message);
    
    public boolean isProgress();
    
    public void setProgress(boolean progress);
    
}
