/*
 * Chooses which server addresses the app uses by probing them with HTTP GET requests that time out
 * after 1500 ms, and writes the result into shared SysConfig state. The user-site pair sets
 * curAppSite's current address to its site address when that is reachable and to its domain
 * address otherwise. The main-server pair sets mainServerAddress to the first backup when that is
 * reachable and to the second otherwise, without probing the second. Each pair has a callback form
 * and a blocking SyncHttpClient form, and checkMainAddressOnResume instead asks the main server
 * for an enabled site address.
 */
package com.mobile.pro.prokf.utils;

import android.text.TextUtils;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.SyncHttpClient;
import com.mobile.pro.prokf.SysConfig;
import com.garrotix.rpc.ICallRemoteJavaResponder;

import org.apache.http.Header;

public class CheckUrlAddress {

    /**
     * Reports the probe outcome: onFailure means the fallback address was chosen, not that every
     * address is down.
     */
    public interface CheckCallBack {
        void onSuccess();

        void onFailure();
    }

    public static void checkUerServerUrl(final CheckCallBack callBack) {
        // With no current site nothing is requested and callBack is never invoked.
        if (SysConfig.curAppSite != null) {
            AsyncHttpClient client = HttpUtils.getClient();
            client.setTimeout(1500);
            // Any failure, including a timeout or an error status, switches to the domain address.
            client.get(SysConfig.curAppSite.getSiteAddress(),
                    new AsyncHttpResponseHandler() {

                        @Override
                        public void onSuccess(int statusCode, Header[] headers,
                                              byte[] responseBody) {
                            // Success here means a 2xx reply from the site address.
                            SysConfig.curAppSite.setCurrentAddress(SysConfig.curAppSite.getSiteAddress());
                            callBack.onSuccess();
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers,
                                              byte[] responseBody, Throwable error) {
                            SysConfig.curAppSite.setCurrentAddress(SysConfig.curAppSite.getDomainAddress());
                            callBack.onFailure();
                        }
                    });
        }
    }

    public static void syncUserServerAddress() {
        if (SysConfig.curAppSite != null) {
            // SyncHttpClient runs the request on the calling thread, so the handler below has
            // already updated the address when this method returns, and the caller blocks until
            // the request finishes.
            SyncHttpClient client = new SyncHttpClient();
            client.setTimeout(1500);
            client.get(SysConfig.curAppSite.getSiteAddress(),
                    new AsyncHttpResponseHandler() {

                        @Override
                        public void onSuccess(int statusCode, Header[] headers,
                                              byte[] responseBody) {
                            SysConfig.curAppSite.setCurrentAddress(SysConfig.curAppSite.getSiteAddress());
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers,
                                              byte[] responseBody, Throwable error) {
                            SysConfig.curAppSite.setCurrentAddress(SysConfig.curAppSite.getDomainAddress());
                        }
                    });
        }
    }

    public static void switchMainAddress() {
        // Fire-and-forget variant: the address is still switched, but nobody is told.
        switchMainAddress(null);
    }

    public static void switchMainAddress(final CheckCallBack callBack) {
        // Both backups must be set, and if either is empty nothing happens and callBack is never
        // called.
        if (!TextUtils.isEmpty(SysConfig.backupMainServerAddress1) && !TextUtils.isEmpty(SysConfig.backupMainServerAddress2)) {
            AsyncHttpClient client = HttpUtils.getClient();
            client.setTimeout(1500);
            client.get(SysConfig.backupMainServerAddress1,
                    new AsyncHttpResponseHandler() {

                        @Override
                        public void onSuccess(int statusCode, Header[] headers,
                                              byte[] responseBody) {
                            SysConfig.mainServerAddress = SysConfig.backupMainServerAddress1;
                            if(callBack != null) callBack.onSuccess();
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers,
                                              byte[] responseBody, Throwable error) {
                            // Backup 2 is taken without being checked.
                            SysConfig.mainServerAddress = SysConfig.backupMainServerAddress2;
                            if(callBack != null) callBack.onFailure();
                        }
                    });
        }
    }

    public static void syncMainAddress() {
        if (!TextUtils.isEmpty(SysConfig.backupMainServerAddress1) && !TextUtils.isEmpty(SysConfig.backupMainServerAddress2)) {
            // Blocking counterpart of switchMainAddress, with the same rule that backup 2 is
            // chosen untested whenever backup 1 fails.
            SyncHttpClient client = new SyncHttpClient();
            client.setTimeout(1500);
            client.get(SysConfig.backupMainServerAddress1,
                    new AsyncHttpResponseHandler() {

                        @Override
                        public void onSuccess(int statusCode, Header[] headers,
                                              byte[] responseBody) {
                            SysConfig.mainServerAddress = SysConfig.backupMainServerAddress1;
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers,
                                              byte[] responseBody, Throwable error) {
                            SysConfig.mainServerAddress = SysConfig.backupMainServerAddress2;
                        }
                    });
        }
    }

    public static void checkMainAddressOnResume(){
        // Sends no arguments, and a status reply only logs, leaving the current address as it was.
        JavaRemoteUtils.getMainServer()
                .callRemoteMethod("publishPointManger", "getEnableSiteAddress", new ICallRemoteJavaResponder() {
            @Override
            public void onStatus(Object status) {
                Log.e("CheckUrlAddress", "Failed to check main server address");
            }

            @Override
            public void onResult(Object result) {
                if(result != null){
                    // Only a non-empty string result replaces the current site address, and null
                    // or empty results are ignored.
                    String address = (String) result;
                    if(!TextUtils.isEmpty(address)){
                        SysConfig.curAppSite.setCurrentAddress(address);
                        Log.d("CheckUrlAddress", "Main server address updated: " + address);
                    }
                }
            }
        }, new Object[]{});
    }
}
