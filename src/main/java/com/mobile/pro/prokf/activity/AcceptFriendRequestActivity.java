/*
 * Shows one stored incoming friend request and lets the user accept it (with a chosen friend
 * group, note name and reply text) or refuse it. initData reloads the request row from the LitePal
 * database by the id in the intent extra; if the row is gone it drops the matching polling
 * ChatClient and closes. Refusing updates the row and sends the reply at once. Accepting builds an
 * FMAgent for the sender and calls FriendManager; the callback result goes through mHandler to the
 * main activity. groupIndex is shared between the group picker and sendMsg and is offset by one,
 * because index 0 is the fixed "no group" entry.
 */
package com.mobile.pro.prokf.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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
import com.mobile.pro.prokf.db.bean.FMAgent;
import com.mobile.pro.prokf.db.bean.MFriendGroup;
import com.mobile.pro.prokf.db.bean.NewFriendMsg;
import com.mobile.pro.prokf.dialog.CommonSelectDialog;
import com.mobile.pro.prokf.imClient.ServiceClient;
import com.mobile.pro.prokf.mana.ContactManager;
import com.mobile.pro.prokf.mana.FriendManager;
import com.mobile.pro.prokf.mana.MessageManager;
import com.mobile.pro.prokf.utils.StringUtil;
import com.garrotix.biz.service.bean.FriendAgent;
import com.garrotix.rpc.ICallRemoteJavaResponder;

import java.util.List;

import org.litepal.crud.DataSupport;

public class AcceptFriendRequestActivity extends BaseActivity {

    private ImageView default_head;
    private TextView agentName;
    private TextView agentNo;
    private TextView requestMsg;
    private TextView group_name;
    private EditText backmsg;
    private EditText noteName;
    private View groupLayout;
    private Button agreebtn;
    private Button refusbtn;
    private TextView info_text;
    private View buttonlayout;
    private View userInfoGo;

    private String[] groupNameList;
    private int groupIndex = 0;

    private NewFriendMsg newFriendMsg;

