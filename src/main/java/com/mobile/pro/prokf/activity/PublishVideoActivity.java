/*
 * Lets the user attach one video, either recorded with the small-video recorder or picked from
 * storage, add a caption, and save it as a content item through the remote "cmsManager" service.
 * With no "cmsItemId" extra a new CmsItem is built from SysConfig's current agent and site; with
 * one, the stored item is fetched and its video and caption are shown. Saving either uploads a
 * newly chosen file first and puts the returned URL into a commonFileVideo tag, or reuses the
 * video source already in the item's context. Remote and HTTP callbacks post numbered messages to
 * mHandler, which updates the screen and, after a successful save, returns the saved item as this
 * activity's result.
 */
package com.mobile.pro.prokf.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import cn.jzvd.JZVideoPlayer;
import cn.jzvd.JZVideoPlayerStandard;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.mabeijianxi.smallvideorecord2.MediaRecorderActivity;
import com.mabeijianxi.smallvideorecord2.model.MediaRecorderConfig;
import com.mobile.pro.prokf.R;
import com.mobile.pro.prokf.SysConfig;
import com.mobile.pro.prokf.base.BaseActivity;
import com.mobile.pro.prokf.dialog.CommAlertDialog;
import com.mobile.pro.prokf.dialog.DialogListener;
import com.mobile.pro.prokf.utils.CmsUtil;
import com.mobile.pro.prokf.utils.DrawInfo;
import com.mobile.pro.prokf.utils.FileUtil;
import com.mobile.pro.prokf.utils.HttpUtils;
import com.mobile.pro.prokf.utils.JavaRemoteUtils;
import com.mobile.pro.prokf.utils.PathUtil;
import com.mobile.pro.prokf.utils.UUIDGenerator;
import com.garrotix.biz.service.bean.CmsItem;
import com.garrotix.rpc.ICallRemoteJavaResponder;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

public class PublishVideoActivity extends BaseActivity {
    private EditText video_text;
    private JZVideoPlayerStandard video_player;
    /**
     * Local file path of a newly chosen or recorded video; uploadVideo opens it as a File. While
     * it is null, saving reuses the video already stored in the item's context.
     */
    private String videoUri;
    private TextView selectVideoButton;
    private TextView recordVideoButton;
    private String serverAddress;
    private String catalogName;
    /**
     * Looked up from catalogName; its relationType is sent with the upload.
     */
    private CmsUtil.CmsCatalogInfo cmsCatalogInfo;
    /**
     * Reset to false each time a new video is chosen.
     */
    private boolean isCommpress=false;
    /**
     * Set to 1 for a recorded video (onNewIntent) and 0 for a picked one (onActivityResult).
     */
    private int fileSrcType=0;
    /**
     * Null means create mode; otherwise this is the id of the item that loadCmsItem fetches for
     * editing.
     */
    private String cmsItemId;
    /**
     * The item being built or edited; replaced by the loaded item in case 5, and its context is
     * rewritten just before each save.
     */
    private CmsItem cmsItem;

    @Override
    public void initView() {
        setContentView(R.layout.activity_publish_video);
        video_player=(JZVideoPlayerStandard)findViewById(R.id.video_player);
        selectVideoButton=(TextView)findViewById(R.id.selectVideoButton);
        recordVideoButton=(TextView)findViewById(R.id.recordVideoButton);
        video_text=(EditText) findViewById(R.id.video_text);
        // initData branches on cmsItemId, and the save and load calls use serverAddress and
        // catalogName, all read here from the launching intent.
        serverAddress=getIntent().getStringExtra("serverAddress");
        catalogName=getIntent().getStringExtra("catalogName");
        cmsCatalogInfo= CmsUtil.getCmsCatalogInfo(catalogName);
        cmsItemId=getIntent().getStringExtra("cmsItemId");
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        tv_title.setText("创建视频");
        tv_right.setText(getResources().getString(R.string.save));
        // Create mode: the id generated here is also sent as relationId with the upload, so the
        // file is linked to the item before the item itself is saved.
        if(cmsItemId==null){
            tv_right.setEnabled(true);
            cmsItem=new CmsItem();
            cmsItem.setMediaType(1L);
            cmsItem.setId(new UUIDGenerator().generate());
            cmsItem.setCommuntyId(SysConfig.communityId);
            cmsItem.setCreaterId(SysConfig.curAgent.getAgentId());
            cmsItem.setCreaterPublishPointId(SysConfig.curAgent.getPublishPointId());
            cmsItem.setCreaterAgentNo(SysConfig.curAgent.getUserName());
            cmsItem.setCreaterName(SysConfig.curAgent.getAgentName());
            cmsItem.setCreaterHostId(SysConfig.curAppSite.getAppSiteId());
            // The domain address is used when it is non-null and non-empty; for example an empty
            // domain address falls back to the site address.
            if(SysConfig.curAppSite.getDomainAddress()!=null&&
                    SysConfig.curAppSite.getDomainAddress().equalsIgnoreCase("")==false) {
                cmsItem.setCreaterHostAddress(SysConfig.curAppSite.getDomainAddress());
            }else{
                cmsItem.setCreaterHostAddress(SysConfig.curAppSite.getSiteAddress());
            }
            // Starts empty and is filled with the video tag when the user saves.
            cmsItem.setContext("");
        }else{
            // Edit mode: save stays disabled until case 5 has installed the loaded item, so
            // nothing is saved over a half-built item.
            tv_right.setEnabled(false);
            loadCmsItem();
        }
    }

