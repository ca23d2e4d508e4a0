/*
 * Shows the app's main web page in a bridge-enabled WebView and exposes native features to that
 * page through a JavaScript object named "nativeApp". onCreate sets up the browser engine and the
 * WeChat payment API. initView binds the views, configures the WebView through configWeb, and then
 * loads the URL that MainActivity already holds or fetches a fresh authorized one with loadData.
 * Page scripts call JSInterFace methods, which start native screens for scanning, chat, payment,
 * location and file picking. Their results come back through onActivityResult, the location
 * listener or CompletionHandler replies, and reach the page through callHandler. The host activity
 * drives back navigation, reload and logout through disPatchKey, reload and clearPageCache, and a
 * local broadcast tells the page to recheck payment status.
 */
package com.mobile.pro.prokf.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.mobile.pro.prokf.R;
import com.mobile.pro.prokf.SysConfig;
import com.mobile.pro.prokf.XtApplication;
import com.mobile.pro.prokf.activity.ChatActivity;
import com.mobile.pro.prokf.activity.MainActivity;
import com.mobile.pro.prokf.activity.MyMoneyActivity;
import com.mobile.pro.prokf.activity.NoTitleWebActivity;
import com.mobile.pro.prokf.activity.QrCodeActivity;
import com.mobile.pro.prokf.activity.ScanLicensePlateActivity;
import com.mobile.pro.prokf.base.BaseFragment;
import com.mobile.pro.prokf.utils.DrawInfo;
import com.mobile.pro.prokf.utils.OpenShopManager;
import com.mobile.pro.prokf.utils.Util;
import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentLocationRequest;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebStorage;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.yuyh.library.imgsel.ImageLoader;
import com.yuyh.library.imgsel.ImgSelActivity;
import com.yuyh.library.imgsel.ImgSelConfig;

import java.io.File;
import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

import wendu.dsbridge.CompletionHandler;
import wendu.dsbridge.DWebView;
import wendu.dsbridge.OnReturnValue;

/**
 * Implements the EasyPermissions callbacks so that scanCodeTask's camera request can report a
 * permanent denial here, and can rerun itself through its AfterPermissionGranted annotation once
 * the permission is granted.
 */
public class WebFragment extends BaseFragment implements EasyPermissions.PermissionCallbacks {
    /**
     * Pending file-chooser callback, stored by onShowFileChooser. onActivityResult answers it with
     * the picked URIs or with null and then clears it, so each chooser request is answered once.
     */
    private ValueCallback upload;
    private DWebView webView;
    /**
     * Native-call object created in configWeb. onPageStarted attaches it or removes it again each
     * time a page starts, depending on that page's host.
     */
    private JSInterFace bridge;
    private LinearLayout progressBar;
    private TextView tv_reload;
    private ProgressBar progress;
    private TextView tvInfo;
    /**
     * Picker configuration shared by every chooser request. onShowFileChooser overwrites its
     * multiSelect and toCamera fields before each launch, so they always reflect the latest
     * request.
     */
    private ImgSelConfig imgSelConfig;
    private ImageLoader imageLoader;

