/*
 * Shows the text of a scanned code, passed in the "result" extra, under a fixed title; this screen
 * has no listeners and no handler.
 */
package com.mobile.pro.prokf.activity;

import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import com.mobile.pro.prokf.R;
import com.mobile.pro.prokf.base.BaseActivity;

/**
 * 二维码识别结果
 */

public class  QrCodeResultActivity extends BaseActivity {

    public void initView() {
        setContentView(R.layout.activity_qrcode_result);
    }

    public void initData(Bundle savedInstanceState) {
        tv_title.setText("识别结果");
        TextView tvResult = (TextView) findViewById(R.id.tvResult);
        // The extra is shown exactly as it was passed, without trimming.
        tvResult.setText(getIntent().getStringExtra("result"));
    }

    @Override
    public void initListener() {

    }


    @Override
    public Handler getHandler() {
        return null;
    }
}
