/*
 * Shows the outcome of the user's own request to join a chat group. initData reloads the
 * ChatGroupMsg row by id; if it is gone it removes the polling client keyed by that id and closes,
 * otherwise it shows the request text and a label for type 1 (approved) or 2 (rejected).
 * loadChatGroup then fetches the group bean from the group's server, and mHandler fills in name
 * and number. For an approved request it also adds the group to the local store and contact list
 * and registers a polling client.
 */
package com.mobile.pro.prokf.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.mobile.pro.prokf.R;
import com.mobile.pro.prokf.SysConfig;
import com.mobile.pro.prokf.XtApplication;
import com.mobile.pro.prokf.base.BaseActivity;
import com.mobile.pro.prokf.base.Constant;
import com.mobile.pro.prokf.bean.ChatClient;
import com.mobile.pro.prokf.customview.CycleTransform;
import com.mobile.pro.prokf.db.bean.ChatGroupMsg;
import com.mobile.pro.prokf.db.bean.MChatGroup;
import com.mobile.pro.prokf.mana.ContactManager;
import com.mobile.pro.prokf.mana.MessageManager;
import com.mobile.pro.prokf.utils.JavaRemoteUtils;
import com.mobile.pro.prokf.utils.StringUtil;
import com.garrotix.biz.service.bean.ChatGroup;
import com.garrotix.rpc.ICallRemoteJavaResponder;

import org.litepal.crud.DataSupport;

public class AcceptGroupBackActivity extends BaseActivity {

    private ImageView group_head;
    private TextView group_name;
    private TextView group_num;
    private TextView requestMsg;
    private TextView info_text_buttom;

    private ChatGroupMsg chatGroupMsg;
    private ChatGroup chatGroup;

    @Override
    public void initView() {
        setContentView(R.layout.accept_group_back_layout);
        group_head = (ImageView) findViewById(R.id.group_head);
        group_name = (TextView) findViewById(R.id.group_name);
        group_num = (TextView) findViewById(R.id.group_num);
        requestMsg = (TextView) findViewById(R.id.requestMsg);
        info_text_buttom = (TextView) findViewById(R.id.info_text_buttom);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        chatGroupMsg = (ChatGroupMsg) getIntent().getSerializableExtra("chatGroupMsg");
        // The database row, not the intent copy, is used from here on; the extra must be present
        // or the id lookup fails.
        ChatGroupMsg hgm = DataSupport.find(ChatGroupMsg.class, chatGroupMsg.getId());
        if (hgm == null) {
            //不存在，删除之前的聊天轮询客户端
            ChatClient chatClient = MessageManager.getChatClient(String.valueOf(chatGroupMsg.getId()));
            if (chatClient != null) {
                MessageManager.removeChatClient(chatClient);
            }
            showToast("不存在请求的数据");
            finish();
            return;
        }
        chatGroupMsg = hgm;

        tv_title.setText("加群申请结果");
        try {
            // The head is always the same bundled drawable, cropped round by CycleTransform.
            Glide.with(this).load(R.drawable.a9p).asBitmap().transform(new CycleTransform(this)).placeholder(R.drawable.a9p).error(R.drawable.a9p).into(group_head);
        } catch (Exception e) {
            e.printStackTrace();
        }

        requestMsg.setText(StringUtil.getString(chatGroupMsg.getRequestMsg()));
        // Type 2 is rejected, 1 approved; any other type shows an empty label.
        if (chatGroupMsg.getType() == 2) {
            info_text_buttom.setText("\ue603" + " 管理员已拒绝您的加群申请");
        } else if (chatGroupMsg.getType() == 1) {
            info_text_buttom.setText("\ue61a" + " 管理员已通过您的加群申请");
        } else {
            info_text_buttom.setText("");
        }
        // Name and number stay empty until the remote call answers.
        loadChatGroup();
    }

    @Override
    public void initListener() {
    }

    private void loadChatGroup() {
        // Calls "getChatGroupBean" on the "chatGroupManager" object at the group's server address,
        // with the group id as the only argument.
        JavaRemoteUtils.getFriendRemoteObject(chatGroupMsg.getChatGroupServerAddress()).callRemoteMethod("chatGroupManager", "getChatGroupBean", new ICallRemoteJavaResponder() {
            @Override
            public void onResult(Object result) {
                Message msg = Message.obtain();
                msg.what = 7;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }

            @Override
            public void onStatus(Object err) {
                // On failure only a toast appears; the screen stays open with name and number
                // empty.
                showToast(getResources().getString(R.string.neterror));
            }
        }, new Object[]{chatGroupMsg.getChatGroupId()});
    }

    @Override
    public Handler getHandler() {
        return null;
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 7:
                    //载入群
                    closeTipDialog();
                    // A null result means the server has no such group, so the screen closes.
                    chatGroup = (ChatGroup) msg.obj;
                    if (chatGroup == null) {
                        showToast("无此数据");
                        finish();
                        return;
                    }
                    group_name.setText(StringUtil.getString(chatGroup.getChatGroupName()));
                    group_num.setText(StringUtil.getString(chatGroup.getGroupNumber()));

                    //判断是否同意,如果同意，处理群信息：
                    if (chatGroupMsg.getType() == 1) {
                        // Only a group not yet held by ContactManager is added, so opening the
                        // result twice does not store it twice.
                        MChatGroup cg = ContactManager.findMChatGroup(chatGroup.getId());
                        if (cg == null) {
                            // The local copy is stamped with the server address, current agent and
                            // host id before it is saved.
                            cg = chatGroup.createMChatGroup();
                            cg.setServerAddress(chatGroupMsg.getChatGroupServerAddress());
                            cg.setOwnerAgentId(SysConfig.curAgentId);

                            cg.setHostId(chatGroupMsg.getChatGroupHostId());
                            cg.save();
                            // Index 0 puts the newly joined group at the top of the list.
                            ContactManager.chatGroupList.add(0, cg);
                            // The polling client and the MESSAGE_FRESH_MESSAGE refresh are added
                            // only when no client exists yet for this group id.
                            if (MessageManager.getChatClient(cg.getChatGroupId()) == null) {
                                ChatClient chatClient = new ChatClient();
                                chatClient.setClientId(cg.getChatGroupId());
                                chatClient.setMessageItem(cg);
                                chatClient.setMessageItemType("chatGroup");

                                MessageManager.addChatClient(chatClient);
                                Message messageg = Message.obtain();
                                messageg.what = Constant.MESSAGE_FRESH_MESSAGE;
                                XtApplication.sendMainActivityMessage(messageg);
                            }
                        }
                    }
                    return;
            }
        }

    };
}
