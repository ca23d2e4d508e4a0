/*
 * Shows one community's details from the main server and lets the user join it or switch to it.
 * initData picks the community id, either from the "communityId" extra or from
 * SysConfig.communityId, chooses which button row to show, and calls getCommunity. The remote
 * callbacks post numbered messages to mHandler, and handleMessage fills the views: code 7 carries
 * the result and code 6 carries the status. Confirming the dialog calls setUserCommunityEx or
 * changeUserCommunity. Handler case 8 then stores any new chat group, removes a group the server
 * names, saves the community site and id in SysConfig and opens MainActivity. Codes 6 and 9 both
 * show a network error toast.
 */
package com.mobile.pro.prokf.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.mobile.pro.prokf.R;
import com.mobile.pro.prokf.SysConfig;
import com.mobile.pro.prokf.XtApplication;
import com.mobile.pro.prokf.base.BaseActivity;
import com.mobile.pro.prokf.base.Constant;
import com.mobile.pro.prokf.bean.ChatClient;
import com.mobile.pro.prokf.db.bean.ChatGroupMsg;
import com.mobile.pro.prokf.db.bean.MChatGroup;
import com.mobile.pro.prokf.dialog.CommAlertDialog;
import com.mobile.pro.prokf.dialog.DialogListener;
import com.mobile.pro.prokf.imClient.ServiceClient;
import com.mobile.pro.prokf.mana.ContactManager;
import com.mobile.pro.prokf.mana.MessageManager;
import com.mobile.pro.prokf.utils.JavaRemoteUtils;
import com.garrotix.biz.service.bean.AppSite;
import com.garrotix.biz.service.bean.ChatGroup;
import com.garrotix.biz.service.bean.Community;
import com.garrotix.rpc.ICallRemoteJavaResponder;

import java.util.Map;

import org.litepal.crud.DataSupport;

/**
 * Implements DialogListener so the join confirmation dialog reports close, cancel and confirm back
 * to this activity.
 */
public class CommunityInfoActivity extends BaseActivity implements DialogListener {
    private Button saveButton;
    private Button changeButton;
    private TextView communityName;
    private TextView address;
    private View gislayout;
    private TextView cityName;
    private TextView userCount;
    private TextView communityDesc;
    private View buttonlayout;
    private View changebuttonlayout;
    /**
     * Stays null until a non-null getCommunity result arrives, and the map row ignores taps until
     * then.
     */
    private Community community;
    private String cityfullName;
    private CommAlertDialog commAlertDialog;
    /**
     * The id that is displayed and later sent to the join or change call; it may differ from
     * SysConfig.communityId until a join succeeds.
     */
    private String communityId;
    @Override
    public void initView() {
        setContentView(R.layout.activity_community_info);
        saveButton=findViewById(R.id.saveButton);
        changeButton=findViewById(R.id.changeButton);
        communityName=findViewById(R.id.communityName);
        address=findViewById(R.id.address);
        gislayout=findViewById(R.id.gislayout);
        cityName=findViewById(R.id.cityName);
        userCount=findViewById(R.id.userCount);
        communityDesc=findViewById(R.id.communityDesc);
        buttonlayout=findViewById(R.id.buttonlayout);
        // Both button rows start hidden, and initData reveals at most one of them.
        buttonlayout.setVisibility(View.GONE);
        changebuttonlayout=findViewById(R.id.changebuttonlayout);
        changebuttonlayout.setVisibility(View.GONE);
    }

