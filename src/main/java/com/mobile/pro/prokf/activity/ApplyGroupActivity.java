/*
 * Lets the current user join a chat group, using a MainChatGroup, an AppSite and a list of
 * AcceptUserInfo recipients taken from the launching Intent. The group's permissions string picks
 * the path. With "0", the current user is added as a member through a remote call to the group's
 * server, and when it answers the group is stored locally and a chat entry is registered. With
 * "1", one join request notification goes to each recipient and the screen closes; any other value
 * is refused. Remote results are passed to mHandler as message 8, so the local store and UI are
 * updated there; the current user's details come from the global SysConfig state.
 */
package com.mobile.pro.prokf.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.mobile.pro.prokf.R;
import com.mobile.pro.prokf.SysConfig;
import com.mobile.pro.prokf.XtApplication;
import com.mobile.pro.prokf.base.BaseActivity;
import com.mobile.pro.prokf.base.Constant;
import com.mobile.pro.prokf.bean.AcceptUserInfo;
import com.mobile.pro.prokf.bean.ChatClient;
import com.mobile.pro.prokf.bean.NotifiyMsg;
import com.mobile.pro.prokf.customview.CycleTransform;
import com.mobile.pro.prokf.db.bean.ChatGroupMsg;
import com.mobile.pro.prokf.db.bean.MChatGroup;
import com.mobile.pro.prokf.imClient.ServiceClient;
import com.mobile.pro.prokf.mana.ContactManager;
import com.mobile.pro.prokf.mana.MessageManager;
import com.mobile.pro.prokf.utils.JavaRemoteUtils;
import com.mobile.pro.prokf.utils.StringUtil;
import com.mobile.pro.prokf.utils.Util;
import com.garrotix.biz.service.bean.AppSite;
import com.garrotix.biz.service.bean.ChatGroup;
import com.garrotix.biz.service.bean.ChatGroupMember;
import com.garrotix.biz.service.bean.MainChatGroup;
import com.garrotix.rpc.ICallRemoteJavaResponder;

import java.util.Date;
import java.util.List;

public class ApplyGroupActivity extends BaseActivity {
    /**
     * The group being applied to. It is read in initData and used by every later step, so the
     * Intent must carry it under "mChatGroup".
     */
    private MainChatGroup mChatGroup = null;

    private ImageView group_head;
    private TextView group_name;
    private TextView group_num;
    private TextView permissionName;
    private EditText requestMsg;

    private AppSite appSite;

    /**
     * The recipients of verification requests. The list is only read on the "1" path, which sends
     * one notification per entry.
     */
    private List<AcceptUserInfo> acceptUserInfoList;

    @Override
    public void initView() {
        setContentView(R.layout.apply_group_layout);
        group_head = findViewById(R.id.group_head);
        group_name = findViewById(R.id.group_name);
        group_num = findViewById(R.id.group_num);
        permissionName = findViewById(R.id.permissionName);
        requestMsg = findViewById(R.id.requestMsg);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        tv_title.setText("加群申请");
        tv_right.setText("确定");

        mChatGroup = (MainChatGroup)getIntent().getSerializableExtra("mChatGroup");
        appSite = (AppSite)getIntent().getSerializableExtra("appSite");
        acceptUserInfoList = getIntent().getParcelableArrayListExtra("acceptUserInfoList");

        // The group avatar is always the bundled a9p drawable cropped to a circle; load failures
        // are only logged.
        try {
            RequestManager rm = Glide.with(this);
            DrawableTypeRequest drawableTypeRequest = rm.load(R.drawable.a9p);
            drawableTypeRequest.asBitmap().transform(new CycleTransform(this)).placeholder(R.drawable.a9p).error(R.drawable.a9p).into(group_head);
        } catch (Exception e) {
            e.printStackTrace();
        }

        group_name.setText(StringUtil.getString(mChatGroup.getChatGroupName()));
        group_num.setText(StringUtil.getString(mChatGroup.getGroupNumber()));
        // Matches the permissions string to an array index: "0" shows permissions[0], "1" shows
        // permissions[1] and "2" shows permissions[2]. Any other value matches nothing and leaves
        // the label as the layout set it.
        for(int i=0;i<permissions.length;i++){
            if(mChatGroup.getPermissions().equalsIgnoreCase(String.valueOf(i))){
                permissionName.setText(permissions[i]);
                break;
            }
        }
    }

