package com.mobile.pro.prokf.utils;

import com.loopj.android.http.AsyncHttpClient;
import com.mobile.pro.prokf.SysConfig;

/**
 * The one AsyncHttpClient the app shares for plain http requests (address probes, config files,
 * uploads, downloads). A timeout set by a caller stays on it for later requests.
 */
public class HttpUtils {
    private static AsyncHttpClient client;

    public static synchronized AsyncHttpClient getClient() {
        if (client == null) {
            client = new AsyncHttpClient();
            client.setTimeout(SysConfig.DEFAULT_TIME_OUT);
        }
        return client;
    }
}