    @Override
    public void initData(Bundle arg0) {
        tv_title.setText("社区详情");
        communityId=getIntent().getStringExtra("communityId");
        // A missing or empty extra falls back to the user's current community from SysConfig.
        if(communityId==null || communityId.equalsIgnoreCase("")){
            communityId= SysConfig.communityId;
        }
        // With a saved community and no extra, the screen shows the user's own community, so only
        // the change row appears. With an extra, the join row appears and the change row stays
        // hidden from initView.
        if(SysConfig.communityId!=null){
               if(getIntent().getStringExtra("communityId")==null){
                   buttonlayout.setVisibility(View.GONE);
                   changebuttonlayout.setVisibility(View.VISIBLE);
               }else{
                   buttonlayout.setVisibility(View.VISIBLE);
               }
        }else{
            buttonlayout.setVisibility(View.VISIBLE);
            changebuttonlayout.setVisibility(View.GONE);
        }
        // When neither the intent nor SysConfig supplies an id, the user is sent to create a
        // community and no remote call is made.
        if(communityId==null){
            goActivity(CreateCommunityActivity.class);
            return;
        }
        // handleMessage closes this loading dialog when the first reply arrives.
        openTipDialog(getResources().getString(R.string.loading));
        //getCommunity
        JavaRemoteUtils.getMainServer().callRemoteMethod("communityManager", "getCommunity", new ICallRemoteJavaResponder() {
            @Override
            public void onResult(Object result) {
                Message message = Message.obtain();
                message.what = 7;
                message.obj = result;
                mHandler.sendMessage(message);
            }

            @Override
            public void onStatus(Object status) {
                Message message = Message.obtain();
                message.what = 6;
                message.obj = status;
                mHandler.sendMessage(message);
            }
        }, new Object[]{communityId});
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            // Every message closes the tip dialog first, whether it belongs to the load or to the
            // join request.
            closeTipDialog();
            switch (msg.what) {
                case 6: {
                    showToast(getResources().getString(R.string.neterror));
                    break;
                }
                case 7: {//getCommunity
                    // A null result leaves the fields blank and shows no error.
                    if(msg.obj==null){
                        return;
                    }
                    // The result is read as a map with a "community" key and a "cityfullName" key.
                    Map<String, Object> map=(Map<String, Object>)msg.obj;
                    community=(Community)map.get("community");
                    cityfullName=(String)map.get("cityfullName");
                    communityName.setText(community.getCommunityName());
                    cityName.setText(cityfullName);
                    address.setText(community.getCommunityAddress());
                    userCount.setText(String.valueOf(community.getUserCount()));
                    communityDesc.setText(community.getCommunityDesc());
                    break;
                }
                case 8: {
                    Map<String, Object> map = (Map<String, Object>) msg.obj;
                    String code = (String) map.get("code");
                    // Only the code string "2" is treated as success. Any other code shows the
                    // server's "msg" text and leaves SysConfig unchanged.
                    if (!code.equalsIgnoreCase("2")) {
                        showToast((String) map.get("msg"));
                        return;
                    }
                    AppSite appSite = (AppSite) map.get("appSite");
                    // A successful code with no appSite is reported as an attempt to join the same
                    // community again.
                    if (appSite == null) {
                        showToast("不能重复加入社区");
                        return;
                    }
                    // A returned chat group is saved with LitePal and appended to
                    // ContactManager.chatGroupList. It then gets a new chat client, or its
                    // existing one is moved to the top, so it is never listed twice. Finally the
                    // main activity refreshes and the service client enters the group.
                    if(map.get("chatGroup")!=null){
                        ChatGroup chatGroup=(ChatGroup)map.get("chatGroup");
                        MChatGroup mChatGroup=chatGroup.createMChatGroup();
                        mChatGroup.setHostId(SysConfig.curAppSite.getAppSiteId());
                        mChatGroup.setServerAddress(SysConfig.curAppSite.getDomainAddress());
                        mChatGroup.setOwnerAgentId(SysConfig.curAgentId);
                        mChatGroup.save();
                        ContactManager.chatGroupList.add(mChatGroup);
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
                        ServiceClient.serviceClient.enterNewChatGroupInfo(mChatGroup.getChatGroupId(),mChatGroup.getHostId());
                    }
                    // The group named by "deleteGroupId" is removed from the list, the database
                    // and the chat clients, along with its stored ChatGroupMsg rows. If no local
                    // group matches, this step is skipped.
                    if(map.get("deleteGroupId")!=null){
                        MChatGroup mChatGroup=ContactManager.findMChatGroup(map.get("deleteGroupId").toString());
                        if(mChatGroup!=null) {
                            ContactManager.chatGroupList.remove(mChatGroup);
                            mChatGroup.delete();
                            ChatClient cc=MessageManager.getChatClient(mChatGroup.getChatGroupId());
                            if(cc!=null) {
                                MessageManager.removeChatClient(cc);
                            }
                            //删除群聊消息
                            DataSupport.deleteAll(ChatGroupMsg.class, "chatGroupId=?", mChatGroup.getChatGroupId());

                            Message msg1=Message.obtain();
                            msg1.what=Constant.MESSAGE_FRESH_MESSAGE;
                            XtApplication.sendMainActivityMessage(msg1);

                            // The exit is reported with the id of the appSite returned in this
                            // same response.
                            ServiceClient.serviceClient.sendExitChatGroup(appSite.getId(),mChatGroup.getChatGroupId(),SysConfig.curAppSite.getAppSiteId()
                            ,SysConfig.curAgent.getPublishPointId(),SysConfig.curAgentId);
                        }
                    }
                    // The community's site and id are committed only after the group changes
                    // above. saveConfig then persists them before the main activity is reopened.
                    SysConfig.communityAppSite=appSite.createMAppSite();
                    SysConfig.communityId=communityId;

                    Message message = Message.obtain();
                    // Code 27 tells the main activity that the community changed.
                    message.what = 27;
                    XtApplication.sendMainActivityMessage(message);
                    SysConfig.saveConfig(CommunityInfoActivity.this);
                    showToast(getResources().getString(R.string.community_add_success));
                    goActivity(MainActivity.class);

                    break;
                }
                case 9:
                    showToast(getResources().getString(R.string.neterror));
                    break;
            }
        }

    };
    @Override
    public void initListener() {
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is built once and reused until onClose, onCancel or onConfirm clears
                // it. isAdded stops a quick second tap from showing it twice.
                if(commAlertDialog==null){
                    commAlertDialog=new CommAlertDialog();
                    commAlertDialog.setDialogListener(CommunityInfoActivity.this);
                    commAlertDialog.setAlertMsg("加入社区后一个月内不能再变更社区，确认要加入吗？");
                }
                if(!commAlertDialog.isAdded()){
                    commAlertDialog.show(getSupportFragmentManager(),"communitycommAlertDialog");
                }
            }
        });
        changeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goActivity(SearchCommunityActivity.class);
            }
        });
        gislayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               if(community==null){
                   return;
               }
               Intent intent=new Intent(CommunityInfoActivity.this,MapLookActivity.class);
               // Longitude is taken from getY and latitude from getX.
               intent.putExtra("longitude",community.getY());
               intent.putExtra("latitude",community.getX());
               intent.putExtra("location_name",community.getCommunityName());
                goActivity(intent);
            }
        });
    }

    @Override
    public Handler getHandler() {
        return mHandler;
    }

    @Override
    public void onClose(DialogFragment dialog) {
        commAlertDialog=null;
    }

    @Override
    public void onCancel(DialogFragment dialog) {
        commAlertDialog=null;
    }

    @Override
    public void onConfirm(DialogFragment dialog) {
        // Clearing the dialog field lets the next save tap build a fresh dialog.
        commAlertDialog=null;
        openTipDialog(getResources().getString(R.string.saveloading));
        String methodName="setUserCommunityEx";
        // Users who already have a community are switched to the new one, and users without one
        // join it; both calls send the user name and communityId. Results come back as code 8 and
        // failures as code 9.
        if(SysConfig.communityId!=null){
            methodName="changeUserCommunity";
        }
        JavaRemoteUtils.getMainServer().callRemoteMethod("communityManager", methodName, new ICallRemoteJavaResponder() {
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
                message.obj = status;
                mHandler.sendMessage(message);
            }
        }, new Object[]{SysConfig.curAgent.getUserName(),communityId});
    }
}
