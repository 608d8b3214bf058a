package com.bravotix.android.common.http;

import android.os.Handler;
import android.os.Looper;

import com.bravotix.android.common.http.utils.FileUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Asynchronous HTTP requests. The request runs on a background thread and the callback is
 * called on the main thread.
 */
public class HttpUtils {

    /**
     * Bound to the main looper, so every callback runs on the UI thread, whichever thread called
     * post.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * POSTs to url (parameters, if any, are in its query string; the body is empty) and passes
     * the response body, decoded as UTF-8, to callBack.onSuccess. An HTTP error status or an I/O
     * error goes to callBack.onFailure, with the status code or -1.
     */
    public void post(final String url, final I_HttpRespond callBack) {
        // Each request gets its own thread with no pool or queue, so requests run at the same time
        // and their callbacks can arrive in any order.
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    // With doOutput set, closing the output stream at once sends the POST with an
                    // empty body.
                    conn.getOutputStream().close();
                    final int code = conn.getResponseCode();
                    if (code >= 200 && code < 300) {
                        // The body is read and decoded here, off the main thread, before the
                        // connection is disconnected in finally.
                        final String body = FileUtils.readString(conn.getInputStream());
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callBack.onSuccess(body);
                            }
                        });
                    } else {
                        // Read now, because the connection is disconnected in finally before the
                        // callback runs.
                        final String message = conn.getResponseMessage();
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callBack.onFailure(new IOException("HTTP " + code), code, message);
                            }
                        });
                    }
                } catch (final IOException e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // -1 stands for no HTTP status; e is final so that the posted Runnable
                            // can capture it.
                            callBack.onFailure(e, -1, e.getMessage());
                        }
                    });
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        }).start();
    }

}
