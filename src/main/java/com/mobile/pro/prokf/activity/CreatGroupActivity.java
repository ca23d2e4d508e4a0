/*
 * Collects a name, a note and a join permission for a new chat group and asks the user server to
 * create it. The permission is shown as one of three labels, and getSelectPermissions turns the
 * label back into its array index, both to preselect it in the dialog and to send it as the
 * group's permission. Tapping tv_right runs createChatGroup, which checks the input, the
 * connection and the group count before making the remote call. Handler case 8 saves the returned
 * group locally, puts it first in the contact list, registers or raises its chat client, refreshes
 * the main activity, enters the group and closes the screen.
 */
package com.mobile.pro.prokf.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.mobile.pro.prokf.R;
import com.mobile.pro.prokf.SysConfig;
import com.mobile.pro.prokf.XtApplication;
import com.mobile.pro.prokf.base.BaseActivity;
import com.mobile.pro.prokf.base.Constant;
import com.mobile.pro.prokf.bean.ChatClient;
import com.mobile.pro.prokf.db.bean.MChatGroup;
import com.mobile.pro.prokf.dialog.CommonSelectDialog;
import com.mobile.pro.prokf.imClient.ServiceClient;
import com.mobile.pro.prokf.mana.ContactManager;
import com.mobile.pro.prokf.mana.MessageManager;
import com.mobile.pro.prokf.utils.JavaRemoteUtils;
import com.garrotix.biz.service.bean.ChatGroup;
import com.garrotix.biz.service.bean.ChatGroupMember;
import com.garrotix.rpc.ICallRemoteJavaResponder;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class CreatGroupActivity extends BaseActivity {

    private View permissionLayout;
    private TextView tv_group_validate;
    /**
     * A label's position is the permission value sent to the server: 0, 1 or 2. initData shows
     * index 1 by default.
     */
    private String[] permissions={"允许任何人加入该群","需要身份验证才加入该群","不允许任何人加入该群"};
    private EditText group_name;
    private EditText group_note;
    @Override
    public void initView() {
        setContentView(R.layout.creat_group_layout);
        permissionLayout=findViewById(R.id.permissionLayout);
        group_name=findViewById(R.id.group_name);
        group_note=findViewById(R.id.group_note);
        tv_group_validate=findViewById(R.id.tv_group_validate);
    }

    @Override
    public void initData(Bundle arg0) {
        tv_title.setText("创建群聊");
        tv_right.setText("创建");
        tv_group_validate.setText(permissions[1]);
    }
    /**
     * Compares the label without regard to case and returns its index, so "需要身份验证才加入该群" gives 1.
     * Text that matches no label gives 0.
     */
    private int getSelectPermissions(String permission){
        for(int i=0;i<permissions.length;i++){
            if(!permission.equalsIgnoreCase(permissions[i])){
                continue;
            }
            return i;
        }
        return 0;
    }
    @Override
    public void initListener() {
        tv_right.setOnClickListener(this);
        permissionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonSelectDialog dialog=new CommonSelectDialog();
                dialog.setTitle("选择权限类型");
                // Preselects the option that matches the label currently shown.
                dialog.setSelectIndex(getSelectPermissions(tv_group_validate.getText().toString().trim()));
                dialog.setItems(permissions);
                dialog.setListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is an index into permissions, so the stored label always matches
                        // one entry.
                        tv_group_validate.setText(permissions[which]);
                        dialog.dismiss();
                    }
                });
                dialog.show(getFragmentManager(),"commonSelectDialog");
            }
        });
    }
    private void createChatGroup(){
        // A blank name or one made only of spaces is rejected before anything else is checked.
        if(group_name.getText().toString().trim().equalsIgnoreCase("")){
            showToast("群名称不能为空");
            return;
        }
        // While offline, no loading dialog is opened and no request is sent.
        if(!ServiceClient.serviceClient.isConnect()){
            showToast("您已离线，不能创建群");
            return;
        }
        // Counts every group in ContactManager.chatGroupList. Creation is blocked once the
        // list already holds 20 or more.
        if(ContactManager.chatGroupList.size()>=20){
            showToast("创建群失败，最多只能创建20个群");
            return;
        }
        // handleMessage closes this dialog on success and on failure alike.
        openTipDialog("正在创建群，请稍等");

        ChatGroup chatGroup=new ChatGroup();
        chatGroup.setChatGroupName(group_name.getText().toString().trim());
        // Sends the index as a string, so the default label becomes "1".
        chatGroup.setPermissions(String.valueOf(getSelectPermissions(tv_group_validate.getText().toString().trim())));
        chatGroup.setCreateTime(new Date());
        chatGroup.setChatGroupNote(group_note.getText().toString().trim());
        chatGroup.setCreatorId(SysConfig.curAgentId);

        // The creator is the only initial member and is flagged as admin "1". The host and publish
        // point come from the current site and agent.
        ChatGroupMember groupMember=new ChatGroupMember();
        groupMember.setCreateTime(new Date());
        groupMember.setFriendAgentId(SysConfig.curAgentId);
        groupMember.setFriendAgentName(SysConfig.curAgent.getAgentName());
        groupMember.setHeadIcon(SysConfig.curAgent.getHeadIcon());
        groupMember.setHeadImg(SysConfig.curAgent.getHeadImg());
        groupMember.setHostId(SysConfig.curAppSite.getAppSiteId());
        groupMember.setIsAdmin("1");
        groupMember.setIsAgent(SysConfig.curAgent.getIsAgent());
        groupMember.setPublishPointId(SysConfig.curAgent.getPublishPointId());
        List<ChatGroupMember> chatGroupMembers=new ArrayList<>();
        chatGroupMembers.add(groupMember);
        // Success posts code 8 with the result, and failure posts code 9 with no payload.
        JavaRemoteUtils.getUserServer().callRemoteMethod("chatGroupManager", "createChatGroup", new ICallRemoteJavaResponder() {
            @Override
            public void onResult(Object result) {
                Message message = Message.obtain();
                message.what = 8;
                message.obj = result;
                mHandler.sendMessage(message);
            }

            @Override
            public void onStatus(Object status) {
                Message message = Message.obtain();
                message.what = 9;
                mHandler.sendMessage(message);
            }
        }, new Object[]{chatGroup,chatGroupMembers});
    }
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            closeTipDialog();
            switch (msg.what) {
                case 8:
                    // The result is read as a map whose "chatGroup" entry is the created group.
                    Map<String, Object> map = (Map<String, Object>) msg.obj;
                    ChatGroup chatGroup=(ChatGroup)map.get("chatGroup");
                    MChatGroup mChatGroup=chatGroup.createMChatGroup();
                    mChatGroup.setHostId(SysConfig.curAppSite.getAppSiteId());
                    mChatGroup.setServerAddress(SysConfig.curAppSite.getDomainAddress());
                    mChatGroup.setOwnerAgentId(SysConfig.curAgentId);
                    mChatGroup.save();
                    // Inserted at position 0 so the new group heads ContactManager.chatGroupList.
                    ContactManager.chatGroupList.add(0,mChatGroup);
                    // If a chat client already exists for this id, it is moved to the top rather
                    // than added again.
                    ChatClient cc1=MessageManager.getChatClient(mChatGroup.getChatGroupId());
                    if(cc1==null){
                        ChatClient chatClient=new ChatClient();
                        chatClient.setMessageItemType("chatGroup");
                        chatClient.setMessageItem(mChatGroup);
                        chatClient.setClientId(mChatGroup.getChatGroupId());
                        MessageManager.addChatClient(chatClient);
                    }else{
                        MessageManager.goTop(cc1);
                    }

                    Message msg1=Message.obtain();
                    msg1.what=Constant.MESSAGE_FRESH_MESSAGE;
                    XtApplication.sendMainActivityMessage(msg1);

                    // Enters the new group through the live service connection that
                    // createChatGroup checked earlier.
                    ServiceClient.serviceClient.enterNewChatGroupInfo(mChatGroup.getChatGroupId(),mChatGroup.getHostId());
                    // Closes the form only after the group is fully registered; failures keep it
                    // open so the input can be sent again.
                    finish();
                    break;
                case 9:
                    showToast(getResources().getString(R.string.neterror));
                    break;
            }
        }

    };
    @Override
    public void onClick(View view) {
        // The base class handles the click first; only tv_right triggers creation here.
        super.onClick(view);
        switch (view.getId()) {
            case R.id.tv_right: {
                createChatGroup();
                break;
            }
        }
    }

    @Override
    public Handler getHandler() {
        // Returns null, so mHandler is reached only by this activity's own remote callbacks.
        return null;
    }
}
