/*
 * Shows the current agent's web chat embed snippet, two chat links and a QR code for each link,
 * all built from data fetched once from the remote agentService. initData starts that call behind
 * a loading dialog, and the callbacks post to mHandler on the main looper. Message 1 fills the
 * three text views and starts a worker thread that encodes both QR bitmaps, then posts 1922 to put
 * them into the image views. The fetched fields and bitmaps are shared state read later by the
 * copy, save, web-page and upload actions, so before the result arrives those actions see null
 * values. onDestroy recycles both bitmaps.
 */
package com.mobile.pro.prokf.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bingoogolapple.qrcode.zxing.QRCodeEncoder;

import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.ImageUtils;
import com.blankj.utilcode.util.LogUtils;
import com.mobile.pro.prokf.R;
import com.mobile.pro.prokf.SysConfig;
import com.mobile.pro.prokf.base.BaseActivity;
import com.mobile.pro.prokf.utils.JavaRemoteUtils;
import com.garrotix.biz.service.bean.PublishPoint;
import com.garrotix.rpc.ICallRemoteJavaResponder;
import com.garrotix.rpc.JavaRemoteCallClient;

import java.io.File;
import java.util.Map;

public class ChatCodeActivity extends BaseActivity {

    private TextView webpagejscode;
    private TextView allocagentcode;
    private TextView linkagentcode;
    private ImageView imAuto;
    private ImageView imDirect;
    private Button btnUpload;
    /**
     * Base of both chat links: the server's direct-connect address when it is non-empty, otherwise
     * the main site address with its first "http:" turned into "https:".
     */
    private String mainSiteAdd;
    /**
     * Chat page file name from the server; it is the path part of both chat links and is handed to
     * the upload screen.
     */
    private String chatfilename;
    /**
     * Written by the encoder thread and read on the main thread once 1922 arrives; bit1 encodes
     * the talkid link and bit2 the xtid link.
     */
    private Bitmap bit1;
    private Bitmap bit2;
    private String localWebAddress;
    /**
     * Null until message 1 is handled, which is why goWebPage checks it first.
     */
    private PublishPoint publishPoint;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_caht_code);
        webpagejscode=(TextView)findViewById(R.id.webpagejscode);
        allocagentcode=(TextView)findViewById(R.id.allocagentcode);
        linkagentcode=(TextView)findViewById(R.id.linkagentcode);
        imAuto=(ImageView)findViewById(R.id.image_direfct_auto);
        imDirect=(ImageView)findViewById(R.id.image_direfct);
        btnUpload=(Button)findViewById(R.id.btnUpload);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        tv_title.setText(getResources().getString(R.string.custom_webchatCode));
        JavaRemoteCallClient javaRemoteCallClient= JavaRemoteUtils.getUserServer();
        // handleMessage closes this dialog on every message it receives, success or failure.
        openTipDialog(getResources().getString(R.string.loading),true);
        // The call is keyed by the current agent's publish point id. A null result or a status
        // callback posts 3, which shows a network error and closes the screen.
        javaRemoteCallClient.callRemoteMethod("agentService", "getPublishPointAndLocalWebAddressByMobile",new ICallRemoteJavaResponder() {
            @Override
            public void onResult(Object obj) {
                if(obj!=null){
                    LogUtils.e(obj);
                    Message msg=Message.obtain();
                    msg.what=1;
                    msg.obj=obj;
                    mHandler.sendMessage(msg);
                }else{
                    Message msg=Message.obtain();
                    msg.what=3;
                    mHandler.sendMessage(msg);
                }

            }

            @Override
            public void onStatus(Object obj) {
                Message msg=Message.obtain();
                msg.what=3;
                msg.obj=obj;
                mHandler.sendMessage(msg);
            }
        },SysConfig.curAgent.getPublishPointId());
    }

    @Override
    public void initListener() {
        btnUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the chat file name from the server result; if tapped before that result
                // arrives, the extra is null.
                Intent temIntent=new Intent(ChatCodeActivity.this,UpConnectFileActivity.class);
                temIntent.putExtra("filename",chatfilename);
                startActivity(temIntent);
                overridePendingTransition(R.anim.slide_in_from_right,R.anim.slide_out_to_left);
            }
        });
    }

    /**
     * Bound to the main looper so messages from the remote callbacks and from the encoder thread
     * update views on the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()){

        @Override
        public void handleMessage(Message msg) {
            // Runs for every message, including 1922, when no dialog is showing any more.
            closeTipDialog();
            switch (msg.what){
                case 1:// 得到发布点和本地网址信息
                    Map<String, Object> resultMap = (Map<String, Object>) msg.obj;
                    publishPoint=(PublishPoint)resultMap.get("publishPoint");
                    localWebAddress=(String)resultMap.get("localWebAddress");
                    mainSiteAdd=(String)resultMap.get("directConnectAdd");
                    chatfilename=(String)resultMap.get("chatfilename");
                    // Fallback case: an empty or null direct-connect address switches to the main
                    // site address, and replaceFirst changes only its first "http:" so an address
                    // already on https stays as it is.
                    if(TextUtils.isEmpty(mainSiteAdd)){
                        //没有直连地址时使用主站地址
                        String mainSiteAdd_temp=(String)resultMap.get("mainSiteAdd");
                        mainSiteAdd=mainSiteAdd_temp.replaceFirst("http:","https:");
                    }
                    // Builds the embed tag from the local web address forced to https; for publish
                    // point id 7 the src ends in "/jsCode?publishId=7".
                    webpagejscode.setText("<script type=\"text/javascript\" src=\""+localWebAddress.replaceFirst("http:","https:")+"/jsCode?publishId="+publishPoint.getId()+"\"></script>");
                    // The talkid link is keyed by the main publish point id, while the link below
                    // is keyed by the current agent's id.
                    allocagentcode.setText(mainSiteAdd+"/"+chatfilename+"?talkid="+publishPoint.getMainPublishPointId());
                    linkagentcode.setText(mainSiteAdd+"/"+chatfilename+"?xtid="+ SysConfig.curAgent.getAgentId());
                    // QR encoding runs off the main thread; each code is 128 dp square in pixels
                    // and encodes the same strings as the two text views above.
                    new Thread(){
                        @Override
                        public void run() {
                            super.run();
                            bit1=QRCodeEncoder.syncEncodeQRCode(mainSiteAdd+"/"+chatfilename+"?talkid="+publishPoint.getMainPublishPointId(), ConvertUtils.dp2px(128));
                            bit2 =QRCodeEncoder.syncEncodeQRCode(mainSiteAdd+"/"+chatfilename+"?xtid="+SysConfig.curAgent.getAgentId(), ConvertUtils.dp2px(128));
                                Message msg=Message.obtain();
                                msg.what=1922;
                                // Sent only after both bitmaps are assigned, so case 1922 always
                                // sees both set.
                                mHandler.sendMessage(msg);

                        }
                    }.start();
                    break;
                case 3:
                    closeTipDialog();
                    showToast(getResources().getString(R.string.neterror));
                    // A failed load closes the screen, since every action on it depends on the
                    // fetched data.
                    finish();
                break;
                case 1922:
                        imAuto.setImageBitmap(bit1);
                        imDirect.setImageBitmap(bit2);

                    break;

            }
        }
    };

    @Override
    public Handler getHandler() {
        return mHandler;
    }

    public void copywebpagejscodefun(View view){
        // 得到剪贴板管理器
        ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        // 设置内容到剪贴板
        cmb.setPrimaryClip(ClipData.newPlainText("text", webpagejscode.getText()));

        showToast("已复制到剪贴板");
    }

    /**
     * Opens the main server's help page for the main publish point id in a browser via
     * ACTION_VIEW; it does nothing until the result has been loaded.
     */
    public void goWebPage(View view){
        if(publishPoint==null){
            return;
        }
        String url= SysConfig.mainServerAddress+"/shorturlhelpa.html?id="+publishPoint.getMainPublishPointId();
        Intent track = new Intent();
        track.setAction(Intent.ACTION_VIEW);
        track.setData(Uri.parse(url));
        startActivity(track);
    }

    public void copyallocagentcodefun(View view){
        ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        // 设置内容到剪贴板
        cmb.setPrimaryClip(ClipData.newPlainText("text", allocagentcode.getText()));
        showToast("已复制到剪贴板");
    }
    public void copylinkagentcodefun(View view){
        // 得到剪贴板管理器
        ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        // 设置内容到剪贴板
        cmb.setPrimaryClip(ClipData.newPlainText("text", linkagentcode.getText()));
        showToast("已复制到剪贴板");
    }

    public void savePicAuto(View view){
        try{
            // Saves the talkid QR code to the album as a JPEG; success is reported only for a
            // non-empty file, a zero-length file shows no toast, and any exception shows the
            // failure toast.
            File bitFile = ImageUtils.save2Album(bit1, Bitmap.CompressFormat.JPEG);
            if(bitFile.length()>0L){
                showToast("保存成功");
            }
        }catch (Exception e){
            showToast("保存失败");
        }
    }

    public void savePicDirect(View view){
        try{
            // Same as savePicAuto but for the xtid QR code.
            File bitFile = ImageUtils.save2Album(bit2, Bitmap.CompressFormat.JPEG);
            if(bitFile.length()>0L){
                showToast("保存成功");
            }
        }catch (Exception e){
            showToast("保存失败");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Recycling frees the bitmap pixel memory; the null checks cover leaving before encoding
        // has finished.
        if(bit1!=null){
            bit1.recycle();
        }
        if(bit2!=null){
            bit2.recycle();
        }
    }
}