    /**
     * Created lazily on first registration and reused afterwards, so registering again keeps a
     * single receiver instance.
     */
    private BroadcastReceiver receiver;
    /**
     * Action that other components send as a local broadcast to make the page query payment status
     * again.
     */
    public static final String CAST_ACTION = "refresh_pay_status";
    /**
     * Request code for the image picker, which onShowFileChooser starts for the page's file input.
     */
    private static final int REQ_IMAGE = 12;
    /**
     * Shared by ScanLicensePlateActivity and QrCodeActivity. onActivityResult tells their results
     * apart by the extras each one returns, not by the code.
     */
    private static final int REQ_SCAN = 14;
    /**
     * Links the EasyPermissions camera request to the AfterPermissionGranted annotation on
     * scanCodeTask; the two values must stay equal.
     */
    public static final int REQ_CAMERA = 111;
    /**
     * Stays null when no activity is attached during onCreate, and payWechat then does nothing.
     */
    private IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Engine settings are passed here in onCreate, which runs before the fragment's view and
        // its WebView are created.
        super.onCreate(savedInstanceState);
        HashMap<String, Object> map = new HashMap<>();
        map.put("use_speedy_classloader", true);
        map.put("use_dexloader_service", true);
        QbSdk.initTbsSettings(map);
        if (getActivity() != null) {
            // Created and registered once per fragment; payWechat reuses this instance for every
            // payment.
            api = WXAPIFactory.createWXAPI(getActivity(), "wxappid");
            api.registerApp("wxappid");
        }
    }

    /**
     * The receiver is registered through LocalBroadcastManager, so only broadcasts sent inside
     * this process reach it. On CAST_ACTION it calls the page handler "callPayStatus" with no
     * arguments and logs whatever the page returns.
     */
    private void registerLocalBroadCast() {
        if (receiver == null) {
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent != null) {
                        // equalsIgnoreCase returns false for a null argument, so an intent without
                        // an action is ignored instead of throwing.
                        if (CAST_ACTION.equalsIgnoreCase(intent.getAction())) {
                            // The WebView field is set to null in onDestroy, and this check skips
                            // a broadcast that arrives after that.
                            if (webView != null)
                                webView.callHandler("callPayStatus", new Object[]{}, new OnReturnValue<Object>() {
                                    @Override
                                    public void onValue(Object retValue) {
                                        Log.e("onReceiveValue", retValue.toString());
                                    }
                                });
                        }
                    }
                }
            };
        }
        // The filter matches only CAST_ACTION, so other local broadcasts never reach the receiver.
        IntentFilter intentFilter = new IntentFilter(CAST_ACTION);
        intentFilter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        // Without an attached activity nothing is registered; unRegisterLocalBroadCast makes the
        // same check before it unregisters.
        if (getActivity() != null) {
            LocalBroadcastManager.getInstance(getActivity()).
                    registerReceiver(receiver, intentFilter);
        }
    }

    /**
     * Unregisters only a receiver that was created, and only while an activity is available to
     * reach the LocalBroadcastManager instance.
     */
    private void unRegisterLocalBroadCast() {
        if (receiver != null) {
            if (getActivity() != null) {
                LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
            }
        }
    }

    @Override
    protected int setView() {
        return R.layout.fragment_web;
    }

    @Override
    protected void initView(View contentView) {
        Log.e("initView", "initView");
        webView = contentView.findViewById(R.id.webLoadView);
        progressBar = contentView.findViewById(R.id.progressBar);
        tv_reload = contentView.findViewById(R.id.tv_reload);
        progress = contentView.findViewById(R.id.progress);
        tvInfo = contentView.findViewById(R.id.tvInfo);
        // Glide-backed loader the image picker uses to draw its thumbnails from file paths.
        imageLoader = new ImageLoader() {
            @Override
            public void displayImage(Context context, String path, ImageView imageView) {
                Glide.with(context).load(path).into(imageView);
            }
        };
        // Default picker setup is single selection with crop and camera enabled. The color lookups
        // use getActivity, so this needs the fragment to be attached.
        imgSelConfig = new ImgSelConfig.Builder(imageLoader)
                .statusBarColor(ContextCompat.getColor(getActivity(),R.color.web_status))
                .titleBgColor(ContextCompat.getColor(getActivity(),R.color.web_status))
                .multiSelect(false)
                .needCrop(true)
                .needCamera(true)
                .build();
        // Runs before any loadUrl call, so the first page already gets the settings, the clients
        // and the bridge object.
        configWeb();
        // Hands this instance to the adapter reached through the application's static
        // main-activity reference.
        XtApplication.mainActivity.getMainPagerAdapter().setFragment(this);
        // Uses a URL the activity already holds, which a successful loadData stored through
        // setURL, and shows it right away.
        if (getActivity() instanceof MainActivity && !TextUtils.isEmpty(((MainActivity) getActivity()).getURL())) {
            Log.e("url", ((MainActivity) getActivity()).getURL());
            webView.loadUrl(((MainActivity) getActivity()).getURL());
        }
        // When the activity reports no load error, loadData asks for a fresh authorized URL. This
        // can also run after the stored URL was loaded above; its success callback then loads the
        // new URL over it.
        if (getActivity() instanceof MainActivity && !((MainActivity) getActivity()).loadError())
            loadData();
        registerLocalBroadCast();
    }

    @Override
    protected void initListener() {
        // Retry button: it calls loadData only when the device reports connectivity, and otherwise
        // shows the network-unavailable toast.
        tv_reload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null && Util.isConnectivity(getActivity())) {
                    loadData();
                } else {
                    showToast("网络连接不可用,请检查网络！");
                }
            }
        });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // When offline at start, the loading overlay is swapped for the reload button showing the
        // net_error text, so the user can retry through initListener's click handler.
        if (getActivity() == null || !Util.isConnectivity(getActivity())) {
            progressBar.setVisibility(View.GONE);
            tv_reload.setVisibility(View.VISIBLE);
            tv_reload.setText(getString(R.string.net_error));
        }
    }

    /**
     * Created lazily by the first location request and kept for later ones.
     */
    private TencentLocationManager manager;
    /**
     * One-shot listener. Each terminal callback removes it from the manager and sets it to null,
     * so the next location call builds a new listener bound to that call's handler.
     */
    private TencentLocationListener locationListener;

    /**
     * Answers a page location request through its CompletionHandler. While an earlier request is
     * still waiting, the existing listener is reused, together with the handler it captured.
     */
    private void location(CompletionHandler handler) {
        if (manager == null)
            manager = TencentLocationManager.getInstance(getActivity());
        //注册位置监听
        if (locationListener == null) {
            locationListener = new TencentLocationListener() {
                @Override
                public void onLocationChanged(TencentLocation tencentLocation, int i, String s) {
                    // The reply is success true with lng, lat and address whatever error code i
                    // carries; i is only logged.
                    Log.e("onLocationChanged", "i=" + i);
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("success", true);
                        jsonObject.put("lng", tencentLocation.getLongitude());
                        jsonObject.put("lat", tencentLocation.getLatitude());
                        jsonObject.put("address", tencentLocation.getAddress());
                        handler.complete(jsonObject);
                    } catch (JSONException e) {

                    } finally {
                        // Removing the listener after the first fix means one location answers one
                        // page request, and then tracking stops.
                        if (manager != null) {
                            manager.removeUpdates(locationListener);
                            locationListener = null;
                        }
                    }

                }

                @Override
                public void onStatusUpdate(String s, int i, String s1) {
                    // Only status code 5 is acted on: it shows the GPS toast and answers success
                    // false. Other status updates leave the request waiting for a location.
                    if (i == 5) {
                        Toast.makeText(getActivity(), "未开启GPS,无法GPS定位", Toast.LENGTH_SHORT).show();
                        try {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("success", false);
                            handler.complete(jsonObject);
                        } catch (JSONException e) {

                        } finally {
                            if (manager != null) {
                                manager.removeUpdates(locationListener);
                                locationListener = null;
                            }
                        }
                    }
                }
            };
        }
        // Starts updates with cached fixes allowed; the result arrives on the listener above,
        // which then unregisters itself.
        manager.requestLocationUpdates(TencentLocationRequest.create().setRequestLevel(3).setAllowCache(true), locationListener);
    }

    @Override
    public void onDestroy() {
        // Destroys the WebView and sets the field to null, so later null checks, such as the one
        // in the broadcast receiver, skip it.
        super.onDestroy();
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        // Stops any location request that is still pending so the listener no longer calls back
        // into this fragment.
        if (manager != null) {
            if (locationListener != null) {
                manager.removeUpdates(locationListener);
                manager = null;
            }
        }
        // Unregisters last, so a payment-status broadcast arriving during teardown finds a null
        // WebView and does nothing.
        unRegisterLocalBroadCast();
    }

    /**
     * Copies the payment fields the page sent into a PayReq, with a fixed package value, and sends
     * it through the WeChat API. Each field is cast to String, so the page must send them as JSON
     * strings; a number would arrive from Gson as a Double and throw ClassCastException, which
     * wechatPay catches and prints.
     */
    private void payWechat(HashMap req) {
        if (api != null) {
            PayReq payReq = new PayReq();
            payReq.appId = (String) req.get("appId");
            payReq.partnerId = (String) req.get("partnerId");
            payReq.prepayId = (String) req.get("prepayId");
            payReq.nonceStr = (String) req.get("nonceStr");
            payReq.timeStamp = (String) req.get("timeStamp");
            payReq.packageValue = "Sign=WXPay";
            payReq.sign = (String) req.get("paySign");
            api.sendReq(payReq);
        }
    }

    /**
     * Fetches the authorized page URL and loads it. It first shows the authorization overlay and
     * tells MainActivity a refresh is running, then calls OpenShopManager.loadAddress. Both
     * callbacks post to the UI thread before touching views, and both end the activity's refresh
     * state.
     */
    public void loadData() {
        if (progressBar != null && tv_reload != null) {
            progressBar.setVisibility(View.VISIBLE);
            tvInfo.setText("获取授权信息...");
            tv_reload.setVisibility(View.GONE);
            if (getActivity() != null)
                ((MainActivity) getActivity()).refreshPage(true);
        }
        OpenShopManager.loadAddress("", new OpenShopManager.OpenCallback() {
            @Override
            public void error() {
                // If the fragment has detached when the callback arrives, getActivity is null and
                // the result is dropped.
                if (getActivity() != null)
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showToast("获取授权信息失败！");
                            // Failure swaps the progress overlay for the reload button showing a
                            // failure message, so the user can start loadData again.
                            if (progressBar != null && tv_reload != null) {
                                progressBar.setVisibility(View.GONE);
                                tv_reload.setText("获取授权信息失败!");
                                tv_reload.setVisibility(View.VISIBLE);
                            }
                            if (getActivity() instanceof MainActivity)
                                ((MainActivity) getActivity()).refreshPage(false);
                        }
                    });
            }

            @Override
            public void success(String url, String code) {
                if (getActivity() != null)
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The URL is stored in MainActivity before loading, so a later
                            // initView can load it straight away instead of asking again.
                            if (getActivity() instanceof MainActivity) {
                                ((MainActivity) getActivity()).refreshPage(false);
                                ((MainActivity) getActivity()).setURL(url);
                                Log.e("initData", "success" + url);
                                webView.loadUrl(url);
                            }
                        }
                    });
            }
        });
    }


    /**
     * Sets up the WebView: JavaScript, DOM storage, database and app cache are on; a chrome client
     * serves file inputs; a web client drives the loading overlay and the bridge; and the bridge
     * object is created and attached.
     */
    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    private void configWeb() {

        WebSettings webSetting = webView.getSettings();
        webSetting.setJavaScriptEnabled(true);
        webSetting.setUseWideViewPort(true);
        webSetting.setLoadWithOverviewMode(true);
        webSetting.setAllowFileAccess(true);

        webSetting.setDomStorageEnabled(true);
//        缓存相关设置

        webSetting.setAppCachePath(requireContext().getFilesDir().getAbsolutePath() + "cache/");

        webSetting.setAppCacheEnabled(true);

        webSetting.setDatabaseEnabled(true);

        webSetting.setCacheMode(WebSettings.LOAD_DEFAULT);
        // Appends "/prokfapp" to the engine's default user agent, so a page can see from the user
        // agent that it runs inside this app.
        webSetting.setUserAgent(webSetting.getUserAgentString() + "/prokfapp");

        // Progress is only logged here; the overlay is driven by the page start and finish
        // callbacks below.
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                Log.e("onProgress", "" + newProgress);
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                upload = filePathCallback;
                if (fileChooserParams.getMode() == FileChooserParams.MODE_OPEN_MULTIPLE) {
                    imgSelConfig.multiSelect = true;
                } else {
                    imgSelConfig.multiSelect = false;
                }

                if (fileChooserParams.isCaptureEnabled()) {
                    imgSelConfig.toCamera = true;
                } else {
                    imgSelConfig.toCamera = false;
                }
                Log.e("--","value:fileChooserParams.getTitle().toString()");
                ImgSelActivity.startActivity(getActivity(), imgSelConfig, REQ_IMAGE);
                return true;
            }
        });
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
                // The host check runs on every page start, so a later navigation to another host
                // removes the bridge object, and navigating back to an own host adds it again.
                super.onPageStarted(webView, s, bitmap);
                // 原生接口只对本应用自己的网页开放
                if (SysConfig.isOwnHost(s)) {
                    WebFragment.this.webView.addJavascriptObject(bridge, "nativeApp");
                } else {
                    WebFragment.this.webView.removeJavascriptObject("nativeApp");
                }
                // Network images stay blocked while the page loads and are unblocked in
                // onPageFinished.
                webSetting.setBlockNetworkImage(true);
                if (tv_reload != null)
                    tv_reload.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                tvInfo.setText("加载中...");
                if (getActivity() instanceof MainActivity)
                    ((MainActivity) getActivity()).refreshPage(true);
            }

            @Override
            public void onPageFinished(WebView webView, String s) {
                super.onPageFinished(webView, s);
                // Unblocks the images held back since onPageStarted, then hides the overlays and
                // ends the activity's refresh state.
                webSetting.setBlockNetworkImage(false);
                if (tv_reload != null)
                    tv_reload.setVisibility(View.GONE);
                if (progressBar != null)
                    progressBar.setVisibility(View.GONE);
                if (getActivity() instanceof MainActivity) {
                    ((MainActivity) getActivity()).refreshPage(false);
                }
                // A page can finish while the device is offline; the reload button is shown again
                // so the user can retry.
                if (getActivity() != null && !Util.isConnectivity(getActivity())) {
                    Log.e("onPageFinished", "----" + Util.isConnectivity(getActivity()));
                    tv_reload.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onReceivedError(WebView webView, int i, String s, String s1) {
                super.onReceivedError(webView, i, s, s1);
                progressBar.setVisibility(View.GONE);
                if (getActivity() instanceof MainActivity)
                    ((MainActivity) getActivity()).refreshPage(false);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webResourceRequest) {
                Log.e("---", "view.getUrl()=" + webView.getUrl());
                return super.shouldOverrideUrlLoading(webView, webResourceRequest);
            }
        });

        // The bridge captures the activity that is attached at this point. It is attached once
        // here, and onPageStarted then manages it for each page.
        bridge = new JSInterFace(getActivity(),WebFragment.this);
        webView.addJavascriptObject(bridge, "nativeApp");


    }


    /**
     * Methods marked JavascriptInterface are callable from the page as nativeApp.<name>. The class
     * is static, so it reaches the activity and fragment only through the two fields below. Most
     * methods read their argument as JSON text with a "value" key, parsed from
     * String.valueOf(object). Methods that take a CompletionHandler reply to the page
     * asynchronously.
     */
    private static class JSInterFace {
        private FragmentActivity activity;
        private Fragment fragment;

        public JSInterFace(FragmentActivity activity1, Fragment fragment1) {
            this.activity = activity1;
            this.fragment = fragment1;
        }

        @JavascriptInterface
        public boolean mainTitleShow(Object object) {
            return false;
        }

        /**
         * Expects {"value": true|false} and passes the flag to MainActivity.hideBottom; text that
         * fails to parse or lacks the key is ignored.
         */
        @JavascriptInterface
        public void hideBottom(Object object) {
            Log.e("hideBottom", object + "");
            try {
                JSONObject jsonObject = new JSONObject(String.valueOf(object));
                boolean isHide = jsonObject.getBoolean("value");
                ((MainActivity) activity).hideBottom(isHide);
            } catch (JSONException e) {
            }
        }

        @JavascriptInterface
        public void requestError(Object object) {
            Log.e("requestError", "requestError");
            if (fragment instanceof WebFragment) {
                ((WebFragment) fragment).showErrorView();
            }
        }

        @JavascriptInterface
        public String getHeadImage(Object object) {
            if (SysConfig.curAgent != null)
                return SysConfig.curAgent.getHttpAdd() + "/" + SysConfig.curAgent.getHeadImg();
            return "";
        }

        @JavascriptInterface
        public void closeWindow(Object object) {
            activity.finish();
        }

        @JavascriptInterface
        public void openLeftMenu(Object object) {
            ((MainActivity) activity).openSlideMenu();
        }

        @JavascriptInterface
        public void openScan(Object object) {
            Intent it = new Intent(activity, ScanLicensePlateActivity.class);
            if (object != null) {
                Log.e("openScan", object.toString());
                try {
                    JSONObject jsonObject = new JSONObject(String.valueOf(object));
                    JSONObject value = jsonObject.getJSONObject("value");
                    if (value != null) {
                        if (value.has("showChoose") && value.has("orderType")) {
                            boolean showChoose = value.getBoolean("showChoose");
                            int orderType = value.getInt("orderType");
                            it.putExtra("show_choose", showChoose);
                            it.putExtra("order_type", orderType);

                        }
                        if (value.has("scanVin")) {
                            it.putExtra("scan_vin", true);
                        }

                        if (value.has("vehicleLicense")) {
                            it.putExtra("vehicle_license", true);
                        }

                        if (value.has("hideButton")) {
                            it.putExtra("hide_button", true);
                        }
                        if (value.has("scanIdCard")) {
                            it.putExtra("scan_id_card", true);
                            it.putExtra("id_card_side", value.getString("idCardSide"));
                        }
                    }
                } catch (Exception e) {

                }
            }
            // The scan screen starts even when parsing failed partway, with only the extras set
            // before the failure. Its result comes back with REQ_SCAN.
            activity.startActivityForResult(it, REQ_SCAN);
        }

        @JavascriptInterface
        public void scanBarCode(Object object) {
            // Goes through scanCodeTask so the camera permission is checked or requested before
            // the QR screen opens.
            if (fragment instanceof WebFragment) {
                ((WebFragment) fragment).scanCodeTask();
            }
        }

        @JavascriptInterface
        public void callPhone(Object object) {
            Intent phoneIntent = new Intent("android.intent.action.DIAL");
            try {
                JSONObject jsonObject = new JSONObject(String.valueOf(object));
                phoneIntent.setData(Uri.parse("tel:" + jsonObject.getString("value")));
            } catch (JSONException e) {

            }
            activity.startActivity(phoneIntent);

        }

        /**
         * 获取底部栏高度
         *
         * @return 底部栏高度
         */
        @JavascriptInterface
        public int bottomBarHeight(Object object) {
            // A fixed 55 dp converted to pixels by DrawInfo for the current screen.
            return DrawInfo.dip2px(activity, 55.0F);
        }

        @JavascriptInterface
        public void statusBarHeight(Object object, CompletionHandler handler) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("height", 0);
                handler.complete(jsonObject);
            } catch (Exception e) {

            }
        }

        @JavascriptInterface
        public void tokenExpired(Object object, final CompletionHandler handler) {
            OpenShopManager.loadAddress("", new OpenShopManager.OpenCallback() {
                @Override
                public void error() {
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("success", false);
                        handler.complete(jsonObject);
                    } catch (Exception e) {
                    }
                }

                @Override
                public void success(String url, String code) {
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("code", code);
                        jsonObject.put("success", true);
                        handler.complete(jsonObject);
                    } catch (Exception e) {
                    }
                }
            });
        }

        @JavascriptInterface
        public void startTempChat(Object object) {
            try {
                JSONObject jsonObject = (JSONObject) object;
                String agentId = jsonObject.getString("acceptorAgentId");
                // With a non-empty id a wait dialog is shown, and the agent lookup runs. Both
                // lookup callbacks close the dialog on the UI thread.
                if (!TextUtils.isEmpty(agentId)) {
                    ((BaseFragment) fragment).openTipDialog("请稍后");
                    final String body = jsonObject.getString("message");
                    OpenShopManager.getTemChatAgent(agentId, new OpenShopManager.TemChatCallBack() {
                        @Override
                        public void onSuccess(final Object object) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ((BaseFragment) fragment).closeTipDialog();
                                    Intent it = new Intent(activity, ChatActivity.class);
                                    it.putExtra("key_chat_type", "interim");
                                    // The lookup result is passed as a Serializable extra, so the
                                    // callback's object must implement Serializable.
                                    it.putExtra("key_chat_object", (Serializable) object);
                                    it.putExtra("directSend", true);
                                    it.putExtra("sendBody", body);
                                    activity.startActivity(it);

                                }
                            });

                        }

                        @Override
                        public void onError() {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ((BaseFragment) fragment).closeTipDialog();
                                    Toast.makeText(activity, "用户信息无效", Toast.LENGTH_SHORT)
                                            .show();
                                }
                            });
                        }

                    });
                } else {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(activity, "用户信息无效", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity, "用户信息无效", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }

        @JavascriptInterface
        public void wechatPay(Object object) {
            if (object != null) {
                try {
                    JSONObject jsonObject = new JSONObject(String.valueOf(object));
                    JSONObject value = jsonObject.getJSONObject("value");
                    if (value != null) {
                        Gson gson = new GsonBuilder().create();
                        HashMap hashMap = gson.fromJson(value.toString(), HashMap.class);
                        ((WebFragment) fragment).payWechat(hashMap);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }

        @JavascriptInterface
        public void chargeWallet(Object object) {
            Intent it = new Intent(activity, MyMoneyActivity.class);
            activity.startActivity(it);
        }

        @JavascriptInterface
        public void requestLocation(Object object, CompletionHandler handler) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                //运行时权限
                if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    ((WebFragment) fragment).location(handler);
                } else {
                    //申请权限
                    activity.requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 0);
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("success", false);
                        handler.complete(jsonObject);
                    } catch (JSONException e) {
                    }
                }
            } else {
                ((WebFragment) fragment).location(handler);
            }
        }

        @JavascriptInterface
        public void openWindow(Object object) {

            Intent intent = new Intent(activity, NoTitleWebActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("show_app_bar", true);
            try {

                JSONObject pathObject = new JSONObject(String.valueOf(object));
                String path = pathObject.getString("value");
                intent.putExtra("path_url", path);
            } catch (JSONException e) {

            }
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
        }
    }

    /**
     * The branches are checked in order: a successful picker result, then any cancelled result,
     * then a successful scan. A cancelled result of any request code therefore also answers a
     * pending file chooser with null.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQ_IMAGE && resultCode == Activity.RESULT_OK) {
            if (data == null) {
                return;
            }
            // The picker returns file paths under "result"; each becomes a file URI. For example,
            // two paths produce a two-element array for the page.
            List<String> images = data.getStringArrayListExtra("result");
            if (!images.isEmpty()) {
                Uri[] uris = new Uri[images.size()];
                for (int i = 0; i < images.size(); i++) {
                    uris[i] = Uri.fromFile(new File(images.get(i)));
                }
                upload.onReceiveValue(uris);
                upload = null;
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            try {
                if (upload != null) {
                    // Null tells the WebView the chooser was cancelled, so the page's file input
                    // can be used again.
                    upload.onReceiveValue(null);
                    upload = null;
                }
            } catch (Exception e) {
            }
        } else if (requestCode == REQ_SCAN && resultCode == Activity.RESULT_OK) {
            // Maps the scan extras to a key and value for the page, and later checks overwrite
            // earlier ones. For example, value="ABC" with show_choose and order_type=2 gives key 5
            // and value "2"; adding scan_vin would make key 3 and keep value "2".
            if (data != null) {
                String value = "";
                if (data.hasExtra("value"))
                    value = data.getStringExtra("value");
                int key = 1;//扫单上下单
                if (data.hasExtra("show_choose"))
                    key = 5;
                if (data.hasExtra("order_type")) {
                    value = data.getIntExtra("order_type", 0) + "";
                }
                if (data.hasExtra("bar_code_result")) {
                    key = 6;//商品条形码
                    value = data.getStringExtra("bar_code_result");
                }
                if (data.hasExtra("scan_vin")) {
                    key = 3;//vin 码
                }
                // Vehicle license results carry three fields in value, value1 and value2, which
                // are sent as one JSON string.
                if (data.hasExtra("vehicle_license")) {
                    //车辆信息
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("vin", data.getStringExtra("value"));
                        jsonObject.put("licensePlate", data.getStringExtra("value1"));
                        jsonObject.put("engineNum", data.getStringExtra("value2"));
                        value = jsonObject.toString();
                    } catch (Exception e) {

                    }
                    key = 4;
                }

                if (data.hasExtra("scan_id_card")) {
                    //身份证信息
                    try {
                        JSONObject jsonObject = new JSONObject();
                        // The front side sends the personal fields and any other side sends the
                        // validity fields; idCardSide is always included so the page knows which
                        // set it got.
                        if ("front".equalsIgnoreCase(data.getStringExtra("id_card_side"))) {
                            jsonObject.put("name", data.getStringExtra("name"));
                            jsonObject.put("number", data.getStringExtra("number"));
                            jsonObject.put("address", data.getStringExtra("address"));
                            jsonObject.put("sex", data.getStringExtra("sex"));
                            jsonObject.put("nation", data.getStringExtra("nation"));
                            jsonObject.put("birthday", data.getStringExtra("birthday"));
                        } else {
                            jsonObject.put("startDay", data.getStringExtra("startDay"));
                            jsonObject.put("endDay", data.getStringExtra("endDay"));
                            jsonObject.put("organ", data.getStringExtra("organ"));
                        }
                        jsonObject.put("idCardSide", data.getStringExtra("id_card_side"));
                        value = jsonObject.toString();
                    } catch (Exception e) {

                    }
                    key = 7;
                }
                // Sends the key and value to the page's "scanCode" handler.
                evaluateJavascript(key, value);
            }
        }
    }

    /**
     * A camera grant needs no code here, because EasyPermissions reruns scanCodeTask through its
     * AfterPermissionGranted annotation.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Only a permanent denial opens the dialog that leads to the app settings; an ordinary
        // denial does nothing.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this)
                    .setTitle("权限请求")
                    .setRationale("如果没有请求的权限，此应用程序可能无法正常运行,打开应用程序设置以修改应用程序权限")
                    .build()
                    .show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passing the result to EasyPermissions is what triggers the callbacks above and the
        // annotated rerun of scanCodeTask.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @AfterPermissionGranted(REQ_CAMERA)
    public void scanCodeTask() {
        String perms = Manifest.permission.CAMERA;
        if (EasyPermissions.hasPermissions(getActivity(), perms)) {
            Intent it = new Intent(getActivity(), QrCodeActivity.class);
            it.putExtra("browser", true);
            getActivity().startActivityForResult(it, REQ_SCAN);
        } else {
            EasyPermissions.requestPermissions(this, "此应用程序需要访问您的相机，以便您可以扫描二维码/条形码",
                    REQ_CAMERA, Manifest.permission.CAMERA);
        }
    }

    public void evaluateJavascript(int key, String value) {
        // Sends a scan result to the page's "scanCode" handler as two arguments and logs the
        // page's reply.
        webView.callHandler("scanCode", new Object[]{key, value}, new OnReturnValue<Object>() {
            @Override
            public void onValue(Object retValue) {
                Log.e("onReceiveValue", retValue.toString());
            }
        });
    }

    public void evaluateJavascriptPath(OnReturnValue onReturnValue) {
        // Asks the page for its current route; the caller's callback gets the path.
        webView.callHandler("getCurrentPath", new Object[]{}, onReturnValue);
    }

    public void goWebPath(String path) {
        Log.e("goWebPath", path);
        // Asks the page to navigate to the given path; the page's reply is ignored.
        webView.callHandler("goForward", new Object[]{path}, new OnReturnValue<Object>() {
            @Override
            public void onValue(Object retValue) {
            }
        });
    }

    /**
     * Back-key handling that always returns true, so the event never reaches default handling. If
     * the reload button is showing, the app moves to the background, and the page is still asked
     * for its route. On "/" the app moves to the background; otherwise the page goes back, and if
     * it then reports "/preauth" the app moves to the background too. For example, "/order" leads
     * to goPageBack, and a "/preauth" reply backgrounds the app.
     */
    public boolean disPatchKey() {
        if (getActivity() != null && tv_reload != null && tv_reload.getVisibility() == View.VISIBLE) {
            getActivity().moveTaskToBack(true);
        }
        evaluateJavascriptPath(new OnReturnValue<String>() {
            @Override
            public void onValue(String pathValue) {
                Log.e("getCurrentPath", pathValue);
                if (pathValue.equalsIgnoreCase("/") && getActivity() != null) {
                    getActivity().moveTaskToBack(true);
                } else {
                    webView.callHandler("goPageBack", new Object[]{}, new OnReturnValue<String>() {
                        @Override
                        public void onValue(String value) {
                            if ("/preauth".equalsIgnoreCase(value) && getActivity() != null)
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        getActivity().moveTaskToBack(true);
                                    }
                                });
                        }
                    });

                }
            }
        });
        return true;
    }

    /**
     * Called from the bridge, so view changes are posted to the UI thread. It hides the progress
     * overlay and shows the reload button with the authcode_error text.
     */
    public void showErrorView() {
        if (getActivity() != null) {
            Log.e("showErrorView", "showErrorView");
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.e("run", "run" + (tv_reload == null) + "//" + (progressBar != null));
                    if (tv_reload != null && progressBar != null) {
                        progressBar.setVisibility(View.GONE);
                        tv_reload.setVisibility(View.VISIBLE);
                        tv_reload.setText(getString(R.string.authcode_error));
                    }
                }
            });
        }
    }

    /**
     * Tells the page to log out through its "logout" handler, then deletes all web storage held by
     * the engine.
     */
    public void clearPageCache() {
        webView.callHandler("logout", new Object[]{}, new OnReturnValue<Object>() {
            @Override
            public void onValue(Object retValue) {
                Log.e("ReturnValue", retValue.toString());
            }
        });
        WebStorage.getInstance().deleteAllData();
    }

    /**
     * On the UI thread: if the reload button is hidden, it reloads the current page. Otherwise it
     * clicks the button, so the connectivity check and loadData path in initListener run instead.
     */
    public void reload() {
        if (getActivity() != null)
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (webView != null && (tv_reload != null && tv_reload.getVisibility() != View.VISIBLE)) {
                        webView.reload();
                    }else if (tv_reload != null){
                        tv_reload.performClick();
                    }
                }
            });
    }

}
