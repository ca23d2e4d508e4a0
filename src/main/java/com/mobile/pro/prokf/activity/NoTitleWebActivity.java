/*
 * Hosts a full-screen DSBridge DWebView (built on the com.tencent.smtt web view) and exposes
 * native calls to page scripts under the name "nativeApp", attached only while the loaded URL
 * passes SysConfig.isOwnHost. Page calls go through JSInterFace, which launches other screens
 * (scanner, dialer, chat, wallet, a new instance of this activity) or passes a parsed payment map
 * to payWechat. Results come back through onActivityResult, which either feeds picked images to
 * the pending file-chooser callback or turns a scan result into a type code and a string for the
 * page's "scanCode" handler. A local "refresh_pay_status" broadcast triggers the page's
 * "callPayStatus" handler. The back key is routed to the page's "goPageBack" handler while web
 * history exists; otherwise the activity finishes with a slide animation.
 */
package com.mobile.pro.prokf.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.mobile.pro.prokf.R;
import com.mobile.pro.prokf.SysConfig;
import com.mobile.pro.prokf.dialog.TipDialog;
import com.mobile.pro.prokf.utils.OpenShopManager;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.yuyh.library.imgsel.ImageLoader;
import com.yuyh.library.imgsel.ImgSelActivity;
import com.yuyh.library.imgsel.ImgSelConfig;
import com.yuyh.library.imgsel.utils.StatusBarCompat;

import java.io.File;
import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import wendu.dsbridge.CompletionHandler;
import wendu.dsbridge.DWebView;
import wendu.dsbridge.OnReturnValue;

