/*
 * Scans codes through the camera view and decides where each decoded text goes. The camera and
 * scanning start in onResume, the camera stops in onStop, and scanner resources are released in
 * onDestroy. Results arrive in onScanQRCodeSuccess. A web link with urlType=mch on the app's own
 * host first gets a token from the remote server, then opens a preauth URL in
 * WorkSheetServiceActivity. Other links open directly, with the session token added when the host
 * is the app's own. Non-link text goes back to a caller that passed browser=true, or else is shown
 * in QrCodeResultActivity.
 */
package com.mobile.pro.prokf.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.bingoogolapple.qrcode.zxing.ZXingView;

import com.bumptech.glide.Glide;
import com.mobile.pro.prokf.R;
import com.mobile.pro.prokf.SysConfig;
import com.mobile.pro.prokf.base.BaseActivity;
import com.mobile.pro.prokf.utils.JavaRemoteUtils;
import com.mobile.pro.prokf.utils.Util;
import com.garrotix.rpc.ICallRemoteJavaResponder;
import com.garrotix.rpc.JavaRemoteCallClient;
import com.yuyh.library.imgsel.utils.StatusBarCompat;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 扫一扫
 */

public class QrCodeActivity extends BaseActivity implements QRCodeView.Delegate {

    /**
     * Extra key for returning the raw decoded text through setResult when the activity was started
     * with the browser flag.
     */
    public static final String BAR_CODE_RESULT = "bar_code_result";

    private ImageView flashlight;
    private QRCodeView mQRCodeView;
    private ImageView gobackbutton;
    /**
     * Flashlight state for the single toggle button; it starts false, so the first tap turns the
     * light on.
     */
    private boolean lightopen = false;

    @Override
    public void initView() {
        setContentView(R.layout.activity_qrcode);

        mQRCodeView = (ZXingView) findViewById(R.id.zxingview);
        gobackbutton=findViewById(R.id.gobackbutton);
        flashlight=findViewById(R.id.flashlight);
        // Makes this activity the receiver of scan-success and camera-error callbacks.
        mQRCodeView.setDelegate(this);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        StatusBarCompat.compat(this, ContextCompat.getColor(this,R.color.alpha_black));

    }