    @Override
    public void initListener() {
        recordVideoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Recorder limits: 480x360, 8 to 15 fps, 5 to 30 seconds. The recorder gets this
                // activity's class name, and the recorded path is handled in onNewIntent under the
                // "video_uri" extra.
                MediaRecorderConfig config = new MediaRecorderConfig.Buidler()
                        .smallVideoWidth(480)
                        .smallVideoHeight(360)
                        .fullScreen(true)
                        .maxFrameRate(15)
                        .minFrameRate(8)
                        .captureThumbnailsTime(1)
                        .recordTimeMin(5 * 1000)
                        .recordTimeMax(30 * 1000)
                        .build();
                MediaRecorderActivity.goSmallVideoRecorder(PublishVideoActivity.this, PublishVideoActivity.this.getClass().getName(), config);
            }
        });
        selectVideoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // System picker for any video type, limited to openable content; the result comes
                // back in onActivityResult under SELECTVIDEOFILE.
                Intent intent = new Intent();
                intent.setType("video/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                startActivityForResult(intent, SELECTVIDEOFILE);
            }
        });
        tv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A newly chosen video is uploaded first, and the upload's success handler then
                // saves. Otherwise the item's existing context must parse into at least two
                // entries: entry 0 holds the video src and entry 1 the caption.
                if(videoUri!=null){
                    uploadVideo();
                }else{
                    List<Map<String,String>> historyScr=CmsUtil.analyzeCms(cmsItem.getContext());
                    if(historyScr.size()<2){
                        showToast("请上传视频");
                    }else{
                        openTipDialog("正在保存",false);
                        // With a stored src of "v.mp4" and the caption "Hi", the new context is
                        // <commonFileVideo src="v.mp4">Hi, so only the caption changes.
                        String videoTag="<commonFileVideo src=\""+historyScr.get(0).get("src")+"\">";
                        videoTag+=video_text.getText().toString().trim();
                        cmsItem.setContext(videoTag);
                        saveCmsItem();
                    }
                }
            }
        });

    }

    /**
     * Deletes the previous thumbnail first, so a frame from an earlier video is not sent with a
     * new one. It then decodes a frame at full size on a background thread, because Glide's
     * blocking get() must not run on the main thread. The frame is written to videoshowimage.jpg.
     * uploadVideo attaches that file only if it exists at the moment of upload.
     */
    private void loadVideoImag() {
        new File(PathUtil.getInstance().getMovepath()+File.separator+"videoshowimage.jpg").delete();
        new Thread(){
            @Override
            public void run() {
                try {
                    final Bitmap imag= Glide.with(PublishVideoActivity.this).load(videoUri)
                            .asBitmap().into(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get();
                    if(imag!=null){
                        FileUtil.saveImageToFile(PublishVideoActivity.this,PathUtil.getInstance().getMovepath()+
                                File.separator+"videoshowimage.jpg",imag);
                    }
                }catch (Exception ef){
                    // Failures are only logged; the upload then goes ahead without a thumbnail.
                    ef.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Sends a multipart POST to the community site's CommonFileUploadServlet with the video, an
     * optional thumbnail, the item id as relationId and the catalog's relationType. On success the
     * item is saved through saveCmsItem.
     */
    private void uploadVideo() {
        final File videoFile=new File(videoUri);
        // 20 MB upload limit
        if(videoFile.length()>20L * 1024 * 1024){
            showToast("文件视频不能大于20M");
            return;
        }
        openTipDialog("正在上传视频",false);
        final RequestParams params = new RequestParams();
        // put(File) throws FileNotFoundException when the path does not exist; that is reported as
        // an upload failure (34).
        try {
            params.put("file", videoFile);
            String videoImagFile=PathUtil.getInstance().getMovepath()+File.separator+"videoshowimage.jpg";
            File imagefile=new File(videoImagFile);
            if(imagefile.exists()) {
                params.put("videoshowimage", imagefile);
            }
            params.put("relationId",cmsItem.getId());
            params.put("relationType",cmsCatalogInfo.relationType);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            mHandler.sendEmptyMessage(34);
            return;
        }
        // With no community site there is no upload URL, so this is also reported as an upload
        // failure.
        if(SysConfig.communityAppSite==null){
            mHandler.sendEmptyMessage(34);
            return;
        }
        HttpUtils.getClient().post(this, SysConfig.communityAppSite.getSiteAddress()+"/CommonFileUploadServlet", params, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        // The JSON reply is read as a map, and its "url" entry becomes the video
                        // src in the saved context.
                        String responseData=new String(responseBody);
                        Map jsonToMap = new Gson().fromJson(responseData, HashMap.class);
                        String videoTag="<commonFileVideo src=\""+(String) jsonToMap.get("url")+"\">";
                        videoTag+=video_text.getText().toString().trim();
                        cmsItem.setContext(videoTag);
                        saveCmsItem();
                    }
                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        Message msg=Message.obtain();
                        msg.what=34;
                        mHandler.sendMessage(msg);
                    }
                    @Override
                    public void onProgress(long bytesWritten, long totalSize) {
                        super.onProgress(bytesWritten, totalSize);
                        // For example, 5,242,880 of 10,485,760 bytes gives 50.0, shown as "50%".
                        // The value is capped at 100, and the dialog text is refreshed on each
                        // progress callback.
                        Double percent=(bytesWritten*1.0/totalSize)*100.00;
                        int pint=percent.intValue();
                        if(pint>100)
                            pint=100;
                        openTipDialog("正在上传视频"+pint+"%",false);
                    }
        });
    }

    /**
     * Calls cmsManager.saveCmsItem(catalogName, cmsItem). A result is posted as message 8 carrying
     * the returned item, and a status callback as message 9. Both save paths in the save button's
     * listener end here.
     */
    private void  saveCmsItem(){
        openTipDialog("正在保存",false);
        JavaRemoteUtils.getFriendRemoteObject(serverAddress).callRemoteMethod("cmsManager", "saveCmsItem",
                new ICallRemoteJavaResponder() {
                    @Override
                    public void onResult(Object resultData) {
                        Message msg=Message.obtain();
                        msg.what=8;
                        msg.obj=resultData;
                        mHandler.sendMessage(msg);
                    }
                    @Override
                    public void onStatus(Object statusCode) {
                        Message msg=Message.obtain();
                        msg.what=9;
                        mHandler.sendMessage(msg);
                    }
                }, new Object[]{catalogName,cmsItem});
    }

    @Override
    public Handler getHandler() {
        return null;
    }
    /**
     * The no-argument Handler binds to the looper of the thread that creates the activity, so the
     * callbacks below run on the main thread. Codes: 4 and 5 for loading, 8 and 9 for saving, 34
     * for upload failure, plus 31 and 32.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what){
                case 31:
                    // compression failed
                    closeTipDialog();
                    showToast("压缩失败，请重试");
                    break;
                case 32:
                    uploadVideo();
                    break;
                case 4:
                    // loading the item failed
                    closeTipDialog();
                    showToast(getResources().getString(R.string.neterror));
                    break;
                case 5:
                    // item loaded
                    closeTipDialog();
                    CmsItem cmsItem1=(CmsItem)msg.obj;
                    cmsItem=cmsItem1;
                    tv_right.setEnabled(true);
                    // The loaded context is parsed the same way as on save: entry 0's "src" feeds
                    // the player and its thumbnail (screen width by half the screen width), and
                    // entry 1's "result" becomes the caption.
                    List<Map<String,String>> historyScr=CmsUtil.analyzeCms(cmsItem.getContext());
                    video_player.setUp(historyScr.get(0).get("src")
                            , JZVideoPlayer.SCREEN_WINDOW_NORMAL, "");
                    Glide.with(PublishVideoActivity.this).load(historyScr.get(0).get("src"))
                            .asBitmap().override(DrawInfo.sys_width,DrawInfo.sys_width/2)
                            .into(video_player.thumbImageView);
                    video_text.setText(historyScr.get(1).get("result"));
                    break;
                case 34:
                    // upload failed
                    closeTipDialog();
                    showToast("上传失败，请重试");
                    break;
                case 9:
                    // saving failed
                    closeTipDialog();
                    showToast(getResources().getString(R.string.neterror));
                    break;
                case 8:
                    // item saved
                    closeTipDialog();
                    CmsItem cmsItemback=(CmsItem) msg.obj;
                    // Only for newly created items, and only when a community site exists, a score
                    // call goes to cmsManager.addCmsItemScore at the site's domain address. A null
                    // responder means its outcome is not handled.
                    if(SysConfig.communityAppSite!=null&&cmsItemId==null){
                        JavaRemoteUtils.getFriendRemoteObject(SysConfig.communityAppSite.getDomainAddress()).callRemoteMethod("cmsManager", "addCmsItemScore",null,
                                new Object[]{SysConfig.curAgent.getUserName(),SysConfig.communityId,catalogName});
                    }
                    // Returns the item sent back by the server, not the local cmsItem, under the
                    // "cmsItem" extra.
                    Intent intent = new Intent();
                    intent.putExtra("cmsItem",cmsItemback);
                    setResult(RESULT_OK,intent);
                    finish();
                    break;
            }
        }
    };

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if(intent.hasExtra("video_uri")){
            isCommpress=false;
            fileSrcType=1;
            video_player.setVisibility(View.VISIBLE);
            videoUri=intent.getStringExtra("video_uri");
            video_player.setUp(videoUri, JZVideoPlayer.SCREEN_WINDOW_LIST, "");
            Glide.with(PublishVideoActivity.this).load(videoUri).asBitmap().into(video_player.thumbImageView);
            loadVideoImag();
        }
    }
    /**
     * Calls cmsManager.loadCmsItem(catalogName, cmsItemId, user name). A non-null result goes to
     * case 5; a null result or a status callback goes to case 4.
     */
    private void loadCmsItem() {
        openTipDialog(getResources().getString(R.string.loading));
        JavaRemoteUtils.getFriendRemoteObject(serverAddress).callRemoteMethod("cmsManager", "loadCmsItem",
                new ICallRemoteJavaResponder() {
                    @Override
                    public void onResult(Object resultData) {
                        if(resultData!=null) {
                            Message msg = Message.obtain();
                            msg.what = 5;
                            msg.obj = resultData;
                            mHandler.sendMessage(msg);
                        }else{
                            Message msg = Message.obtain();
                            msg.what= 4;
                            msg.obj=resultData;
                            mHandler.sendMessage(msg);
                        }
                    }
                    @Override
                    public void onStatus(Object code) {
                        Message msg=Message.obtain();
                        msg.what=4;
                        msg.obj=code;
                        mHandler.sendMessage(msg);
                    }
                }, new Object[]{catalogName,cmsItemId,SysConfig.curAgent.getUserName()});
    }
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if(event.getAction()==KeyEvent.ACTION_UP&&event.getKeyCode()==KeyEvent.KEYCODE_BACK){
            if (JZVideoPlayer.backPress()) {
                return true;
            }
            CommAlertDialog commAlertDialog=new CommAlertDialog();
            commAlertDialog.setAlertMsg("确定放弃未保存的数据吗？");
            commAlertDialog.setDialogListener(new DialogListener() {
                @Override
                public void onConfirm(DialogFragment dialog) {
                    finish();
                }

                @Override
                public void onCancel(DialogFragment dialog) {

                }
                @Override
                public void onClose(DialogFragment dialog) {

                }
            });
            commAlertDialog.show(getSupportFragmentManager(),"commAlertDialog");
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()) {
            case R.id.iv_back:
                CommAlertDialog commAlertDialog=new CommAlertDialog();
                commAlertDialog.setAlertMsg("确定放弃未保存的数据吗？");
                commAlertDialog.setDialogListener(new DialogListener() {
                    @Override
                    public void onConfirm(DialogFragment dialog) {
                        finish();
                    }

                    @Override
                    public void onCancel(DialogFragment dialog) {

                    }

                    @Override
                    public void onClose(DialogFragment dialog) {

                    }
                });
                commAlertDialog.show(getSupportFragmentManager(),"commAlertDialog");
                break;
            default:
                super.onClick(view);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        JZVideoPlayer.releaseAllVideos();
    }
    /**
     * Request code that matches the picker's result in onActivityResult.
     */
    public static final int SELECTVIDEOFILE = 101;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful pick replaces the video; if the pick is cancelled, the previous choice
        // stays.
        if(requestCode == SELECTVIDEOFILE && resultCode == RESULT_OK) {
            isCommpress=false;
            fileSrcType=0;
            video_player.setVisibility(View.VISIBLE);
            Uri uri = data.getData(); //得到uri，后面就是将uri转化成file的过程。
            videoUri = FileUtil.getRealFilePath(getBaseContext(),uri);//获得文件的绝对路径
            video_player.setUp(videoUri, JZVideoPlayer.SCREEN_WINDOW_LIST, "");
            Glide.with(PublishVideoActivity.this).load(videoUri).asBitmap().into(video_player.thumbImageView);
            loadVideoImag();
        }
    }
    @Override
    public void onBackPressed() {
        if (JZVideoPlayer.backPress()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void finish() {
        super.finish();
        File tmpfile=new File(PathUtil.getInstance().getMovepath()+ File.separator+"videocompress.mp4");
        if(tmpfile.exists()){
            try {
                tmpfile.delete();
            }catch (Exception ef){
            }
        }
    }
}