public class NoTitleWebActivity extends AppCompatActivity {
    /**
     * Launch extras: PATH_URL is the page to load, SHOW_APP_BAR shows the title bar with a back
     * button, and SHOW_PAGE_TITLE only picks the status bar color; both booleans default to false.
     */
    public static final String PATH_URL = "path_url";
    public static final String SHOW_APP_BAR = "show_app_bar";
    public static final String SHOW_PAGE_TITLE = "show_page_title";
    public static final int REQ_CAMERA = 111;
    private DWebView webView;
    private TextView tvTitle;
    /**
     * Pending file-chooser callback stored by onShowFileChooser; onActivityResult answers it with
     * the picked URIs, or with null on cancel, and then clears it.
     */
    private ValueCallback upload;
    private LinearLayout progressBar;
    private TextView tvInfo;
    private RelativeLayout appBar;
    private ImageView ivBack;
    /**
     * Request codes matched in onActivityResult: REQ_IMAGE for the image picker, REQ_SCAN for
     * QrCodeActivity.
     */
    private static final int REQ_IMAGE = 12;
    private static final int REQ_SCAN = 14;
    private IWXAPI api;
    private ImageLoader imageLoader;
    /**
     * One shared picker config; onShowFileChooser overwrites its multiSelect and toCamera before
     * every launch, so the builder values for those two are only initial values.
     */
    private ImgSelConfig imgSelConfig;
    private BroadcastReceiver receiver;
    /**
     * Created once in configWeb, then attached or removed again at each page start depending on
     * the page host.
     */
    private JSInterFace bridge;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //初始化内核参数
        HashMap<String, Object> map = new HashMap<>();
        // Kernel options are handed to QbSdk before setContentView inflates the web view from the
        // layout.
        map.put("use_speedy_classloader", true);
        map.put("use_dexloader_service", true);
        QbSdk.initTbsSettings(map);
        setContentView(R.layout.fragment_web);
        // This extra only chooses the status bar color; it shows or hides no view.
        if (getIntent().getBooleanExtra(SHOW_PAGE_TITLE, false)) {
            StatusBarCompat.compat(this, ContextCompat.getColor(this, R.color.title_bar_bg));
        } else {
            StatusBarCompat.compat(this, ContextCompat.getColor(this, R.color.web_status));
        }
        webView = (DWebView) findViewById(R.id.webLoadView);
        progressBar = (LinearLayout) findViewById(R.id.progressBar);
        tvInfo = (TextView) findViewById(R.id.tvInfo);
        appBar = (RelativeLayout) findViewById(R.id.appBar);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        ivBack = (ImageView) findViewById(R.id.iv_back);
        // Without this extra the bar keeps its layout visibility and the back icon gets no
        // listener, but the hardware back key still reaches onBack through dispatchKeyEvent.
        if (getIntent().getBooleanExtra(SHOW_APP_BAR, false)) {
            appBar.setBackgroundColor(ContextCompat.getColor(this, R.color.title_bar_bg));
            appBar.setVisibility(View.VISIBLE);
            ivBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBack();
                }
            });
        }

        imageLoader = new ImageLoader() {
            @Override
            public void displayImage(Context context, String path, ImageView imageView) {
                // Glide draws the thumbnails shown inside the picker.
                Glide.with(context).load(path).into(imageView);
            }
        };
        // Defaults: single selection with cropping and a camera entry; the chooser flags later
        // override selection and camera.
        imgSelConfig = new ImgSelConfig.
                Builder(imageLoader).
                statusBarColor(ContextCompat.getColor(this, R.color.web_status)).
                titleBgColor(ContextCompat.getColor(this, R.color.web_status)).
                multiSelect(false).
                needCrop(true).
                needCamera(true).
                build();
        // configWeb must run before loadUrl so the clients, and the bridge for an own-host URL,
        // are in place for the first page.
        configWeb();
        webView.loadUrl(getIntent().getStringExtra(PATH_URL));
        // payWechat does nothing while api is null, so a payment call arriving before this line
        // sends no request.
        api = WXAPIFactory.createWXAPI(this, "wxappid");
        api.registerApp("wxappid");
        // Paired with unRegisterLocalBroadCast in onDestroy.
        registerLocalBroadCast();
    }

    private void configWeb() {
        //设置api
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setAllowFileAccess(true);
        settings.setDomStorageEnabled(true);
        // Appends a fixed suffix to the default user agent so served pages can see the requests
        // come from this app's web view.
        settings.setUserAgent(settings.getUserAgentString() + "/prokfapp");

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // The title is written to the app bar text even when the bar is hidden.
                tvTitle.setText(title);
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                upload = filePathCallback;
                int mode = fileChooserParams.getMode();
                // The page's chooser params decide the mode: an input that allows multiple files
                // sets multiSelect true, and one that requests capture sets toCamera true;
                // otherwise both are false.
                if(mode==FileChooserParams.MODE_OPEN_MULTIPLE) {
                    imgSelConfig.multiSelect = true;
                } else {
                    imgSelConfig.multiSelect = false;
                }
                if(fileChooserParams.isCaptureEnabled()) {
                    imgSelConfig.toCamera = true;
                } else {
                    imgSelConfig.toCamera = false;
                }
                // Returning true means the app answers the stored callback itself, later, in
                // onActivityResult.
                ImgSelActivity.startActivity(NoTitleWebActivity.this,imgSelConfig,REQ_IMAGE);
                return true;
            }
        });
        //加载网页显示进度条
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
                super.onPageStarted(webView, s, bitmap);
                // 原生接口只对本应用自己的网页开放
                if (SysConfig.isOwnHost(s)) {
                    NoTitleWebActivity.this.webView.addJavascriptObject(bridge, "nativeApp");
                } else {
                    NoTitleWebActivity.this.webView.removeJavascriptObject("nativeApp");
                }
                // The progress row is shown at each start and hidden on finish or error, so a
                // failed load does not leave it on screen.
                if(progressBar!=null) {
                    progressBar.setVisibility(View.VISIBLE);
                    tvInfo.setText("加载中...");
                }
            }

            @Override
            public void onPageFinished(WebView webView, String s) {
                super.onPageFinished(webView, s);
                if(progressBar!=null) {
                    progressBar.setVisibility(View.GONE);
                }
                Log.e("url==",s);
            }

            @Override
            public void onReceivedError(WebView webView, int i, String s, String s1) {
                super.onReceivedError(webView, i, s, s1);
                if(progressBar!=null) {
                    progressBar.setVisibility(View.GONE);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                Log.e("---","view.getUrl()="+view.getUrl());
                // Only logs; returning the super result leaves the loading decision to the default
                // client.
                return super.shouldOverrideUrlLoading(view, request);
            }
        });
        // The bridge keeps this activity and web view; the initial URL is checked here, before
        // loadUrl, so an own-host first page has the object from the start.
        bridge = new JSInterFace(this,webView);
        if (SysConfig.isOwnHost(getIntent().getStringExtra(PATH_URL))) {
            webView.addJavascriptObject(bridge, "nativeApp");
        }
    }

    private void registerLocalBroadCast() {
        // The receiver is created lazily so repeated calls reuse the same instance.
        if(receiver==null) {
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // The action is matched case-insensitively; the page's callPayStatus handler
                    // gets no arguments, and its return value is only logged.
                    if(intent!=null && "refresh_pay_status".equalsIgnoreCase(intent.getAction())) {
                        if(webView!=null) {
                            webView.callHandler("callPayStatus", new Object[]{}, new OnReturnValue<Object>() {

                                @Override
                                public void onValue(Object o) {
                                    Log.e("onReceiveValue", o.toString());
                                }
                            });
                        }
                    }
                }
            };
        }
        IntentFilter intentFilter = new IntentFilter("refresh_pay_status");
        intentFilter.setPriority(1000);
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, intentFilter);
    }

    private void unRegisterLocalBroadCast() {
        // The null check covers the case where onCreate failed before registration.
        if(receiver!=null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unRegisterLocalBroadCast();
    }

    /**
     * Page scripts call these methods off the UI thread, so any view work is posted with
     * runOnUiThread; methods taking a CompletionHandler answer asynchronously, and the others
     * return a value directly.
     */
    private static class JSInterFace {
        private FragmentActivity activity;
        private DWebView webView;

        public JSInterFace(FragmentActivity activity,DWebView webView) {
            this.activity = activity;
            this.webView = webView;
        }

        @JavascriptInterface
        public String getHeadImage(Object msg) {
            // Joins the agent's server address and head-image path with a slash, for example base
            // "h" and image "a.png" give "h/a.png"; it returns an empty string when no agent is
            // set.
            if (SysConfig.curAgent != null) {
                return SysConfig.curAgent.getHttpAdd() + "/" + SysConfig.curAgent.getHeadImg();
            }
            return "";
        }

        /**
         * Fixed answers: the page is always told that this is not a new window and that the main
         * title is not shown.
         */
        @JavascriptInterface
        public boolean isNewWindow(Object msg) {
            return false;
        }

        @JavascriptInterface
        public void closeWindow(Object msg) {
            activity.finish();
        }

        @JavascriptInterface
        public boolean mainTitleShow(Object msg) {
            return false;
        }

        @JavascriptInterface
        public void canCloseWindow(Object msg, final CompletionHandler handler) {
            // canGoBack is read on the UI thread; completing with true means no web history is
            // left, so the page may close the window.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    handler.complete(!webView.canGoBack());
                }
            });
        }

        @JavascriptInterface
        public void scanBarCode(Object msg) {
            // The scanner's answer returns to onActivityResult under REQ_SCAN and is forwarded to
            // the page's scanCode handler.
            Intent intent = new Intent(activity,QrCodeActivity.class);
            intent.putExtra("browser",true);
            activity.startActivityForResult(intent,REQ_SCAN);
        }

        @JavascriptInterface
        public void callPhone(Object msg) {
            Intent intent = new Intent(Intent.ACTION_DIAL);

            try {
                // msg is parsed from its string form, so {"value":"12345"} dials tel:12345; if
                // parsing fails the dialer still opens, with no number filled in.
                JSONObject o = new JSONObject(String.valueOf(msg));
                String phone = o.getString("value");
                intent.setData(Uri.parse("tel:" + phone));
            } catch (JSONException e) {

            }
            activity.startActivity(intent);
        }

        /**
         * 固定返回高度0
         * @param msg
         * @param handler
         */
        @JavascriptInterface
        public void statusBarHeight(Object msg,final CompletionHandler handler) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("height",0);
                handler.complete(jsonObject);
            } catch (Exception e) {

            }
        }

        @JavascriptInterface
        public void tokenExpired(Object msg,final CompletionHandler handler) {
            // The page receives {"success":false} on error, or {"code":..., "success":true} on
            // success; the phone argument is not forwarded.
            OpenShopManager.loadAddress("",new OpenShopManager.OpenCallback() {
                @Override
                public void error() {
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("success",false);
                        handler.complete(jsonObject);
                    } catch (Exception e) {

                    }
                }
                @Override
                public void success(String phone,String code) {
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("code",code);
                        jsonObject.put("success",true);
                        handler.complete(jsonObject);
                    } catch (Exception e) {

                    }
                }
            });
        }

        @JavascriptInterface
        public void startTempChat(Object msg) {
            try {
                // Unlike the other methods, msg is cast directly to JSONObject; any other type
                // falls into the catch, which shows the invalid-user toast.
                JSONObject jsonObject = (JSONObject) msg;
                String acceptorAgentId = jsonObject.getString("acceptorAgentId");
                // An empty acceptorAgentId skips the lookup and only shows the toast on the UI
                // thread.
                if(!TextUtils.isEmpty(acceptorAgentId)) {
                    final TipDialog tipDialog = new TipDialog(activity);
                    tipDialog.setMsg("请稍后");
                    tipDialog.show();
                    // Read before the asynchronous lookup and kept final for the chat intent built
                    // in the callback.
                    final String sendBody = jsonObject.getString("message");
                    OpenShopManager.getTemChatAgent(acceptorAgentId, new OpenShopManager.TemChatCallBack() {
                        @Override
                        public void onSuccess(Object agent) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    tipDialog.dismiss();
                                    // Opens an interim chat with the returned agent and asks
                                    // ChatActivity to send sendBody at once; the agent object is
                                    // put into the intent as a Serializable.
                                    Intent intent = new Intent(activity,ChatActivity.class);
                                    intent.putExtra("key_chat_type", "interim");
                                    intent.putExtra("key_chat_object", (Serializable) agent);
                                    intent.putExtra("directSend", true);
                                    intent.putExtra("sendBody", sendBody);
                                    activity.startActivity(intent);
                                }
                            });

                        }

                        @Override
                        public void onError() {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    tipDialog.dismiss();
                                    Toast.makeText(activity,"用户信息无效",Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    });
                } else {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(activity,"用户信息无效",Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity,"用户信息无效",Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }

        @JavascriptInterface
        public void wechatPay(Object msg) {
            if(msg!=null) {
                try {
                    // The nested "value" object is converted to a HashMap with Gson so payWechat
                    // can read fields by name; a parse or cast error is printed and no request is
                    // sent.
                    JSONObject jsonObject = new JSONObject(String.valueOf(msg));
                    JSONObject value = jsonObject.getJSONObject("value");
                    if(value!=null) {
                        GsonBuilder gsonBuilder = new GsonBuilder();
                        Gson gson = gsonBuilder.create();
                        Map map = gson.fromJson(value.toString(),HashMap.class);
                        ((NoTitleWebActivity)activity).payWechat(map);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @JavascriptInterface
        public void chargeWallet(Object msg) {
            Intent intent = new Intent(activity,MyMoneyActivity.class);
            activity.startActivity(intent);
        }

        @JavascriptInterface
        public void openWindow(Object msg) {
            // Opens a new instance of this activity in a new task, using the "value" field as its
            // PATH_URL; if parsing fails it starts with no URL.
            Intent intent = new Intent(activity,NoTitleWebActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                JSONObject jsonObject = new JSONObject(String.valueOf(msg));
                String value = jsonObject.getString("value");
                intent.putExtra(NoTitleWebActivity.PATH_URL,value);
            } catch (JSONException e) {

            }
            activity.startActivity(intent);
            // Slides in from the right, the reverse of the animation used in finish.
            activity.overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
        }
    }

    /**
     * Reads appId, partnerId, prepayId, nonceStr, timeStamp and paySign from the page's map and
     * fixes packageValue. Each value is cast to String, so a numeric field in the page JSON throws
     * here, and wechatPay's catch handles it.
     */
    private void payWechat(Map map) {
        if(api!=null) {
            PayReq request = new PayReq();
            request.appId = (String)map.get("appId");
            request.partnerId = (String)map.get("partnerId");
            request.prepayId = (String)map.get("prepayId");
            request.nonceStr = (String)map.get("nonceStr");
            request.timeStamp = (String)map.get("timeStamp");
            request.packageValue = "Sign=WXPay";
            request.sign = (String)map.get("paySign");

            api.sendReq(request);
        }
    }

    /**
     * Sends the page's scanCode handler the pair (type code, data string); the handler's return
     * value is only logged.
     */
    public void evaluateJavascript(int resultCode,String resultData){
        webView.callHandler("scanCode", new Object[]{resultCode, resultData}, new OnReturnValue<Object>() {
            @Override
            public void onValue(Object retValue) {
                Log.e("onReceiveValue", retValue.toString());
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each returned path becomes a file URI, so two picked images give a two-element array
        // passed to the pending chooser callback.
        if (requestCode == REQ_IMAGE && resultCode == RESULT_OK) {
            if(data!=null) {
                List<String> pathList = data.getStringArrayListExtra("result");
                if(!pathList.isEmpty()){
                    Uri[] uris = new Uri[pathList.size()];
                    for(int i=0;i<pathList.size();i++) {
                        uris[i] = Uri.fromFile(new File(pathList.get(i)));
                    }
                    upload.onReceiveValue(uris);
                    upload = null;
                }
            }
        } else if (resultCode == RESULT_CANCELED) {
            try {
                if(upload!=null) {
                    upload.onReceiveValue(null);
                    upload = null;
                }
            } catch (Exception e) {
            }
        } else if (requestCode == REQ_SCAN && resultCode == RESULT_OK) {
            if(data!=null) {
                String resultData = "";
                // The type starts at 1, and each later check overwrites earlier ones, so order
                // decides precedence: 5 for show_choose, 6 for a bar code, 3 for VIN, 4 for a
                // vehicle license, and 7 for an ID card.
                int scanType = 1;
                if (data.hasExtra("value")) {
                    resultData = data.getStringExtra("value");
                }
                if (data.hasExtra("show_choose")) {
                    scanType = 5;
                }

                // Replaces the text with the integer as a string, for example 2 becomes "2",
                // without changing scanType; the default is 0 when the value is missing.
                if (data.hasExtra("order_type")) {
                    resultData = String.valueOf(data.getIntExtra("order_type", 0));
                }

                // Because later checks win, an intent holding both bar_code_result and
                // scan_id_card ends as type 7 with the ID-card JSON.
                if(data.hasExtra("bar_code_result")) {
                    scanType = 6;
                    resultData = data.getStringExtra("bar_code_result");
                }
                if (data.hasExtra("scan_vin")) {
                    scanType = 3;
                }

                if (data.hasExtra("vehicle_license")) {
                    try {
                        JSONObject jsonObject = new JSONObject();
                        // The scanner's value, value1 and value2 extras become the vin,
                        // licensePlate and engineNum fields.
                        jsonObject.put("vin", data.getStringExtra("value"));
                        jsonObject.put("licensePlate", data.getStringExtra("value1"));
                        jsonObject.put("engineNum", data.getStringExtra("value2"));
                        resultData = jsonObject.toString();
                    } catch (Exception e) {

                    }
                    scanType = 4;
                }

                if (data.hasExtra("scan_id_card")) {
                    try {
                        JSONObject jsonObject = new JSONObject();
                        // The front side carries personal fields, and any other side carries the
                        // validity dates and issuing organ; idCardSide is added in both cases.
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
                        resultData = jsonObject.toString();
                    } catch (Exception e) {

                    }
                    scanType = 7;
                }
                evaluateJavascript(scanType,resultData);
            }
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Both down and up events of the back key are consumed, and only the up event acts, so one
        // press calls onBack exactly once.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                onBack();
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    private void onBack() {
        // While web history exists, going back is left to the page's goPageBack handler rather
        // than webView.goBack; otherwise the activity closes.
        if (canBack()) {
            webView.callHandler("goPageBack", new Object[]{}, new OnReturnValue<String>() {

                @Override
                public void onValue(String param) {

                }
            });
        } else {
            finish();
        }
    }

    private boolean canBack() {
        return webView.canGoBack();
    }

    @Override
    public void finish() {
        super.finish();
        // Slides out to the right, mirroring the slide-in used by openWindow.
        overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
    }
}
