package com.telnorix.risk.activity.shell;

import org.apache.http.conn.routing.HttpRoutePlanner;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.conn.ProxySelectorRoutePlanner;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.net.ProxySelector;

/**
 * The phone's Apache HttpClient routes through the system's proxy setting (ProxySelector); the
 * plain httpclient jar served here does not. This gives DefaultHttpClient the phone's routing, so
 * its requests to the app's hard-coded hosts reach the backend stand-in through the JVM's proxy
 * setting, as HttpURLConnection's do.
 */
@Implements(AbstractHttpClient.class)
public class ShadowPlatformHttpClient {

    @RealObject
    AbstractHttpClient real;

    @Implementation
    protected HttpRoutePlanner createHttpRoutePlanner() {
        return new ProxySelectorRoutePlanner(real.getConnectionManager().getSchemeRegistry(), ProxySelector.getDefault());
    }
}
