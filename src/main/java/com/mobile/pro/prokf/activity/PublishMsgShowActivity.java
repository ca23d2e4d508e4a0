/*
 * Shows a single system notification passed in the "publishMsg" intent extra, filling the title,
 * sender, accept time and body views laid out in initView.
 */
package com.mobile.pro.prokf.activity;

import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import com.mobile.pro.prokf.R;
import com.mobile.pro.prokf.base.BaseActivity;
import com.mobile.pro.prokf.db.bean.MPublishMsg;
import com.mobile.pro.prokf.utils.DateUtil;
import com.mobile.pro.prokf.utils.StringUtil;

public class PublishMsgShowActivity extends BaseActivity {
    private TextView msg_title;
    private TextView senderName;
    private TextView publishTime;
    private TextView msg;
    private MPublishMsg publishMsg;

    @Override
    public Handler getHandler() {
        return null;
    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_publish_msg_show);
        msg_title = (TextView) findViewById(R.id.msg_title);
        senderName = (TextView) findViewById(R.id.senderName);
        publishTime = (TextView) findViewById(R.id.publishTime);
        msg = (TextView) findViewById(R.id.msg);
    }

    @Override
    public void initListener() {

    }

    @Override
    public void initData(Bundle savedInstanceState) {
        tv_title.setText("系统通知");
        // The extra must be present, because publishMsg is dereferenced without a null check.
        publishMsg = (MPublishMsg) getIntent().getSerializableExtra("publishMsg");
        // The title, sender and body go through StringUtil.getString before being displayed.
        msg_title.setText(StringUtil.getString(publishMsg.getMsgTile()));
        senderName.setText(StringUtil.getString(publishMsg.getSenderName()));
        publishTime.setText(DateUtil.getTimestampString(publishMsg.getAcceptTime()));
        senderName.setText(StringUtil.getString(publishMsg.getSenderName()));
        // Carriage returns in the message body are replaced with newlines before display.
        msg.setText(StringUtil.replace(StringUtil.getString(publishMsg.getMsg()), "\r", "\n"));

    }
}
