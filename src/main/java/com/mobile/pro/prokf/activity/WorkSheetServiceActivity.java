/*
 * Hosts the web page named by the "url" extra in a WebView with JavaScript, DOM storage and the
 * app cache enabled. The title bar follows the page title, the back key walks web history before
 * leaving, and downloads go to an external app through an ACTION_VIEW intent. A JavaScript object
 * named "prokfExt" lets the page close the activity. MyChromeClient grants permission requests
 * only to pages with the start URL's scheme, host and port. It runs file selection through
 * startActivityForResult and keeps the WebView callback in mUploadMessage or mUploadMessage5 until
 * onActivityResult delivers and clears it.
 */
package com.mobile.pro.prokf.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.mobile.pro.prokf.R;
import com.mobile.pro.prokf.base.BaseActivity;

public class WorkSheetServiceActivity extends BaseActivity {
    public final static String NO_TITLE = "NO_TITLE";
    /**
     * The two request codes keep the single-Uri callback of openFileChooser apart from the
     * Uri-array callback of onShowFileChooser.
     */
    public static final int FILECHOOSER_RESULTCODE = 5173;
    private ValueCallback<Uri> mUploadMessage;
    public static final int FILECHOOSER_RESULTCODE_FOR_ANDROID_5 = 5174;
    private ValueCallback<Uri[]> mUploadMessage5;
    private WebView webView;
    /**
     * Set only when a non-empty url extra is loaded. While it is null, isStartOrigin returns false
     * and every permission request is denied.
     */
    private Uri startUri;

    @SuppressLint("JavascriptInterface")
    @Override
    public void initView() {
        setContentView(R.layout.activity_worksheet_service);
        webView = (WebView) findViewById(R.id.web_view);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setAllowFileAccess(true);
        settings.setDomStorageEnabled(true);
        // The cache path is set before app caching is switched on.
        String appCachePath = getApplicationContext().getCacheDir().getAbsolutePath();//得到app的缓存目录
        settings.setAppCachePath(appCachePath);
        settings.setAppCacheEnabled(true);//设置开启缓存
        // On API 17 and later, pages can call only the methods marked @JavascriptInterface, so
        // closeWindow is reachable from the page.
        webView.addJavascriptInterface(new JsInteraction(), "prokfExt");
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {//捕捉返回键
        // The back key steps through page history first, and leaves the activity only when the
        // WebView has no earlier page.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {//goBack if there are histories to go back
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        tv_title.setText("正在加载...");
        webView.setWebChromeClient(new MyChromeClient());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Sets the title from the finished page only when it is non-empty, so the loading
                // text stays otherwise.
                String title = view.getTitle();
                if (!TextUtils.isEmpty(title)) {
                    tv_title.setText(title);
                }
            }
        });
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // Every download is handed to another app as a browsable view of its URL.
                // startActivity throws ActivityNotFoundException if no app can handle it.
                Intent myIntent = new Intent(Intent.ACTION_VIEW);
                myIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                myIntent.setData(Uri.parse(url));
                startActivity(myIntent);
            }
        });
        Intent intent = getIntent();
        String mUrl = intent.getStringExtra("url");
        // Without a url extra nothing is loaded, startUri stays null, and the title keeps its
        // loading text.
        if(!TextUtils.isEmpty(mUrl)){
            startUri = Uri.parse(mUrl);
            webView.loadUrl(mUrl);
        }
    }

    /**
     * Scheme and host are compared case-insensitively and ports exactly. getPort returns -1 when a
     * URL has no explicit port, so a host without a port does not match the same host written with
     * :443.
     */
    private boolean isStartOrigin(Uri origin) {
        if (startUri == null || origin == null || startUri.getScheme() == null || startUri.getHost() == null) {
            return false;
        }
        return startUri.getScheme().equalsIgnoreCase(origin.getScheme())
                && startUri.getHost().equalsIgnoreCase(origin.getHost())
                && startUri.getPort() == origin.getPort();
    }

    @Override
    public void initListener() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the WebView once the activity itself has been torn down.
        webView.destroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == FILECHOOSER_RESULTCODE) {
            // A result that arrives with no pending callback is ignored.
            if (null == mUploadMessage) return;
            // A cancel or a missing intent delivers null. The field is cleared so the next chooser
            // starts with a new callback.
            Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();
            mUploadMessage.onReceiveValue(result);
            mUploadMessage = null;
        } else if (requestCode == FILECHOOSER_RESULTCODE_FOR_ANDROID_5) {
            if (null == mUploadMessage5) return;
            // parseResult turns the result code and intent into a Uri array, or null on cancel.
            mUploadMessage5.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, intent));
            mUploadMessage5 = null;
        }
    }

    @Override
    public Handler getHandler() {
        // No Handler is provided, because nothing on this screen posts messages.
        return null;
    }

    //============================= js callback ===============================
    public class JsInteraction {
        public void goActivity(String classname) {
        }

        // 当js触发closeWindow方法时，android就会触发它
        @JavascriptInterface
        public void closeWindow() {
            // Ends the activity from the page. onDestroy then destroys the WebView.
            WorkSheetServiceActivity.this.finish();
        }
    }

    //============================= chrome client ===============================
    public class MyChromeClient extends WebChromeClient {

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public void onPermissionRequest(PermissionRequest request) {
            // PermissionRequest exists only from Lollipop on, so older devices skip this block.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (isStartOrigin(request.getOrigin())) {
                    // Grants every resource the matching page asked for, not a subset.
                    request.grant(request.getResources());
                } else {
                    request.deny();
                }
            }
        }

        //处理alert弹出框
        @Override
        public boolean onJsAlert(WebView view, String url, String message,
                                 JsResult result) {
            // Confirms the alert at once without showing a dialog, so the page's script continues.
            // Returning true tells the WebView the alert was handled here.
            result.confirm();
            return true;  // 一定要返回true
        }

        @Override
        public void onReceivedTitle(WebView webView, String title) {
            super.onReceivedTitle(webView, title);
            // A null title leaves whatever title is already shown.
            if (title != null) {
                tv_title.setText(title);
            }
        }

        /**
         * These overloads are not WebChromeClient overrides. Each one delegates to the
         * three-argument form.
         */
        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            openFileChooser(uploadMsg, "*/*");
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
            openFileChooser(uploadMsg, acceptType, null);
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            // The callback is stored for onActivityResult, which delivers the chosen Uri under
            // FILECHOOSER_RESULTCODE.
            mUploadMessage = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("*/*");
            WorkSheetServiceActivity.this.startActivityForResult(
                    Intent.createChooser(i, "文件浏览"),
                    FILECHOOSER_RESULTCODE);
        }

        public boolean onShowFileChooser(WebView webView,
                                         ValueCallback<Uri[]> filePathCallback,
                                         FileChooserParams fileChooserParams) {
            // A callback still pending is completed with null before it is replaced, so the
            // earlier request does not stay open.
            if (mUploadMessage5 != null) {
                mUploadMessage5.onReceiveValue(null);
                mUploadMessage5 = null;
            }
            mUploadMessage5 = filePathCallback;
            // createIntent builds the picker intent from the page's file-input parameters.
            Intent intent = fileChooserParams.createIntent();
            try {
                WorkSheetServiceActivity.this.startActivityForResult(intent, FILECHOOSER_RESULTCODE_FOR_ANDROID_5);
            } catch (ActivityNotFoundException e) {
                // If no app can pick files, the callback is dropped, and returning false tells the
                // WebView the chooser was not shown.
                mUploadMessage5 = null;
                return false;
            }
            return true;
        }
    }

}
