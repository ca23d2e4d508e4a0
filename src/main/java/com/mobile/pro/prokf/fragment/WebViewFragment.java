/*
 * Hosts a WebView that opens the page whose address is passed in the fragment arguments under
 * URL_KEY and shows a progress bar while it loads. initView finds the views and applies the
 * WebView settings. initData attaches the clients and starts the load. The lifecycle overrides
 * pass pause and resume on to the WebView and destroy it when the fragment is destroyed.
 */
package com.mobile.pro.prokf.fragment;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.mobile.pro.prokf.R;
import com.mobile.pro.prokf.base.BaseFragment;

public class WebViewFragment extends BaseFragment {

    /**
     * Argument key whose string value initData loads; the fragment's arguments must hold it or the
     * load has no address.
     */
    public final static String URL_KEY="url_key";
    private WebView web_view;
    private ProgressBar progress;


    @Override
    protected int setView() {
        return R.layout.fragment_web_view;
    }

    @Override
    protected void initView(View mView) {
        web_view = mView.findViewById(R.id.web_view);
        progress = mView.findViewById(R.id.progress);


        configWeb();


    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Returning true after loadUrl keeps every followed link inside this WebView instead of
        // handing it to another app.
        web_view.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        web_view.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView webView, int newProgress) {
                // The bar is hidden only at exactly 100, so it reappears whenever a new load
                // reports a lower value.
                if (newProgress==100){
                    progress.setVisibility(View.GONE);
                }else {
                    progress.setVisibility(View.VISIBLE);
                }
                progress.setProgress(newProgress);
            }
        });
        // Relies on web_view having been set by initView.
        web_view.loadUrl(getArguments().getString(URL_KEY));
    }

    @Override
    protected void initListener() {

    }



    private  void  configWeb() {
        web_view.getSettings().setJavaScriptEnabled(true);
        // Cached content is used whenever it exists, even if stale, and the network is used only
        // on a cache miss.
        web_view.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        web_view.getSettings().setLoadWithOverviewMode(true);
        web_view.getSettings().setUseWideViewPort(true);
        web_view.setScrollbarFadingEnabled(false); // 设置webview默认滚动条显示（否）
        web_view.getSettings().setBuiltInZoomControls(false); // 显示或隐藏缩放控件
        web_view.getSettings().setJavaScriptCanOpenWindowsAutomatically(true); // 支持通过js打开新的窗口
        web_view.getSettings().setDatabaseEnabled(true); // 启用数据库
        web_view.getSettings().setAppCacheEnabled(true);
        web_view.getSettings().getLayoutAlgorithm(); // 获取布局算法
        web_view.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL); // 布局算法，普通
        web_view.setSoundEffectsEnabled(true); // 设置音效

        web_view.setKeepScreenOn(true); // 保持屏幕开启
    }

    @Override
    public void onPause() {
        super.onPause();
        web_view.onPause();
    }

    @Override
    public void onResume() {
        // The WebView resumes before the superclass, while onPause pauses it after the superclass.
        web_view.onResume();
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // web_view is nulled after destroy, so getWeb_view returns null from then on.
        if (web_view!=null){
            web_view.destroy();
            web_view=null;
        }
        super.onDestroy();
    }

    public WebView getWeb_view() {
        return web_view;
    }
}
