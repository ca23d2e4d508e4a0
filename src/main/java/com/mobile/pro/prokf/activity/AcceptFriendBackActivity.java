/*
 * Shows the reply to a friend request (the sender's avatar, name, account and message, and whether
 * the reply accepted or refused) and lets the user confirm the friendship with a chosen friend
 * group and note name. initData reads a NewFriendMsg from the intent, fills the views and builds
 * the group name array. The group picker sets groupIndex, and both the agree button and the
 * handler map it back into ContactManager.friendGroupList. A sender with no local contact is added
 * through the remote updateFriendAgent call, and mHandler finishes the work when the reply
 * arrives; a sender already stored as an FMAgent is updated locally at once. Either way the
 * sender's chat is moved to the top or created, the "newfriend_" entry gets status 1, the chat
 * list is saved, the main activity is told to refresh contacts, and the screen closes.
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
import com.mobile.pro.prokf.db.bean.WMAgent;
import com.mobile.pro.prokf.dialog.CommonSelectDialog;
import com.mobile.pro.prokf.mana.ContactManager;
import com.mobile.pro.prokf.mana.MessageManager;
import com.mobile.pro.prokf.utils.JavaRemoteUtils;
import com.mobile.pro.prokf.utils.StringUtil;
import com.garrotix.biz.service.bean.FriendAgent;
import com.garrotix.rpc.ICallRemoteJavaResponder;

import java.util.List;

public class AcceptFriendBackActivity extends BaseActivity {
    private ImageView default_head;   //头像
    private TextView agentName; //昵称
    private TextView agentNo; //账号
    private TextView requestMsg; //对方留言
    private EditText noteName; //备注名称
    /**
     * Row that opens the group picker; its click is ignored when the message type is 2.
     */
    private View groupLayout;
    private Button agreebtn;
    private TextView info_text;
    /**
     * Holds the agree button; initData shows it only for type 1 with status 0.
     */
    private View buttonlayout;
    private TextView info_text_buttom;
    private TextView group_name;
    private View userInfoGo;

    @Override
    public void initView() {
        setContentView(R.layout.activity_accept_friend_back);
        default_head = findViewById(R.id.default_head);
        agentName = findViewById(R.id.agentName);
        agentNo = findViewById(R.id.agentNo);
        requestMsg = findViewById(R.id.requestMsg);
        noteName = findViewById(R.id.noteName);
        groupLayout = findViewById(R.id.groupLayout);
        agreebtn = findViewById(R.id.agreebtn);
        info_text = findViewById(R.id.info_text);
        buttonlayout = findViewById(R.id.buttonlayout);
        info_text_buttom = findViewById(R.id.info_text_buttom);
        group_name = findViewById(R.id.group_name);
        userInfoGo = findViewById(R.id.userInfoGo);
    }

    /**
     * Set once in initData from the "newFriendMsg" extra and read by every listener and the
     * handler without a null check, so the extra must be present.
     */
    private NewFriendMsg newFriendMsg;

    @Override
    public void initData(Bundle savedInstanceState) {
        newFriendMsg = (NewFriendMsg) getIntent().getSerializableExtra("newFriendMsg");
        tv_title.setText("好友请求");

        //设置头像
        try {
            // The avatar URL is the sender's server address plus "/getHeadIcon?userId=" plus the
            // sender id, drawn as a circle with default_head as placeholder and error image. Any
            // exception is only logged, so the rest of the setup still runs.
            Glide.with(this).load(newFriendMsg.getSenderServerAddress() + "/getHeadIcon?userId=" + newFriendMsg.getSenderId()).asBitmap().transform(new CycleTransform(this)).
                    placeholder(R.drawable.default_head).error(R.drawable.default_head).
                    into(default_head);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        agentName.setText(StringUtil.getString(newFriendMsg.getSenderName()));
        agentNo.setText(StringUtil.getString(newFriendMsg.getSenderUserName()));
        requestMsg.setText(StringUtil.getString(newFriendMsg.getRequestMsg()));

        // Type 1 shows the "agreed" text and any other type shows the "refused" text. The button
        // area is visible only for type 1 with status 0: type 1 with status 0 shows it, type 1
        // with status 3 hides it, and type 2 hides it.
        if (newFriendMsg.getType() == 1) {
            info_text.setText("\ue61a " + newFriendMsg.getSenderName() + "已同意了你的好友请求");
            if (newFriendMsg.getStauts() != 0) {
                buttonlayout.setVisibility(View.GONE);
            } else {
                if (newFriendMsg.getType() == 1) {
                    buttonlayout.setVisibility(View.VISIBLE);
                }else{
                    buttonlayout.setVisibility(View.GONE);
                }
            }
        } else {
            info_text.setText("\ue654 " + newFriendMsg.getSenderName() + "拒绝了你的好友请求");
            buttonlayout.setVisibility(View.GONE);
        }
        // The bottom info text depends only on status: any nonzero status shows it, whatever the
        // type.
        if (newFriendMsg.getStauts() != 0) {
            info_text_buttom.setVisibility(View.VISIBLE);
        } else {
            info_text_buttom.setVisibility(View.GONE);
        }
        // Index 0 is always "无分组", so group k of friendGroupList sits at index k+1. For example,
        // groups A and B give ["无分组","A","B"], and a null list gives just ["无分组"].
        List<MFriendGroup> friendGroupList = ContactManager.friendGroupList;
        if (friendGroupList != null) {
            groupNameList = new String[friendGroupList.size() + 1];
            groupNameList[0] = "无分组";
            for (int i = 0; i < friendGroupList.size(); i++) {
                final MFriendGroup mFriendGroup = friendGroupList.get(i);
                groupNameList[i + 1] = mFriendGroup.getGroupName();
            }
        } else {
            groupNameList = new String[1];
            groupNameList[0] = "无分组";
        }

    }

    private String[] groupNameList;
    /**
     * Picker index: 0 means no group, and k > 0 means friendGroupList.get(k - 1). It starts at 0,
     * so agreeing without opening the picker leaves the group unset.
     */
    private int groupIndex = 0;

    @Override
    public void initListener() {
        groupLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (newFriendMsg.getType() == 2) {
                    return;
                }
                CommonSelectDialog commonSelectDialog = new CommonSelectDialog();
                commonSelectDialog.setTitle("选择好友分组");
                // Preselects the entry whose name matches the current label, ignoring case; if
                // none matches, setSelectIndex is never called.
                String stringValue = group_name.getText().toString();
                String[] groupNameList1 = groupNameList;
                int index = 0;
                for (String s : groupNameList1) {
                    if (stringValue.equalsIgnoreCase(s)) {
                        commonSelectDialog.setSelectIndex(index);
                        break;
                    }
                    index++;
                }
                commonSelectDialog.setItems(groupNameList);
                commonSelectDialog.setListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int i) {
                        // Both the label and the index are stored, because the agree button and
                        // the handler work from groupIndex, not from the label text.
                        group_name.setText(groupNameList[i]);
                        groupIndex = i;
                        dialog.dismiss();
                    }
                });
                commonSelectDialog.show(getFragmentManager(), "commonSelectDialog");
            }
        });
        agreebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Converts the picker index to a group id, or null for index 0. For example,
                // groupIndex 2 reads friendGroupList.get(1). This requires friendGroupList to be
                // non-null and in the same order as when initData built the names.
                String friendGroupId = null;
                if (groupIndex > 0) {
                    MFriendGroup mFriendGroup1 = ContactManager.friendGroupList.get(groupIndex - 1);
                    friendGroupId = mFriendGroup1.getFriendGroupId();
                }
                boolean newFriend = false;
                // The lookup picks the path: null leads to the remote request, a WMAgent is
                // rejected, and anything else is treated as an existing friend.
                Object findAgent = ContactManager.findContact(newFriendMsg.getSenderId());
                if (findAgent == null) {
                    newFriend = true;
                } else {
                    if (findAgent instanceof WMAgent) {
                        // Status 3 is written and persisted for this message row before returning,
                        // so the screen stays open with only the toast shown.
                        newFriendMsg.setStauts(3);
                        newFriendMsg.update(newFriendMsg.getId());
                        showToast("不能添加同事为好友");
                        return;
                    }
                }
                if (newFriend) {
                    // The request carries the current agent id, the sender as the friend id, the
                    // group id (possibly null) and the trimmed note name, passed as the only
                    // remote argument.
                    final FriendAgent friendAgent = new FriendAgent();
                    friendAgent.setFriendGroupId(friendGroupId);
                    friendAgent.setAgentId(SysConfig.curAgentId);
                    friendAgent.setFriendAgentId(newFriendMsg.getSenderId());
                    friendAgent.setNoteName(noteName.getText().toString().trim());
                    // The tip dialog stays up until handler case 8 or 9 closes it.
                    openTipDialog(getResources().getString(R.string.saveloading));
                    // The responder does no UI work itself; it forwards a result as what 8 and an
                    // error as what 9 to mHandler, so the follow-up runs on the handler's thread.
                    JavaRemoteUtils.getUserServer().callRemoteMethod("friendAgentManager", "updateFriendAgent", new ICallRemoteJavaResponder() {
                        @Override
                        public void onResult(Object result) {
                            Message msg = Message.obtain();
                            msg.what = 8;
                            msg.obj = result;
                            mHandler.sendMessage(msg);
                        }

                        @Override
                        public void onStatus(Object rpcError) {
                            Message msg = Message.obtain();
                            msg.what = 9;
                            msg.obj = rpcError;
                            mHandler.sendMessage(msg);
                        }
                    }, new Object[]{
                            friendAgent
                    });
                } else {
                    // An existing contact is cast to FMAgent and updated in its local store
                    // without any server call.
                    final FMAgent fmAgent = (FMAgent) findAgent;
                    fmAgent.setGroupId(friendGroupId);
                    fmAgent.setNoteName(noteName.getText().toString().trim());
                    fmAgent.update(fmAgent.getId());
                    // An existing chat is moved to the top; otherwise a new "friend" chat wrapping
                    // the contact is added. The NoSave variants defer writing until saveClientList
                    // below.
                    ChatClient chatClient = MessageManager.getChatClient(newFriendMsg.getSenderId());
                    if (chatClient != null) {
                        MessageManager.goTopNoSave(chatClient);
                    } else {
                        ChatClient chatClient1 = new ChatClient();
                        chatClient1.setClientId(newFriendMsg.getSenderId());
                        chatClient1.setMessageItem(findAgent);
                        chatClient1.setMessageItemType("friend");
                        MessageManager.addChatClientNoSave(chatClient1);
                    }
                    // The request's own chat entry is keyed "newfriend_" plus the sender id; its
                    // NewFriendMsg is set to status 1 in memory only, with no update call on this
                    // path.
                    ChatClient chatClient2 = MessageManager.getChatClient("newfriend_" + newFriendMsg.getSenderId());
                    if (chatClient2 != null) {
                        NewFriendMsg newFriendMsg1 = (NewFriendMsg) chatClient2.getMessageItem();
                        newFriendMsg1.setStauts(1);
                    }
                    MessageManager.saveClientList();
                    // Asks the main activity to refresh its contacts before this screen closes.
                    Message msg = Message.obtain();
                    msg.what = Constant.MESSAGE_FRESH_CONTACT_WHAT;
                    XtApplication.sendMainActivityMessage(msg);
                    finish();
                }
            }
        });
        userInfoGo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mIntent = new Intent(AcceptFriendBackActivity.this, UserInfoActivity.class);
                mIntent.putExtra("agentNo", StringUtil.getString(newFriendMsg.getSenderId()));
                goActivity(mIntent);
            }
        });
    }

    @Override
    public Handler getHandler() {
        // Returns null; remote replies are routed to mHandler instead.
        return null;
    }

    /**
     * Handles the remote call's outcome: what 8 is a successful reply and what 9 is an error.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 8: { //修改
                    closeTipDialog();
                    // The group id and contact are recomputed from the current state rather than
                    // carried over from the click handler.
                    String friendGroupId = null;
                    if (groupIndex > 0) {
                        MFriendGroup mFriendGroup1 = ContactManager.friendGroupList.get(groupIndex - 1);
                        friendGroupId = mFriendGroup1.getFriendGroupId();
                    }
                    boolean newFriend = false;
                    Object findAgent = ContactManager.findContact(newFriendMsg.getSenderId());
                    // A contact is built only if the sender is still unknown; if one appeared
                    // meanwhile, it is reused and no duplicate is created.
                    if (findAgent == null) {
                        newFriend = true;
                    }
                    if (newFriend) {
                        FMAgent fmAgent = new FMAgent();
                        fmAgent.setFriend(true);
                        fmAgent.setOwnerAgentId(SysConfig.curAgentId);
                        fmAgent.setUserName(newFriendMsg.getSenderUserName());
                        // A new friend starts offline ("0"); the other fields are copied from the
                        // request message.
                        fmAgent.setOnLine("0");
                        fmAgent.setHostId(newFriendMsg.getSenderHostId());
                        fmAgent.setHttpAdd(newFriendMsg.getSenderServerAddress());
                        fmAgent.setPublishPointId(newFriendMsg.getSenderPubishPontId());
                        fmAgent.setGroupId(friendGroupId);
                        fmAgent.setAgentId(newFriendMsg.getSenderId());
                        fmAgent.setAgentName(newFriendMsg.getSenderName());
                        fmAgent.setSignature(newFriendMsg.getSignature());
                        fmAgent.setNoteName(noteName.getText().toString().trim());
                        fmAgent.setHeadImg(newFriendMsg.getHeadImg());
                        fmAgent.setHeadIcon(newFriendMsg.getHeadIcon());
                        fmAgent.setIsAgent(newFriendMsg.getIsAgent());
                        // Saved to storage first, then added to the in-memory friend list, and
                        // then used as the chat's message item below.
                        fmAgent.save();
                        ContactManager.friendList.add(fmAgent);
                        findAgent = fmAgent;
                    }
                    ChatClient chatClient = MessageManager.getChatClient(newFriendMsg.getSenderId());
                    if (chatClient != null) {
                        MessageManager.goTopNoSave(chatClient);
                    } else {
                        ChatClient chatClient1 = new ChatClient();
                        chatClient1.setClientId(newFriendMsg.getSenderId());
                        chatClient1.setMessageItem(findAgent);
                        chatClient1.setMessageItemType("friend");
                        MessageManager.addChatClientNoSave(chatClient1);
                    }
                    ChatClient chatClient2 = MessageManager.getChatClient("newfriend_" + newFriendMsg.getSenderId());
                    if (chatClient2 != null) {
                        NewFriendMsg newFriendMsg1 = (NewFriendMsg) chatClient2.getMessageItem();
                        newFriendMsg1.setStauts(1);
                    }
                    MessageManager.saveClientList();
                    Message msg1 = Message.obtain();
                    msg1.what = Constant.MESSAGE_FRESH_CONTACT_WHAT;
                    XtApplication.sendMainActivityMessage(msg1);
                    finish();
                    break;
                }
                // On error only the dialog closes and a network-error toast shows; the activity
                // stays open, so the user can press agree again.
                case 9: { //异常返回
                    closeTipDialog();
                    showToast(getResources().getString(R.string.neterror));
                    break;
                }
            }
        }
    };
}
