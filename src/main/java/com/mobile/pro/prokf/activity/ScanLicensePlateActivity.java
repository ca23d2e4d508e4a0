/*
 * Camera screen that photographs a licence plate, a VIN, a vehicle licence page or one side of an
 * ID card, crops the shot to the on-screen mask and sends it as a base64 JPEG to an OCR REST
 * endpoint. Boolean intent extras select the mode, and the recognised fields go back to the caller
 * through setResult before the activity finishes. onCreate loads a cached access token or starts
 * an asynchronous refresh, and the shutter refuses to fire while accessToken is empty. A capture
 * flows from the shutter click to takePictureSnapshot, onPictureTaken, toBitmap, the crop,
 * identifyCode, the HTTP post and the response parsing. The progress sheet is shown at capture and
 * dismissed on the null-bitmap, success and failure paths.
 */
package com.mobile.pro.prokf.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.mobile.pro.prokf.R;
import com.mobile.pro.prokf.SysConfig;
import com.mobile.pro.prokf.bean.BaiDuToken;
import com.mobile.pro.prokf.bean.BaiduJsonObj;
import com.mobile.pro.prokf.customview.mask.MaskView;
import com.mobile.pro.prokf.utils.Base64Util;
import com.mobile.pro.prokf.utils.HttpUtils;
import com.mobile.pro.prokf.utils.JavaRemoteUtils;
import com.mobile.pro.prokf.utils.Util;
import com.otaliastudios.cameraview.BitmapCallback;
import com.otaliastudios.cameraview.CameraListener;
import com.otaliastudios.cameraview.CameraView;
import com.otaliastudios.cameraview.PictureResult;
import com.otaliastudios.cameraview.controls.Audio;
import com.otaliastudios.cameraview.controls.Engine;
import com.otaliastudios.cameraview.controls.Flash;
import com.otaliastudios.cameraview.controls.Mode;
import com.garrotix.rpc.ICallRemoteJavaResponder;
import com.yuyh.library.imgsel.utils.StatusBarCompat;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Date;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 扫描车牌
 */
public class ScanLicensePlateActivity extends AppCompatActivity {

    /**
     * These keys are read as input extras that pick the mode. Except SCAN_ID_CARD's partner
     * ID_CARD_SIDE, which holds a string, they are also put back as boolean flags on the result
     * intent. For ID_CARD_SIDE, "front" (any case) selects the portrait side and any other value
     * selects the back.
     */
    public static final String SCAN_VIN = "scan_vin";
    public static final String VEHICLE_LICENSE = "vehicle_license";
    public static final String SCAN_ID_CARD = "scan_id_card";
    public static final String ID_CARD_SIDE = "id_card_side";
    private CameraView cameraView;
    private MaskView maskView;
    private ImageView pauseImage;
    private ImageView back;
    /**
     * SHOW_CHOOSE changes the label of the choose button and makes its click return SHOW_CHOOSE
     * plus ORDER_TYPE, an int that defaults to 0. HIDE_BTN only hides that button.
     */
    public static final String SHOW_CHOOSE = "show_choose";
    public static final String HIDE_BTN = "hide_button";
    public static final String ORDER_TYPE = "order_type";

    private InfoResult result;

    private TextView takePic;
    private TextView tvChoose;

    private BottomSheetDialog sheetDialog;

    private int count = 0;

