package com.bravotix.android.common.http;

import com.bravotix.android.common.util.LogUtils;

/**
 * Callback that receives the response body as a String. Only onSuccess(String) must be
 * written; a failure is logged unless onFailure is overridden.
 */
public abstract class StringCallBack implements I_HttpRespond {

    /**
     * Kept for callers through isProgress and setProgress; this class never reads it itself.
     */
    private boolean progress;

    public abstract void onSuccess(String json);

    @Override
    public void onSuccess(Object content) {
        // A null stays null instead of becoming "null". A String content comes through unchanged,
        // since String.toString returns the same string.
        onSuccess(content == null ? null : content.toString());
    }

    @Override
    public void onLoading(long count, long current) {
        // No progress display by default.
    }

    @Override
    public void onFailure(Throwable error, int errorCode, String message) {
        // Only logs, so a subclass that does not override this shows the user nothing on failure.
        LogUtils.e("http failure " + errorCode + ": " + message);
    }

    @Override
    public boolean isProgress() {
        return progress;
    }

    @Override
    public void setProgress(boolean progress) {
        this.progress = progress;
    }

}