    @Override
    public void initView() {
        setContentView(R.layout.activity_accept_friend_request);
        default_head = (ImageView) findViewById(R.id.default_head);
        agentName = (TextView) findViewById(R.id.agentName);
        agentNo = (TextView) findViewById(R.id.agentNo);
        requestMsg = (TextView) findViewById(R.id.requestMsg);
        group_name = (TextView) findViewById(R.id.group_name);
        backmsg = (EditText) findViewById(R.id.backmsg);
        noteName = (EditText) findViewById(R.id.noteName);
        groupLayout = findViewById(R.id.groupLayout);
        agreebtn = (Button) findViewById(R.id.agreebtn);
        refusbtn = (Button) findViewById(R.id.refusbtn);
        info_text = (TextView) findViewById(R.id.info_text);
        buttonlayout = findViewById(R.id.buttonlayout);
        userInfoGo = findViewById(R.id.userInfoGo);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // The extra is read without a null check, so the caller must always put "newFriendMsg".
        // Later updates act on the database row loaded next, not on this serialized copy.
        newFriendMsg = (NewFriendMsg) getIntent().getSerializableExtra("newFriendMsg");
        NewFriendMsg NewFriendMsg = DataSupport.find(com.mobile.pro.prokf.db.bean.NewFriendMsg.class, newFriendMsg.getId());
        if (NewFriendMsg == null) {
            //不存在，删除之前的聊天轮询客户端
            ChatClient chatClient = MessageManager.getChatClient("newfriend_" + newFriendMsg.getSenderId());
            if (chatClient != null) {
                MessageManager.removeChatClient(chatClient);
            }
            showToast("不存在请求的数据");
            finish();
            return;
        }
        newFriendMsg = NewFriendMsg;

        tv_title.setText("好友请求");
        try {
            // The head icon URL is the sender's server address plus "/getHeadIcon?userId=" and the
            // sender id; on a load error Glide shows default_head, and an exception while building
            // the request is printed and leaves the view as it was.
            Glide.with(this).load(newFriendMsg.getSenderServerAddress() + "/getHeadIcon?userId=" + newFriendMsg.getSenderId()).asBitmap().transform(new CycleTransform(this)).placeholder(R.drawable.default_head).error(R.drawable.default_head).into(default_head);
        } catch (Exception e) {
            e.printStackTrace();
        }

        agentName.setText(StringUtil.getString(newFriendMsg.getSenderName()));
        agentNo.setText(StringUtil.getString(newFriendMsg.getSenderUserName()));
        requestMsg.setText(StringUtil.getString(newFriendMsg.getRequestMsg()));
        // Position i in friendGroupList becomes position i + 1 in groupNameList; with no list
        // loaded the array holds only the "no group" entry.
        List<MFriendGroup> groups = ContactManager.friendGroupList;
        if (groups != null) {
            groupNameList = new String[groups.size() + 1];
            groupNameList[0] = "无分组";
            for (int i = 0; i < groups.size(); i++) {
                MFriendGroup fg = groups.get(i);
                groupNameList[i + 1] = fg.getGroupName();
            }
        } else {
            groupNameList = new String[1];
            groupNameList[0] = "无分组";
        }
        // Status 0 is pending and shows the accept and refuse buttons; statuses 1, 2 and 3 show a
        // fixed label instead; any other value hides the buttons and leaves info_text with its
        // layout text.
        if (newFriendMsg.getStauts() == 0) {
            buttonlayout.setVisibility(View.VISIBLE);
            info_text.setVisibility(View.GONE);
        } else {
            buttonlayout.setVisibility(View.GONE);
            info_text.setVisibility(View.VISIBLE);
            if (newFriendMsg.getStauts() == 1) {
                info_text.setText("\ue61a" + " 已同意");
            } else if (newFriendMsg.getStauts() == 2) {
                info_text.setText("\ue61a" + " 已拒绝");
            } else if (newFriendMsg.getStauts() == 3) {
                info_text.setText("\ue61a" + " 已忽略");
            }
        }
    }

