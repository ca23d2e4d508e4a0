/*
 * Shows a friend request screen for an Agent passed in the launching Intent under "agent", and
 * sends the request through the shared ServiceClient. initView binds the views and reads the
 * agent. initData then fills the name, user name and round avatar from that agent, so the agent
 * must already be read when initData runs. initListener turns the title bar's right-hand text into
 * the send button.
 */
package com.mobile.pro.prokf.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.mobile.pro.prokf.R;
import com.mobile.pro.prokf.base.BaseActivity;
import com.mobile.pro.prokf.customview.CycleTransform;
import com.mobile.pro.prokf.imClient.ServiceClient;
import com.mobile.pro.prokf.utils.StringUtil;
import com.garrotix.biz.service.bean.Agent;

public class ApplyFriendActivity extends BaseActivity{

    private Agent agent;

    private TextView agentName,agentNo;

    private ImageView default_head;

    private EditText requestMsg;

    @Override
    public void initView() {
        setContentView(R.layout.apply_friend_layout);
        agent = (Agent)getIntent().getSerializableExtra("agent");
        agentName = (TextView)findViewById(R.id.agentName);
        agentNo = (TextView)findViewById(R.id.agentNo);
        default_head = (ImageView)findViewById(R.id.default_head);
        requestMsg = (EditText)findViewById(R.id.requestMsg);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        tv_title.setText("好友申请");
        tv_right.setText("发送");

        agentName.setText(StringUtil.getString(agent.getAgentName()));
        agentNo.setText(StringUtil.getString(agent.getUserName()));
        // If Glide setup fails, the error is only logged, so the avatar view keeps its layout
        // image instead of crashing the screen.
        try {
            RequestManager rm = Glide.with(this);
            DrawableTypeRequest drawableTypeRequest = null;
            // When the agent has a server address, the avatar is fetched from that server's
            // getHeadIcon endpoint by agent id. Otherwise the stored head image reference is
            // loaded directly.
            if(agent.getHttpAdd()!=null) {
                drawableTypeRequest = (DrawableTypeRequest) rm.load(agent.getHttpAdd() + "/getHeadIcon?userId=" + agent.getId());
            }else{
                drawableTypeRequest = (DrawableTypeRequest) rm.load(agent.getHeadImg());
            }
            // The image is cropped to a circle, and the default head is shown while loading and
            // again on error.
            drawableTypeRequest.asBitmap().transform(new CycleTransform(this)).placeholder(R.drawable.default_head).error(R.drawable.default_head).into(default_head);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void initListener() {
        tv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request text is sent as typed, without trimming. The screen closes only when
                // the send call returns true; otherwise it stays open with a failure toast so the
                // user can try again.
                if(ServiceClient.serviceClient.sendAddFriendMsg(agent.getId(),0,requestMsg.getText().toString(),agent.getHostId(),agent.getPublishPointId())) {
                    finish();
                }else{
                    showToast("发送失败");
                }
            }
        });
    }

    @Override
    public Handler getHandler() {
        return null;
    }

}