    @Override
    public void initListener() {
        gobackbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        flashlight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap flips the flag, switches the torch and swaps the button icon, so the
                // flag and the icon stay in step.
                if(!lightopen){
                    lightopen=true;
                    mQRCodeView.openFlashlight();
                    Glide.with(QrCodeActivity.this).load(R.drawable.light_open).into(flashlight);
                }else {
                    lightopen=false;
                    mQRCodeView.closeFlashlight();
                    Glide.with(QrCodeActivity.this).load(R.drawable.light_close).into(flashlight);
                }

            }
        });

    }


    @Override
    protected void onResume() {
        super.onResume();
        // The camera restarts on every resume to pair with stopCamera in onStop;
        // startSpotAndShowRect then begins decoding and draws the scan frame.
        mQRCodeView.startCamera();

        mQRCodeView.startSpotAndShowRect();
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mQRCodeView.onDestroy();

    }

    @Override
    protected void onStop() {
        // The camera stops before super.onStop, so it is released as the activity leaves the
        // foreground.
        mQRCodeView.stopCamera();
        super.onStop();
    }

    @Override
    public void onScanQRCodeSuccess(String result) {
        // Vibrates for 200 ms on every decode callback, including an empty result.
        Util.vibrate(this, 200L);
        if (!TextUtils.isEmpty(result)) {


            // Lowercasing is used only for this check; the original text is used everywhere below.
            if (result.toLowerCase().startsWith("http")||result.toLowerCase().startsWith("https")){
                String urlType=  getUrlParams(result,"urlType");
                // The urlType match ignores case, so "...?urlType=MCH" takes the token path when
                // the host is the app's own.
                if("mch".equalsIgnoreCase(urlType) && SysConfig.isOwnHost(result)){
                    Log.e("result===",result);
                    // If no remote client is available, nothing happens: there is no navigation
                    // and no message.
                    JavaRemoteCallClient remoteClient = JavaRemoteUtils.getMainServer();
                    if (remoteClient!=null){
                        final ICallRemoteJavaResponder responder = new ICallRemoteJavaResponder() {
                            @Override
                            public void onResult(Object resultData) {
                                // The result is read as a map whose "data" entry holds the token;
                                // an empty token leaves the screen unchanged.
                                final Map<String, Object> data = (Map<String, Object>) resultData;
                                final String status = (String) data.get("data");
                                if (TextUtils.isEmpty(status)){

                                }else{
                                    final String token = status;
                                    // Navigation is posted with runOnUiThread, so it runs on the
                                    // UI thread whichever thread delivers the callback.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            URI uri = null;
                                            try {
                                                uri = new URI(result);
                                                String surl= uri.getScheme()+"://"+uri.getAuthority();
                                                String durl=surl+"/preauth?code="+token+"&redirect="+URLEncoder.encode(result,"utf-8");
                                                Log.e("url===",durl);
                                                Intent intent = new Intent(QrCodeActivity.this, WorkSheetServiceActivity.class);
                                                // CLEAR_TOP removes any activities above an existing
                                                // WorkSheetServiceActivity; finishing here keeps
                                                // Back from returning to the scanner.
                                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                intent.putExtra("url", durl);
                                                QrCodeActivity.this.goActivity(intent);
                                                QrCodeActivity.this.finish();
                                            } catch (URISyntaxException | UnsupportedEncodingException e) {
                                                e.printStackTrace();
                                                QrCodeActivity.this.showToast("无法识别二维码");
                                                // Scanning restarts after a parse failure so the
                                                // user can try again.
                                                mQRCodeView.startSpotAndShowRect();
                                            }

                                        }
                                    });


                                }
                            }

                            @Override
                            public void onStatus(Object status) {
                                QrCodeActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Any status callback is treated as failure; it only shows
                                        // a toast and does not restart scanning.
                                        QrCodeActivity.this.showToast("授权不可用");
                                    }
                                });

                            }
                        };

                        // The current agent id is the only argument; the reply comes back through
                        // the responder above.
                        remoteClient.callRemoteMethod("publishPointManger", "createMalltoken",responder, new Object[]{SysConfig.curAgent.getAgentId()});
                    }

                }else{
                    String trimmed=result.trim();
                    if(TextUtils.isEmpty(trimmed)){
                        return;
                    }else{
                        String durl=trimmed;
                        if(!SysConfig.isOwnHost(durl)){
                            // 别的网站不带本应用的令牌
                        }else if(durl.indexOf("?")>=0){
                            durl+="&token="+SysConfig.sysToken;
                        }else{
                            durl+="?token="+SysConfig.sysToken;
                        }
                        Intent intent = new Intent(QrCodeActivity.this, WorkSheetServiceActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("url", durl);
                        QrCodeActivity.this.goActivity(intent);
                        QrCodeActivity.this.finish();
                    }
                }
            }else{
                // With browser=true the caller receives the text as a result instead of a result
                // screen; finish below runs in both cases.
                if(this.getIntent().getBooleanExtra("browser",false)){
                    Intent intent=new Intent();
                    intent.putExtra(QrCodeActivity.BAR_CODE_RESULT, result);
                    setResult(RESULT_OK, intent);

                }else{
                    startActivity( new Intent(this, QrCodeResultActivity.class).putExtra("result", result));
                }
                finish();

            }

        } else {
            // An empty result only shows a toast, and the scanner stays open.
            showToast("无法识别二维码");
        }
    }


    /**
     * Returns the value of the first query parameter that starts with forkey. For
     * "h?urlType=mch&b=1", the part after "?" splits into "urlType=mch" and "b=1", and removing
     * the key and "=" from the first gives "mch". With no "?", indexOf gives -1, so the whole
     * string is split.
     */
    private String getUrlParams(String url, String forkey) {
        String urlparams = null;
        url = url.substring(url.indexOf("?") + 1);

        String[] params = url.split("&");
        for (String param : params) {
            if (param.startsWith(forkey)) {
                urlparams = param.replace(forkey, "").replace("=", "");
                break;
            }

        }
        // A missing key yields "" rather than null, so callers can compare without a null check.
        if (urlparams == null) {
            urlparams = "";
        }
        return urlparams;
    }
    @Override
    public void onCameraAmbientBrightnessChanged(boolean isDark) {
    }


    @Override
    public Handler getHandler() {
        return null;
    }

    @Override
    public void onScanQRCodeOpenCameraError() {
        // If the camera cannot open, the scanner shows a toast and closes.
        showToast("无法打开摄像头");
        finish();
    }
}