    /**
     * Field initialisers run when the activity is constructed, so this array is ready before
     * initData reads it even though it is declared further down. Its order must match the
     * permission codes 0 to 2.
     */
    String[] permissions = {"允许任何人加入该群","需要身份验证才加入该群","不允许任何人加入该群"};

    @Override
    public void initListener() {
        tv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This check comes first, so no remote call or notification starts while the
                // client is offline.
                if(!ServiceClient.serviceClient.isConnect()){
                    showToast("您已离线，不能发送申请");
                    return;
                }
                // Open group: the tip dialog stays up until mHandler or onStatus closes it.
                if(mChatGroup.getPermissions().equalsIgnoreCase("0")){
                    openTipDialog("正在添加群...");
                    saveChatGroupMember();

                }else if(mChatGroup.getPermissions().equalsIgnoreCase("1")){
                    // With an empty recipient list the loop sends nothing, and the toast and
                    // finish still follow.
                    for(AcceptUserInfo acceptUserInfo : acceptUserInfoList){
                        ChatGroupMsg chatGroupMsg = new ChatGroupMsg();
                        chatGroupMsg.setStauts(0);
                        // The sender's address and host come from SysConfig.curAppSite, while the
                        // group's host id and address come from the target appSite, so each side's
                        // server is recorded in the request.
                        chatGroupMsg.setSenderServerAddress(SysConfig.curAppSite.getDomainAddress());
                        chatGroupMsg.setAccepterId(acceptUserInfo.getClientId());
                        chatGroupMsg.setAccepterTime(new Date());
                        chatGroupMsg.setChatGroupHostId(appSite.getId());
                        chatGroupMsg.setChatGroupServerAddress(appSite.getDomainAddress());
                        chatGroupMsg.setChatGroupId(mChatGroup.getId());
                        chatGroupMsg.setChatGroupName(mChatGroup.getChatGroupName());
                        chatGroupMsg.setIsRead(0);
                        //必須是申请验证才用到此参数
                        chatGroupMsg.setRequestMsg(requestMsg.getText().toString().trim());
                        chatGroupMsg.setSenderHostId(SysConfig.curAppSite.getAppSiteId());
                        chatGroupMsg.setSenderId(SysConfig.curAgentId);
                        chatGroupMsg.setSenderName(SysConfig.curAgent.getAgentName());
                        chatGroupMsg.setSenderUserName(SysConfig.curAgent.getUserName());
                        chatGroupMsg.setSenderPubishPontId(SysConfig.curAgent.getPublishPointId());
                        chatGroupMsg.setSenderIsAgent(SysConfig.curAgent.getIsAgent());
                        chatGroupMsg.setSenderHeadIcon(SysConfig.curAgent.getHeadIcon());
                        chatGroupMsg.setSenderHeadImg(SysConfig.curAgent.getHeadImg());
                        chatGroupMsg.setType(0);
                        // The request travels as JSON, produced by Util's Gson, in the
                        // notification's msg field. It is tagged with msgType
                        // chatgroup_notity_msg, and the sync and save-note flags are set to 1.
                        NotifiyMsg notifiyMsg = new NotifiyMsg();
                        notifiyMsg.setIsSyn(1);
                        notifiyMsg.setMsgType("chatgroup_notity_msg");
                        notifiyMsg.setIsSaveNote("1");
                        notifiyMsg.setNoteMsgType(5);
                        notifiyMsg.setCreateTime(new Date());
                        notifiyMsg.setAcceptUserInfo(acceptUserInfo);
                        notifiyMsg.setMsg(Util.getGson().toJson(chatGroupMsg));
                        ServiceClient.serviceClient.sendNotifyMsg(notifiyMsg);
                    }
                    // These two lines run straight after the loop; they do not wait for any reply
                    // or check what sendNotifyMsg returned.
                    showToast("申请已发送");
                    finish();
                }else{
                    showToast("此群禁止加入");
                }
            }
        });
    }

    @Override
    public Handler getHandler() {
        return null;
    }

    /**
     * Builds a member record for the current agent from SysConfig and asks the group's own server
     * (appSite's domain) to add it. The call is chatGroupManager.addSingleChatGroupMember with the
     * arguments group, site id and member, and the ChatGroup sent carries only the group id.
     */
    private void saveChatGroupMember() {
        ChatGroupMember chatGroupMember = new ChatGroupMember();
        chatGroupMember.setCreateTime(new Date());
        chatGroupMember.setFriendAgentId(SysConfig.curAgentId);
        chatGroupMember.setPublishPointId(SysConfig.curAgent.getPublishPointId());
        chatGroupMember.setFriendAgentName(SysConfig.curAgent.getAgentName());
        chatGroupMember.setHeadIcon(SysConfig.curAgent.getHeadIcon());
        chatGroupMember.setHeadImg(SysConfig.curAgent.getHeadImg());
        chatGroupMember.setHostId(SysConfig.curAppSite.getAppSiteId());
        chatGroupMember.setIsAgent(SysConfig.curAgent.getIsAgent());
        chatGroupMember.setServerAddress(SysConfig.curAppSite.getDomainAddress());
        chatGroupMember.setIsAgent("0");
        ChatGroup chatGroup = new ChatGroup();
        chatGroup.setId(mChatGroup.getId());
        JavaRemoteUtils.getFriendRemoteObject(appSite.getDomainAddress()).callRemoteMethod("chatGroupManager", "addSingleChatGroupMember", new ICallRemoteJavaResponder() {
            @Override
            public void onResult(Object result) {
                Message msg = Message.obtain();
                msg.what = 8;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }

            @Override
            public void onStatus(Object status) {
                closeTipDialog();
                showToast(getResources().getString(R.string.neterror));
            }
        }, new Object[]{chatGroup,appSite.getId(),chatGroupMember});
    }

    private Handler mHandler = new Handler() {
        // Only message 8 is handled, and the screen always finishes after it.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 8:
                    closeTipDialog();
                    //成功后本地要保存一条数据
                    MChatGroup searchGroup = ContactManager.findMChatGroup(mChatGroup.getId());
                    if (searchGroup == null) {

                        // The new group is given the site's address, the current agent as owner
                        // and the site id as host. It is saved and then put at the front of the
                        // in-memory group list.
                        MChatGroup mChatGroup1 = mChatGroup.createMChatGroup();
                        mChatGroup1.setServerAddress(appSite.getDomainAddress());
                        mChatGroup1.setOwnerAgentId(SysConfig.curAgentId);
                        mChatGroup1.setHostId(appSite.getId());
                        mChatGroup1.save();
                        ContactManager.chatGroupList.add(0, mChatGroup1);
                        // A chat entry is created only if none exists for this group id. The main
                        // activity is then sent MESSAGE_FRESH_MESSAGE to refresh its message list.
                        ChatClient chatClient = MessageManager.getChatClient(mChatGroup1.getChatGroupId());
                        if (chatClient == null) {
                            chatClient = new ChatClient();
                            chatClient.setClientId(mChatGroup1.getChatGroupId());
                            chatClient.setMessageItem(mChatGroup1);
                            chatClient.setMessageItemType("chatGroup");
                            MessageManager.addChatClient(chatClient);
                            Message _msg = Message.obtain();
                            _msg.what = Constant.MESSAGE_FRESH_MESSAGE;
                            XtApplication.sendMainActivityMessage(_msg);
                        }
                    }
                    finish();
                    break;
            }
        }
    };


}
