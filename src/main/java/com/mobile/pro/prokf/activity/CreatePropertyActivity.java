/*
 * A form used both to apply as a property staff member and to edit an existing record: text fields
 * plus four photo slots (ID front, ID back, work permit, company photo). Each slot has a Holder;
 * picking an image marks it pending through imageFileName and imageFilePath, while an already
 * stored photo sets imageSaveName. Saving checks the form, then uploadImg uploads pending photos
 * one at a time through "commonFileManager.saveCommonFile". Each success (what 10) records the
 * stored name and starts the next upload; when none is pending, saveProperty sends the
 * PropertyUser to "propertyUserManager.savePropertyUser", and the saved user goes back to the
 * caller via setResult. isUploading blocks a second save, exitUpload (set by cancelling the
 * dialog) stops the chain after the current upload, and finish always calls clearCommonFiles with
 * the user's id.
 */
package com.mobile.pro.prokf.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.mobile.pro.prokf.R;
import com.mobile.pro.prokf.SysConfig;
import com.mobile.pro.prokf.base.BaseActivity;
import com.mobile.pro.prokf.utils.JavaRemoteUtils;
import com.mobile.pro.prokf.utils.UUIDGenerator;
import com.mobile.pro.prokf.utils.Validator;
import com.garrotix.biz.service.bean.CommonFile;
import com.garrotix.biz.service.bean.PropertyUser;
import com.garrotix.rpc.ICallRemoteJavaResponder;
import com.yuyh.library.imgsel.ImageLoader;
import com.yuyh.library.imgsel.ImgSelActivity;
import com.yuyh.library.imgsel.ImgSelConfig;
import com.yuyh.library.imgsel.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CreatePropertyActivity extends BaseActivity implements View.OnClickListener, DialogInterface.OnCancelListener {
    private EditText name;//姓名
    private EditText idnumber;//身份证号
    private EditText companyName;//公司名称
    private EditText postion;//物管岗位名称
    private EditText phoneNumber;//联系电话
    private EditText content;//个人描述

    private ImageView idFrontImg;//身份证正面
    private ImageView idBackImg;//身份证背面
    private ImageView wordImg;//工作证
    private ImageView companyImg;//单位照

    private TextView remark;//审核记录

    /**
     * One Holder per photo slot. cHolder points to the slot whose picker is open, so
     * onActivityResult knows which slot to fill.
     */
    private Holder idFrontImgHolder = new Holder();
    private Holder idBackImgHolder = new Holder();
    private Holder wordImgHolder = new Holder();
    private Holder companyImgHolder = new Holder();
    private Holder cHolder = null;

    /**
     * List order (front, back, work permit, company) is the order in which uploadImg uploads
     * pending photos.
     */
    private List<Holder> holderList = new ArrayList<>();//上传队列
    /**
     * exitUpload is set when the loading dialog is cancelled and is checked after each successful
     * upload. isUploading stays true from save until the chain ends or an upload fails.
     */
    private boolean exitUpload = false;
    private boolean isUploading = false;

    private PropertyUser propertyUser;
    /**
     * propertyUserId is set only in edit mode.
     */
    private String propertyUserId;

    @Override
    public void initView() {
        setContentView(R.layout.activity_create_property);
        name = (EditText) findViewById(R.id.name);
        phoneNumber= (EditText) findViewById(R.id.phoneNumber);
        postion= (EditText) findViewById(R.id.postion);
        idnumber= (EditText) findViewById(R.id.idnumber);
        content= (EditText) findViewById(R.id.content);
        companyName= (EditText) findViewById(R.id.companyName);

        idFrontImg= (ImageView) findViewById(R.id.idFrontImg);
        idBackImg= (ImageView) findViewById(R.id.idBackImg);
        wordImg= (ImageView) findViewById(R.id.wordImg);
        companyImg= (ImageView) findViewById(R.id.companyImg);

        remark= (TextView) findViewById(R.id.remark);
        idFrontImgHolder.itemimage = idFrontImg;
        holderList.add(idFrontImgHolder);
        idBackImgHolder.itemimage = idBackImg;
        holderList.add(idBackImgHolder);
        wordImgHolder.itemimage = wordImg;
        holderList.add(wordImgHolder);
        companyImgHolder.itemimage = companyImg;
        holderList.add(companyImgHolder);

    }

    @Override
    public void initData(Bundle savedInstanceState) {
        tv_right.setText("保存");
        // A "propertyUser" extra switches the screen to edit mode; without one a new record is
        // built below.
        propertyUser= (PropertyUser) getIntent().getSerializableExtra("propertyUser");
        if(propertyUser!=null){
            tv_title.setText("我的物管人员资料");
            propertyUserId = propertyUser.getId();
            name.setText(propertyUser.getName());
            idnumber.setText(propertyUser.getIdnumber());
            companyName.setText(propertyUser.getCompanyName());
            phoneNumber.setText(propertyUser.getPhoneNumber());
            postion.setText(propertyUser.getPostion());
            content.setText(propertyUser.getContent());
            remark.setText(propertyUser.getRemark());
            if(propertyUser.getIdFrontImgFileName()!=null){
                // Existing stored names go into imageSaveName, so the photo checks in save count
                // them as present without uploading them again. The images are shown from the
                // community site's /getCommonFile/ path.
                idFrontImgHolder.imageSaveName = propertyUser.getIdFrontImgFileName();
                Glide.with(this).load(SysConfig.communityAppSite.getDomainAddress() + "/getCommonFile/" + propertyUser.getIdFrontImgFileName()).asBitmap().placeholder(R.drawable.roominfo_add_btn).error(R.drawable.roominfo_add_btn).into(idFrontImg);
            }
            if(propertyUser.getIdBackImgFileName()!=null){
                idBackImgHolder.imageSaveName = propertyUser.getIdBackImgFileName();
                Glide.with(this).load(SysConfig.communityAppSite.getDomainAddress() + "/getCommonFile/" + propertyUser.getIdBackImgFileName()).asBitmap().placeholder(R.drawable.roominfo_add_btn).error(R.drawable.roominfo_add_btn).into(idBackImg);
            }
            if(propertyUser.getWordImgFileName()!=null){
                wordImgHolder.imageSaveName = propertyUser.getWordImgFileName();
                Glide.with(this).load(SysConfig.communityAppSite.getDomainAddress() + "/getCommonFile/" + propertyUser.getWordImgFileName()).asBitmap().placeholder(R.drawable.roominfo_add_btn).error(R.drawable.roominfo_add_btn).into(wordImg);
            }
            if(propertyUser.getCompanyImgFileName()!=null){
                companyImgHolder.imageSaveName = propertyUser.getCompanyImgFileName();
                Glide.with(this).load(SysConfig.communityAppSite.getDomainAddress() + "/getCommonFile/" + propertyUser.getCompanyImgFileName()).asBitmap().placeholder(R.drawable.roominfo_add_btn).error(R.drawable.roominfo_add_btn).into(companyImg);
            }

        }else{
            tv_title.setText("申请成为物管人员");
            // A new record gets a fresh UUID, the current community id, check status "0" and
            // creator fields from the current site and agent. This id is also sent with each
            // upload and with clearCommonFiles.
            propertyUser = new PropertyUser();
            propertyUser.setId(new UUIDGenerator().generate());
            propertyUser.setCommuntyId(SysConfig.communityId);
            propertyUser.setCheckStatus("0");
            propertyUser.setCreaterHostAddress(SysConfig.curAppSite.getDomainAddress());
            propertyUser.setCreaterId(SysConfig.curAgent.getUserName());
            propertyUser.setCreaterHostId(SysConfig.curAppSite.getAppSiteId());
            propertyUser.setCreaterName(SysConfig.curAgent.getAgentName());
        }
        // One picker config serves all four slots: a single image, with the camera and cropping on
        // and the crop set by cropSize.
        headImgconfig = new ImgSelConfig.Builder(loader)
                .multiSelect(false)
                .btnBgColor(Color.WHITE)
                .btnTextColor(ContextCompat.getColor(this,R.color.title_color))
                .statusBarColor(ContextCompat.getColor(this,R.color.title_bar_bg))
                .backResId(R.drawable.back_selector)
                .title("选择图片")
                .titleColor(Color.WHITE)
                .titleBgColor(ContextCompat.getColor(this,R.color.title_bar_bg))
                .cropSize(10, 8, 800,  600)
                .needCrop(true)
                .needCamera(true)
                .maxNum(1)
                .build();
    }

    @Override
    public void initListener() {
        idFrontImg.setOnClickListener(this);
        idBackImg.setOnClickListener(this);
        wordImg.setOnClickListener(this);
        companyImg.setOnClickListener(this);
        tv_right.setOnClickListener(this);
    }

    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // The saved user returned by the server goes back to the caller with RESULT_OK.
                // finish() then also triggers clearCommonFiles.
                case 8://保存
                    closeTipDialog();
                    PropertyUser _propertyUser = (PropertyUser) msg.obj;
                    Intent _intent = new Intent();
                    _intent.putExtra("propertyUser",_propertyUser);
                    setResult(Activity.RESULT_OK,_intent);
                    finish();
                    break;
                case 9://网络异常
                    closeTipDialog();
                    showToast(getResources().getString(R.string.neterror));
                    break;
                case 10://上传图片成功
                    Map _map = (Map) msg.obj;
                    Holder _holder = (Holder) _map.get("holder");
                    CommonFile _commonFile = (CommonFile)_map.get("commonFile");
                    // Setting imageSaveName and clearing imageFileName marks the slot as done, so
                    // the next uploadImg call moves on to the following pending slot.
                    _holder.imageSaveName = _commonFile.getSaveFileName();
                    _holder.imageFileName = null;
                    // If the dialog was cancelled, the chain stops here. Names stored so far are
                    // kept, so a later save uploads only the slots still pending.
                    if(exitUpload){
                        closeTipDialog();
                        isUploading = false;
                        return;
                    }
                    uploadImg();
                    break;

                case 11://上传图片失败
                    // A failed upload stops the chain. That holder keeps its imageFileName, so the
                    // next save retries it first.
                    closeTipDialog();
                    showToast(getResources().getString(R.string.neterror));
                    isUploading = false;
                    break;
            }
        }
    };

    @Override
    public Handler getHandler() {
        return mHandler;
    }

    /**
     * Used by the image picker to show thumbnails through Glide.
     */
    private ImageLoader loader = new ImageLoader() {
        @Override
        public void displayImage(Context context, String path, ImageView imageView) {
            Glide.with(context)
                    .load(path)
                    .into(imageView);
        }
    };

    private ImgSelConfig headImgconfig;
    /**
     * All four slots share this request code; cHolder tells them apart when the result returns.
     */
    private static final int HEADIMG_REQUEST_CODE = 0;
    @Override
    public void onClick(View argView) {
        super.onClick(argView);
        switch (argView.getId()){
            case R.id.companyImg://单位照
                cHolder = companyImgHolder;
                ImgSelActivity.startActivity(this, headImgconfig, HEADIMG_REQUEST_CODE);
                break;
            case R.id.idBackImg://身份证背面照
                cHolder = idBackImgHolder;
                ImgSelActivity.startActivity(this, headImgconfig, HEADIMG_REQUEST_CODE);
                break;
            case R.id.idFrontImg://身份证正面照
                cHolder = idFrontImgHolder;
                ImgSelActivity.startActivity(this, headImgconfig, HEADIMG_REQUEST_CODE);
                break;
            case R.id.tv_right://保存
                save();
                break;
            case R.id.wordImg://工作证照
                cHolder = wordImgHolder;
                ImgSelActivity.startActivity(this, headImgconfig, HEADIMG_REQUEST_CODE);
                break;
        }
    }


    /**
     * 保存物管人员资料
     */
    private void save() {
        // A save click during an upload does nothing except reset exitUpload to false, which
        // undoes an earlier cancel so the running chain goes on to completion.
        if(isUploading){
            exitUpload = false;
            return;
        }
        String _rename = name.getText().toString();
        if(_rename.length()<1){
            showToast("请填写姓名");
            return;
        }

        String _idnumber = idnumber.getText().toString();
        if(_idnumber.length()<1){
            showToast("请填写身份证号");
            return;
        }
        // After the empty check, the number must also be accepted by Validator.isIDCard.
        if(!Validator.isIDCard(idnumber.getText().toString())){
            showToast("身份证号为18位数字");
            return;
        }

        String _companyName = companyName.getText().toString();
        if(_companyName.length()<1){
            showToast("请填写物业公司名称");
            return;
        }

        // Each of the first three photos must be either stored or picked; the company photo is
        // optional.
        if(idFrontImgHolder.imageSaveName == null && idFrontImgHolder.imageFileName == null){
            showToast("身份证正面照片不能为空");
            return;
        }
        if(idBackImgHolder.imageSaveName == null && idBackImgHolder.imageFileName == null){
            showToast("身份证背面照片不能为空");
            return;
        }
        if(wordImgHolder.imageSaveName == null && wordImgHolder.imageFileName == null){
            showToast("工作证照片不能为空");
            return;
        }
        // The dialog is opened as cancelable with this activity as its cancel listener, so
        // onCancel can set exitUpload during the chain.
        isUploading = true;
        exitUpload = false;
        openTipDialog(getResources().getString(R.string.saveloading),true,this);
        uploadImg();
    }

    private void saveProperty(){
        // Text is trimmed before sending. Position, phone and description are not checked and may
        // be empty.
        propertyUser.setName(name.getText().toString().trim());
        propertyUser.setIdnumber(idnumber.getText().toString().trim());
        propertyUser.setCompanyName(companyName.getText().toString().trim());
        propertyUser.setPostion(postion.getText().toString().trim());
        propertyUser.setPhoneNumber(phoneNumber.getText().toString().trim());
        propertyUser.setContent(content.getText().toString().trim());
        // Only stored names are sent; uploadImg calls this only once no holder has a pending
        // imageFileName.
        propertyUser.setIdBackImgFileName(idBackImgHolder.imageSaveName);
        propertyUser.setIdFrontImgFileName(idFrontImgHolder.imageSaveName);
        propertyUser.setWordImgFileName(wordImgHolder.imageSaveName);
        propertyUser.setCompanyImgFileName(companyImgHolder.imageSaveName);

        // The record goes to the community site's server, the same one that serves the photos.
        JavaRemoteUtils.getFriendRemoteObject(SysConfig.communityAppSite.getDomainAddress()).callRemoteMethod("propertyUserManager", "savePropertyUser", new ICallRemoteJavaResponder() {
            @Override
            public void onResult(Object argParam) {
                Message message = Message.obtain();
                message.what = 8;
                message.obj = argParam;
                mHandler.sendMessage(message);
            }
            @Override
            public void onStatus(Object argParam) {
                Message message = Message.obtain();
                // The status callback sends what 9 with no object, which is reported as a network
                // error.
                message.what = 9;
                mHandler.sendMessage(message);
            }
        }, new Object[] {propertyUser});
    }

    /**
     * 保存上传图片
     */
    private void uploadImg() {
        Holder _upholder = null;
        // Picks the first pending slot in list order. For example, if the front photo is stored
        // and the back and work-permit photos are picked, the back photo uploads first, then the
        // work permit, and then none is left and saveProperty runs.
        for(Holder holder : holderList) {
            if(holder.imageFileName !=null) {
                _upholder = holder;
                break;
            }
        }

        if(_upholder == null){
            // isUploading is cleared before the record save starts, so a save click while
            // savePropertyUser is in flight is not blocked by it.
            isUploading = false;
            saveProperty();
        }else{
            // A final copy for the callbacks; it shadows the cHolder field, which may change if
            // the user opens another picker meanwhile.
            final Holder cHolder = _upholder;
            // The whole file is read into memory and sent with its file name, the user id and the
            // integer 8.
            byte[] fileBytes= FileUtils.getFileOutputBytes(cHolder.imageFilePath);
            JavaRemoteUtils.getFriendRemoteObject(SysConfig.communityAppSite.getDomainAddress()).callRemoteMethod("commonFileManager", "saveCommonFile", new ICallRemoteJavaResponder() {
                @Override
                public void onResult(Object argParam) {
                    CommonFile commonFile = (CommonFile) argParam;
                    Map _map = new HashMap();
                    _map.put("commonFile",commonFile);
                    _map.put("holder",cHolder);
                    Message message =  Message.obtain();
                    message.what = 10;
                    message.obj = _map;
                    mHandler.sendMessage(message);
                }

                @Override
                public void onStatus(Object argParam) {
                    Message message =  Message.obtain();
                    message.what = 11;
                    message.obj = cHolder;
                    mHandler.sendMessage(message);
                }
            }, new Object[] {cHolder.imageFileName,fileBytes,propertyUser.getId(),Integer.valueOf(8)});
        }

    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        // Cancelling does not stop the upload already in flight; the flag takes effect when its
        // success message arrives.
        exitUpload = true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == HEADIMG_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                // The picker returns paths under "result". Only the first is used, matching the
                // single-image config.
                List<String> pathList = (List<String>) data.getStringArrayListExtra("result");
                if(pathList!=null && pathList.size()>0){
                    String _filePath = pathList.get(0);
                    File _file = new File(_filePath);
                    // The slot becomes pending. Any earlier imageSaveName remains until the upload
                    // succeeds and replaces it.
                    cHolder.imageFileName = _file.getName();
                    cHolder.imageFilePath = _filePath;
                    Glide.with(this).load(_filePath).asBitmap().placeholder(R.drawable.roominfo_add_btn).error(R.drawable.roominfo_add_btn).into(cHolder.itemimage);
                }
            }
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Runs on every finish, whether after a save or on leaving the screen; both callbacks
        // ignore the outcome.
        JavaRemoteUtils.getFriendRemoteObject(SysConfig.communityAppSite.getDomainAddress()).callRemoteMethod("propertyUserManager", "clearCommonFiles", new ICallRemoteJavaResponder() {
            @Override
            public void onResult(Object argParam) {

            }
            @Override
            public void onStatus(Object argParam) {

            }
        }, new Object[] {propertyUser.getId()});
    }

    /**
     * 图片上传的列表结构
     */
    private class Holder {
        /**
         * A slot is pending while imageFileName is non-null and counts as stored once
         * imageSaveName is non-null; itemimage shows whichever image is current.
         */
        public ImageView itemimage = null;//要回显的imageview
        public String imageFileName = null;//文件名称
        public String imageFilePath = null;//要上传文件的路径
        public String imageSaveName;//保存文件名称
    }
}