    @Override
    public void initListener() {
        groupLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonSelectDialog dialog = new CommonSelectDialog();
                dialog.setTitle("选择好友分组");
                // Preselects the entry whose name equals the shown group name, ignoring case; with
                // no match the dialog keeps its own default selection.
                String gn = group_name.getText().toString();
                int i = 0;
                for (String gname : groupNameList) {
                    if (gn.equalsIgnoreCase(gname)) {
                        dialog.setSelectIndex(i);
                        break;
                    }
                    i++;
                }
                dialog.setItems(groupNameList);
                dialog.setListener(new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int index) {
                        // Index 0 means no group; sendMsg subtracts one to reach friendGroupList.
                        group_name.setText(groupNameList[index]);
                        groupIndex = index;
                        dialog.dismiss();
                    }
                });
                dialog.show(getFragmentManager(), "commonSelectDialog");
            }
        });

        agreebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMsg(1);
            }
        });

        refusbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMsg(2);
            }
        });

        userInfoGo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AcceptFriendRequestActivity.this, UserInfoActivity.class);
                // The sender id is passed under the "agentNo" key.
                intent.putExtra("agentNo", StringUtil.getString(newFriendMsg.getSenderId()));
                goActivity(intent);
            }
        });
    }


    /**
     * 2 refuses; every other value, including 1, takes the accept branch.
     */
    private void sendMsg(int type) {
        if (type == 2) {
            //我拒绝加对方为好友
            newFriendMsg.setStauts(2);
            newFriendMsg.setIsRead(1);
            newFriendMsg.update(newFriendMsg.getId());
            //发送加好友消息
            ServiceClient.serviceClient.sendAddFriendMsg(newFriendMsg.getSenderId(), 2, backmsg.getText().toString().trim(),newFriendMsg.getSenderHostId(),newFriendMsg.getSenderPubishPontId());
            finish();
        } else {
            //发送通意加对方为好友消息
            openTipDialog(getResources().getString(R.string.saveloading));
            // The row is marked accepted and read before the remote call. onResult writes the same
            // values again; a failed call sets it back to pending, so it can be accepted again.
            newFriendMsg.setStauts(1);
            newFriendMsg.setIsRead(1);
            newFriendMsg.update(newFriendMsg.getId());
            String friendGroupId = null;
            // For example groupIndex 2 reads friendGroupList.get(1); the list is read again here,
            // so it must still match the names built in initData.
            if (groupIndex > 0) {
                friendGroupId = ContactManager.friendGroupList.get(groupIndex - 1).getFriendGroupId();
            }
            // Describes the sender as a friend owned by the current agent, copying its address,
            // host, publish point and display fields from the request.
            FMAgent user = new FMAgent();

            user.setFriend(true);
            user.setHttpAdd(newFriendMsg.getSenderServerAddress());

            user.setOwnerAgentId(SysConfig.curAgentId);
            user.setAgentId(newFriendMsg.getSenderId());
            user.setHttpAdd(newFriendMsg.getSenderServerAddress());
            user.setHeadImg(newFriendMsg.getHeadImg());
            user.setHostId(newFriendMsg.getSenderHostId());
            user.setIsAgent(newFriendMsg.getIsAgent());
            user.setHeadIcon(newFriendMsg.getHeadIcon());
            user.setAgentName(newFriendMsg.getSenderName());
            user.setUserName(newFriendMsg.getSenderUserName());
            user.setPublishPointId(newFriendMsg.getSenderPubishPontId());
            // The trimmed note name and reply text go with the chosen group id, which stays null
            // when no group is picked.
            FriendManager.sendAcceptAddFriendMsg(user, friendGroupId, noteName.getText().toString().trim(), backmsg.getText().toString().trim(), new ICallRemoteJavaResponder() {
                @Override
                public void onResult(Object result) {
                    // The row was already saved with these values before the call; onResult saves
                    // them again.
                    newFriendMsg.setStauts(1);
                    newFriendMsg.setIsRead(1);
                    newFriendMsg.update(newFriendMsg.getId());
                    Message msg = Message.obtain();
                    // what 8 carries the server result to the handler, which closes the dialog and
                    // forwards it.
                    msg.what = 8;
                    msg.obj = result;
                    mHandler.sendMessage(msg);
                }

                @Override
                public void onStatus(Object err) {
                    // Only the status goes back to pending; isRead stays 1, so the request remains
                    // marked read.
                    newFriendMsg.setStauts(0);
                    newFriendMsg.update(newFriendMsg.getId());
                    Message msg = Message.obtain();
                    // what 9 makes the handler close the dialog and show the network error.
                    msg.what = 9;
                    mHandler.sendMessage(msg);
                    closeTipDialog();
                    showToast(getResources().getString(R.string.neterror));
                }
            });
        }
    }

    @Override
    public Handler getHandler() {
        return null;
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 9:
                    closeTipDialog();
                    showToast(getResources().getString(R.string.neterror));
                    break;
                case 8:
                    closeTipDialog();
                    // The result is cast to FriendAgent and sent to the main activity under
                    // "message_friendAgent_bean" with MESSAGE_ADDFRIEND_TO_CONTACT_WHAT before
                    // this screen closes.
                    FriendAgent fa = (FriendAgent) msg.obj;
                    Message msg1 = Message.obtain();
                    msg1.what = Constant.MESSAGE_ADDFRIEND_TO_CONTACT_WHAT;
                    Bundle b = new Bundle();
                    b.putSerializable("message_friendAgent_bean", fa);
                    msg1.setData(b);
                    XtApplication.sendMainActivityMessage(msg1);
                    finish();
                    break;
            }
        }
    };
}