    /**
     * An empty string means no usable token yet. It is filled either from the cached copy or by
     * the refresh callback, and it is sent with every OCR request.
     */
    private String accessToken = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_license_plate);
        StatusBarCompat.compat(this, ContextCompat.getColor(this, R.color.alpha_black));
        result = new InfoResult();

        cameraView = findViewById(R.id.cameraView);
        takePic = findViewById(R.id.takePic);
        maskView = findViewById(R.id.maskView);
        tvChoose = findViewById(R.id.tvChoose);
        back = findViewById(R.id.back);
        pauseImage = findViewById(R.id.pauseImage);

        // A non-cancellable progress sheet that blocks touches from the moment a picture is taken
        // until the OCR outcome is handled.
        sheetDialog = new BottomSheetDialog(this, R.style.shareDialogTheme);
        sheetDialog.setCancelable(false);
        sheetDialog.setCanceledOnTouchOutside(false);
        sheetDialog.setContentView(R.layout.dialog_white_progress);

        // Binding to the activity lifecycle lets CameraView open and close the camera with resume
        // and pause, so no manual open or close calls are needed.
        cameraView.setLifecycleOwner(this);

        // Any scan mode or HIDE_BTN takes precedence and hides the button. INVISIBLE still keeps
        // its layout space. Otherwise SHOW_CHOOSE gives a choose-vehicle label, and the default is
        // an enter-plate label.
        if (getIntent().getBooleanExtra(SCAN_ID_CARD, false) ||
                getIntent().getBooleanExtra(SCAN_VIN, false) ||
                getIntent().getBooleanExtra(VEHICLE_LICENSE, false) ||
                getIntent().getBooleanExtra(HIDE_BTN, false)){
            tvChoose.setVisibility(View.INVISIBLE);
        }else if (getIntent().getBooleanExtra(SHOW_CHOOSE, false)){
            tvChoose.setText("选择车辆");
        }else {
            tvChoose.setText("输入车牌");
        }

        // configView reads the same extras to size the mask. The token fetch goes last because its
        // refresh path completes asynchronously.
        configView();
        initListener();
        getBaiduToken();
    }

    /**
     * A cached token is reused only if its absolute expiry is more than five minutes (300,000 ms)
     * away. For example, with now = 1,000,000 and endTime = 1,200,000, the check 1,300,000 <
     * 1,200,000 fails and a refresh is requested. An empty cache also triggers a refresh.
     */
    private void getBaiduToken(){
        String tokenJson = SysConfig.readBaiduToken();
        if (!TextUtils.isEmpty(tokenJson)) {
            Gson gson = new GsonBuilder().create();
            BaiDuToken token = gson.fromJson(tokenJson, BaiDuToken.class);
            if (new Date().getTime() + 5 * 60 * 1000 < token.getEndTime()) {
                accessToken = token.getAccessToken();
            } else {
                refeshToken();
            }
        } else {
            refeshToken();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.e("onResume","--");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.e("onPause","--");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.e("onStop","--");
    }

    /**
     * 刷新百度token
     */
    private void refeshToken() {
        // The responder parses the JSON reply, sets accessToken and persists the token with an
        // absolute expiry time. If parsing throws, accessToken keeps its previous value, so an
        // empty token still blocks the shutter.
        ICallRemoteJavaResponder iCallRemoteJavaResponder = new ICallRemoteJavaResponder() {
            @Override
            public void onResult(Object response) {
                Log.e("token","刷新token");
                if (response != null) {
                    String json = String.valueOf(response);
                    try {
                        Gson gson = new GsonBuilder().create();
                        BaiduJsonObj object = gson.fromJson(json, BaiduJsonObj.class);
                        accessToken = object.getAccess_token();
                        BaiDuToken token = new BaiDuToken();
                        token.setAccessToken(object.getAccess_token());
                        // expires_in is in seconds and becomes an absolute millisecond timestamp.
                        // Multiplying by 1000L keeps the arithmetic in long, so a value like
                        // 2,592,000 s adds 2,592,000,000 ms without int overflow.
                        token.setEndTime(new Date().getTime() + object.getExpires_in() * 1000L);
                        SysConfig.saveBaiduToken(ScanLicensePlateActivity.this, new GsonBuilder().create().toJson(token));
                    } catch (Exception e) {

                    }
                }

            }

            @Override
            public void onStatus(Object status) {
                // A failed call only logs, so accessToken stays as it was.
                Log.e("tokenError","刷新token失败");

            }
        };
        JavaRemoteUtils.getMainServer().callRemoteMethod("sSOManager", "freshBaiduToken", iCallRemoteJavaResponder);
    }

    /**
     * Mask sizes are fractions of the screen width, and integer division truncates each step. Each
     * vertical offset is -(quarter screen height minus half the mask height). On a 1080x1920
     * screen the plate mask is 864x486 with offset -(480 - 243) = -237. The VIN mask is 972x129,
     * since 129.6 truncates to 129, with offset -(480 - 64) = -416.
     */
    private void configView(){
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        cameraView.setEngine(Engine.CAMERA1);
        cameraView.setMode(Mode.PICTURE);
        cameraView.setFlash(Flash.AUTO);
        cameraView.setAudio(Audio.ON);

        maskView.setShowScanLine(false);
        maskView.setMaskRadius(0);
        maskView.setMaskLineWidth(2);

        if (getIntent().getBooleanExtra(SCAN_VIN, false)) {
            maskView.setMaskSize(dm.widthPixels * 9 / 10, dm.widthPixels * 3 / 25);
            maskView.setMaskOffset(0, -(dm.heightPixels / 4 - dm.widthPixels * 3 / 50));
            maskView.setTipText("请将车架号置于框内拍照识别");
        } else if (getIntent().getBooleanExtra(VEHICLE_LICENSE, false)) {
            maskView.setMaskSize(dm.widthPixels * 9 / 10, dm.widthPixels * 3 / 5);
            maskView.setMaskOffset(0, -(dm.heightPixels / 4 - dm.widthPixels * 3 / 10));
            maskView.setTipText("请将行驶证正页置于框内拍照识别");
        } else if (getIntent().getBooleanExtra(SCAN_ID_CARD, false)) {
            maskView.setMaskSize(dm.widthPixels * 9 / 10, dm.widthPixels * 9 / 16);
            maskView.setMaskOffset(0, -(dm.heightPixels / 4 - dm.widthPixels * 9 / 32));
            // The same "front" test as identifyCode, so the tip shown matches the side actually
            // sent to the service.
            if ("front".equalsIgnoreCase(getIntent().getStringExtra(ID_CARD_SIDE))) {
                maskView.setTipText("请将身份证人像面置于框内拍照识别");
            } else {
                maskView.setTipText("请将身份证国徽面置于框内拍照识别");
            }
        } else {
            maskView.setMaskSize(dm.widthPixels * 4 / 5, dm.widthPixels * 9 / 20);
            maskView.setMaskOffset(0, -(dm.heightPixels / 4 - dm.widthPixels * 9 / 40));
            maskView.setTipText("请将车牌置于框内拍照识别");
        }
        // The cast requires takePic's parent to be a FrameLayout, otherwise a ClassCastException
        // is thrown. The margin lifts the shutter a quarter of the screen height from the bottom.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) takePic.getLayoutParams();
        params.bottomMargin = dm.heightPixels / 4;
        takePic.setLayoutParams(params);
    }

    private void initListener(){
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        tvChoose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both branches return RESULT_OK. The plain branch carries an empty "value" extra,
                // whereas scan results carry recognised text.
                if (getIntent().getBooleanExtra(SHOW_CHOOSE, false)) {
                    Intent intent = new Intent();
                    intent.putExtra(SHOW_CHOOSE, true);
                    intent.putExtra(ORDER_TYPE, getIntent().getIntExtra(ORDER_TYPE, 0));
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("value", "");
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            }
        });

        cameraView.addCameraListener(new CameraListener() {
            @Override
            public void onPictureTaken(@NonNull PictureResult result) {
                super.onPictureTaken(result);
                Log.e("---","onPictureTaken");
                // The sheet is shown before decoding because toBitmap delivers its bitmap
                // asynchronously.
                sheetDialog.show();
                result.toBitmap(new BitmapCallback() {
                    @Override
                    public void onBitmapReady(@Nullable Bitmap bitmap) {
                        if (bitmap != null){
                            //获取裁剪区的尺寸
                            RectF rectF = maskView.getMaskRect();
                            float left = rectF.left; //裁剪区左边距
                            float top = rectF.top;  //裁剪区上边距
                            float width = rectF.width();  //裁剪区宽度
                            float height = rectF.height();  //裁剪区高度
                            // 裁剪区顶点距离屏幕的比例
                            float leftRatio = left / cameraView.getWidth();
                            float topRatio = top / cameraView.getHeight();
                            // 获取裁剪区尺寸占屏幕的比例
                            float widthRatio = width / cameraView.getWidth();
                            float heightRatio = height / cameraView.getHeight();

                            // The mask rectangle is in view coordinates, so it is scaled to bitmap
                            // pixels by the ratios above. This assumes the snapshot has the view's
                            // aspect ratio. Example: in a 1080x1920 view a mask at 108,480 of size
                            // 864x486 maps, on a 720x1280 snapshot, to x 72, y 320, width 576,
                            // height 324. createBitmap throws IllegalArgumentException if the
                            // scaled rect exceeds the bitmap.
                            Bitmap bitmap1 = Bitmap.createBitmap(bitmap,
                                    (int)(bitmap.getWidth() * leftRatio), (int)(bitmap.getHeight() * topRatio),
                                    (int) (bitmap.getWidth() * widthRatio), (int)(bitmap.getHeight() * heightRatio));
                            // The full uncropped frame stays on screen as a frozen preview while
                            // the request runs. It is cleared once the response or failure is
                            // handled.
                            pauseImage.setImageBitmap(bitmap);
                            // The licence plate endpoint is the default. The overrides are tested
                            // in the order ID card, vehicle licence, VIN, while configView tests
                            // VIN first. The two orders only differ when several flags are set.
                            String url = SysConfig.baiduOcrAddress + "/rest/2.0/ocr/v1/license_plate";
                            if (getIntent().getBooleanExtra(SCAN_ID_CARD, false)){
                                url = SysConfig.baiduOcrAddress + "/rest/2.0/ocr/v1/idcard";
                            }else if (getIntent().getBooleanExtra(VEHICLE_LICENSE, false)){
                                url = SysConfig.baiduOcrAddress + "/rest/2.0/ocr/v1/vehicle_license";
                            }else if (getIntent().getBooleanExtra(SCAN_VIN, false)){
                                url = SysConfig.baiduOcrAddress + "/rest/2.0/ocr/v1/vin_code";
                            }
                            identifyCode(bitmap1, url);
                        } else {
                            sheetDialog.dismiss();
                        }
                    }
                });
            }
        });

        takePic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Animation animation = AnimationUtils.loadAnimation(ScanLicensePlateActivity.this, R.anim.scal_icon);
                view.startAnimation(animation);
                // Without a token the OCR request could not be authorised, so the capture is
                // skipped and the user is asked to retry later.
                if (TextUtils.isEmpty(accessToken)){
                    Toast.makeText(ScanLicensePlateActivity.this,"未能获取到授权信息,请稍后重试", Toast.LENGTH_LONG).show();
                    return;
                }
                cameraView.takePictureSnapshot();

            }
        });
    }

    /**
     * Encodes the cropped bitmap as quality-100 JPEG, then base64, and posts it with the token. In
     * ID card mode the requested side is added as id_card_side. The response handler runs on the
     * async client's callbacks and finishes the activity only on a successful parse.
     */
    private void identifyCode(Bitmap bitmap, String url){
        RequestParams params = new RequestParams();
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        // The crop is recycled right after encoding, so the bitmap passed in must not be drawn or
        // reused afterwards. The full frame shown in pauseImage is a different bitmap.
        bitmap.recycle();
        byte[] dataByte = baos.toByteArray();
        String imageBase64 = Base64Util.encode(dataByte);
        params.put("image", imageBase64);
        params.put("access_token", accessToken);
        if (getIntent().getBooleanExtra(SCAN_ID_CARD, false)){
            params.put("id_card_side", getIntent().getStringExtra(ID_CARD_SIDE));
        }

        try {
            baos.flush();
            baos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        HttpUtils.getClient().post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                // The body is decoded with the platform default charset, which on Android is
                // UTF-8.
                String response = new String(bytes);
                Log.e("onSuccess",response);
                try {
                    JSONObject object = new JSONObject(response);
                    // A response that contains error_msg counts as a failed recognition. The
                    // screen stays open so the user can shoot again.
                    if (object.has("error_msg")){
                        showToast();
                    }else {
                        // Parsing follows the same mode precedence as configView. VIN reads the
                        // first entry of the words_result array. The vehicle licence returns VIN,
                        // plate and engine number as value, value1 and value2. Plate mode returns
                        // words_result.number as value. Any missing key throws JSONException, and
                        // the catch turns that into the toast.
                        if (getIntent().getBooleanExtra(SCAN_VIN, false)){
                            JSONArray array = object.getJSONArray("words_result");
                            if (array != null && array.length() > 0){
                                // A 200 ms vibration signals a successful read just before the
                                // result is returned.
                                Util.vibrate(ScanLicensePlateActivity.this,200);
                                Intent intent = new Intent();
                                intent.putExtra("value", array.getJSONObject(0).getString("words"));
                                intent.putExtra(SCAN_VIN, true);
                                setResult(Activity.RESULT_OK, intent);
                                finish();
                            }else {
                                showToast();
                            }
                        }else if (getIntent().getBooleanExtra(VEHICLE_LICENSE, false)){
                            JSONObject object1 = object.getJSONObject("words_result");
                            if (object1 != null){
                                Util.vibrate(ScanLicensePlateActivity.this,200);
                                Intent intent = new Intent();
                                intent.putExtra("value", object1.getJSONObject("车辆识别代号").getString("words"));
                                intent.putExtra("value1", object1.getJSONObject("号牌号码").getString("words"));
                                intent.putExtra("value2", object1.getJSONObject("发动机号码").getString("words"));
                                intent.putExtra(VEHICLE_LICENSE, true);
                                setResult(Activity.RESULT_OK, intent);
                                finish();
                            }else {
                                showToast();
                            }
                        }else if (getIntent().getBooleanExtra(SCAN_ID_CARD, false)){
                            JSONObject object1 = object.getJSONObject("words_result");
                            if (object1 != null){
                                Util.vibrate(ScanLicensePlateActivity.this,200);
                                Intent intent = new Intent();
                                // The front side yields name, number, address, sex, nation and
                                // birthday. The back side yields issue date, expiry date and
                                // issuing authority.
                                if ("front".equalsIgnoreCase(getIntent().getStringExtra(ID_CARD_SIDE))){
                                    intent.putExtra("name", object1.getJSONObject("姓名").getString("words"));
                                    intent.putExtra("number", object1.getJSONObject("公民身份号码").getString("words"));
                                    intent.putExtra("address", object1.getJSONObject("住址").getString("words"));
                                    intent.putExtra("sex", object1.getJSONObject("性别").getString("words"));
                                    intent.putExtra("nation", object1.getJSONObject("民族").getString("words"));
                                    intent.putExtra("birthday", object1.getJSONObject("出生").getString("words"));
                                }else {
                                    intent.putExtra("startDay", object1.getJSONObject("签发日期").getString("words"));
                                    intent.putExtra("endDay", object1.getJSONObject("失效日期").getString("words"));
                                    intent.putExtra("organ", object1.getJSONObject("签发机关").getString("words"));
                                }
                                intent.putExtra(SCAN_ID_CARD, true);
                                // The side is echoed back so the caller knows which set of extras
                                // was filled.
                                intent.putExtra(ID_CARD_SIDE, getIntent().getStringExtra(ID_CARD_SIDE));
                                setResult(Activity.RESULT_OK, intent);
                                finish();
                            }else {
                                showToast();
                            }
                        }else {
                            JSONObject object1 = object.getJSONObject("words_result");
                            if (object1 != null){
                                Util.vibrate(ScanLicensePlateActivity.this,200);
                                Intent intent = new Intent();
                                intent.putExtra("value", object1.getString("number"));
                                setResult(Activity.RESULT_OK, intent);
                                finish();
                            }else {
                                showToast();
                            }
                        }

                    }
                } catch (Exception e) {
                    showToast();
                } finally {
                    // This runs after every success-callback outcome, including thrown exceptions,
                    // so the sheet never stays stuck after a parsed or unparseable response.
                    sheetDialog.dismiss();
                    pauseImage.setImageBitmap(null);
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                // Network and HTTP-status failures get the same message as an unrecognised image
                // and also unfreeze the preview.
                sheetDialog.dismiss();
                showToast();
                pauseImage.setImageBitmap(null);
            }
        });
    }

    /**
     * The single user-facing message for every recognition failure path.
     */
    private void showToast(){
        Toast.makeText(ScanLicensePlateActivity.this, "未能识别到内容", Toast.LENGTH_LONG).show();
    }

    /**
     * 记录返回结果
     */
    private class InfoResult{
        public String value;
        public double ratio;
    }
}
