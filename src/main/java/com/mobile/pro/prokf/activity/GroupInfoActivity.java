/*
 * Shows a chat group's profile and lets the current agent apply to join it, leave it, or dissolve
 * it if they created it. Loading runs as a chain of remote calls. loadMainChatGroup asks the main
 * server for the group's host site, loadChatGroup then asks that host for the group details and
 * members, and handler message 7 renders them through showChatGroupInfo, which finally requests
 * the grade list (message 5). The button listeners read the fields that this chain fills in and
 * return early while those fields are still null. Leave and dissolve results also come back
 * through mHandler, which clears local records, notifies the service client and finishes with a
 * result.
 */
package com.mobile.pro.prokf.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.bumptech.glide.Glide;
import com.mobile.pro.prokf.R;
import com.mobile.pro.prokf.SysConfig;
import com.mobile.pro.prokf.base.BaseActivity;
import com.mobile.pro.prokf.bean.AcceptUserInfo;
import com.mobile.pro.prokf.bean.ChatClient;
import com.mobile.pro.prokf.bean.NotifiyMsg;
import com.mobile.pro.prokf.customview.CycleTransform;
import com.mobile.pro.prokf.db.bean.ChatGroupMsg;
import com.mobile.pro.prokf.db.bean.MChatGroup;
import com.mobile.pro.prokf.dialog.CommAlertDialog;
import com.mobile.pro.prokf.dialog.CommonSelectDialog;
import com.mobile.pro.prokf.dialog.DialogListener;
import com.mobile.pro.prokf.imClient.ServiceClient;
import com.mobile.pro.prokf.mana.ContactManager;
import com.mobile.pro.prokf.mana.MessageManager;
import com.mobile.pro.prokf.utils.DrawInfo;
import com.mobile.pro.prokf.utils.JavaRemoteUtils;
import com.mobile.pro.prokf.utils.StringUtil;
import com.mobile.pro.prokf.utils.Util;
import com.garrotix.biz.service.bean.AppSite;
import com.garrotix.biz.service.bean.ChatGroup;
import com.garrotix.biz.service.bean.ChatGroupGrade;
import com.garrotix.biz.service.bean.ChatGroupMember;
import com.garrotix.biz.service.bean.MainChatGroup;
import com.garrotix.rpc.ICallRemoteJavaResponder;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.litepal.crud.DataSupport;

public class GroupInfoActivity extends BaseActivity {


    /**
     * Admins of the group as returned by getChatGroupInfo. It stays null until loadChatGroup
     * succeeds, so every click handler that walks it checks for null first.
     */
    private List<ChatGroupMember> adminMemberList;
    /**
     * Members returned under the "chatGroupMemberList" key. Only used to draw the member avatar
     * row.
     */
    private List<ChatGroupMember> topMemberList;
    private ImageView group_head;
    private Button btn_apply;
    private Button btn_delete;
    private TextView tv_group_name;
    private TextView tv_group_num;
    private TextView tv_who;
    private TextView tv_group_type;
    private TextView tv_group_info;
    private TextView tv_group_notify;
    private TextView tv_group_validate;

    private View permissionLayout;
    private View chatGroupNoticeLayout;


    private String chatGroupId;

    /**
     * Set together with appSite when getMainChatGroup succeeds. It supplies the member count shown
     * on the member label.
     */
    private MainChatGroup mainChatGroup;
    /**
     * Host site of the group. Its domain address picks the remote object for every group-level
     * call and its id is the group's host id. It is always assigned before loadChatGroup runs, so
     * whenever chatGroup is non-null appSite is already set.
     */
    private AppSite appSite;

    /**
     * Creator's display name from getChatGroupInfo. It starts as "" so the creator label never
     * receives a null before loading.
     */
    private String chatGroupCreateName = "";
    /**
     * Group details from the host server. A non-null value means loadChatGroup has finished, which
     * is why btn_delete checks it before doing anything.
     */
    private ChatGroup chatGroup;



    private LinearLayout adminlayout;
    private LinearLayout memberlayout;
    private TextView groupAdminlabel;
    private TextView groupMemberlabel;

    @Override
    public void initView() {
        setContentView(R.layout.group_info_layout);
        group_head=(ImageView)findViewById(R.id.group_head);
        btn_apply=(Button)findViewById(R.id.btn_apply);
        btn_delete=(Button)findViewById(R.id.btn_delete);



        tv_group_name=(TextView)findViewById(R.id.tv_group_name);
        tv_group_num=(TextView) findViewById(R.id.tv_group_num);
        tv_who =(TextView) findViewById(R.id.tv_who) ;
        tv_group_type=(TextView) findViewById(R.id.tv_group_type);
        tv_group_info=(TextView) findViewById(R.id.tv_group_info);

        tv_group_notify=(TextView) findViewById(R.id.tv_group_notify);
        tv_group_validate=(TextView) findViewById(R.id.tv_group_validate);

        permissionLayout=findViewById(R.id.permissionLayout);
        chatGroupNoticeLayout=findViewById(R.id.chatGroupNoticeLayout);

        adminlayout=(LinearLayout)findViewById(R.id.adminlayout);
        memberlayout=(LinearLayout)findViewById(R.id.memberlayout);
        groupAdminlabel=(TextView) findViewById(R.id.groupAdminlabel);
        groupMemberlabel=(TextView)findViewById(R.id.groupMemberlabel);

    }


    @Override
    public Handler getHandler() {
        return null;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        chatGroupId=getIntent().getStringExtra("chatGroupId");
        tv_title.setText("群资料");

        MChatGroup chatGroup= ContactManager.findMChatGroup(chatGroupId);
        if(chatGroup==null){
            chatGroupNoticeLayout.setVisibility(View.GONE);
        }
        loadMainChatGroup();

    }

    @Override
    public void initListener() {
        btn_apply.setOnClickListener(new View.OnClickListener() {
            // Opens ApplyGroupActivity with the group, its site and the admins as recipients of
            // the request. It does nothing until both remote loads have filled mainChatGroup,
            // appSite and adminMemberList.
            @Override
            public void onClick(View v) {
                if(mainChatGroup==null || appSite==null || adminMemberList==null){
                    return;
                }
                Intent intent = new Intent(GroupInfoActivity.this, ApplyGroupActivity.class);
                intent.putExtra("mChatGroup", mainChatGroup);
                intent.putExtra("appSite", appSite);
                // Each admin becomes an AcceptUserInfo with search type "0". The member row and
                // sendExitChatGroupNotify build recipients the same way.
                ArrayList<AcceptUserInfo> acceptUserInfoList=new ArrayList<>();
                for(ChatGroupMember chatGroupMember:adminMemberList){
                    AcceptUserInfo acceptUserInfo=new AcceptUserInfo();
                    acceptUserInfo.setClientId(chatGroupMember.getFriendAgentId());
                    acceptUserInfo.setSearchType("0");
                    acceptUserInfo.setHostId(chatGroupMember.getHostId());
                    acceptUserInfo.setPublishPointId(chatGroupMember.getPublishPointId());
                    acceptUserInfo.setAcceptorName(chatGroupMember.getFriendAgentName());
                    acceptUserInfoList.add(acceptUserInfo);
                }
                intent.putParcelableArrayListExtra("acceptUserInfoList",acceptUserInfoList);
                goActivity(intent);
            }
        });

        btn_delete.setOnClickListener(new View.OnClickListener() {
            // Asks for confirmation, then either dissolves the group (creator) or leaves it
            // (anyone else). Ownership is a case-insensitive match of the creator id against
            // SysConfig.curAgentId.
            @Override
            public void onClick(View v) {
                if(chatGroup==null){
                    showToast("数据未加载完成，请稍候再试");
                    return;
                }
                // A creator cannot dissolve a group of grade 20. A non-creator of such a group
                // still gets the leave flow below.
                if(chatGroup.getGroupGrade()==20 && chatGroup.getCreatorId().equalsIgnoreCase(SysConfig.curAgentId)){
                    showToast("社区群不能解散");
                    return;
                }
                CommAlertDialog dialog=new CommAlertDialog();
                if( chatGroup.getCreatorId().equalsIgnoreCase(SysConfig.curAgentId)){
                    dialog.setAlertMsg("确定要解散该群吗？");
                }else{
                    dialog.setAlertMsg("确定要退出该群吗？");
                }
                dialog.setDialogListener(new DialogListener() {
                    @Override
                    public void onConfirm(DialogFragment dialog) {
                        openTipDialog("正在删除");
                        if(chatGroup.getCreatorId().equalsIgnoreCase(SysConfig.curAgentId)){
                            // Dissolve request sent with the whole chatGroup object. A non-null
                            // result posts 23 and runs local cleanup. A null result or a status
                            // callback posts 24, which only closes the tip dialog.
                            JavaRemoteUtils.getFriendRemoteObject(appSite.getDomainAddress()).callRemoteMethod(
                                    "chatGroupManager", "delChatGroup", new ICallRemoteJavaResponder() {
                                        @Override
                                        public void onResult(Object o) {
                                            if (o != null) {
                                                Message msg=Message.obtain();
                                                msg.what = 23;
                                                msg.obj = o;
                                                mHandler.sendMessage(msg);
                                            } else {
                                                Message msg=Message.obtain();
                                                msg.what = 24;
                                                msg.obj = o;
                                                mHandler.sendMessage(msg);
                                            }
                                        }

                                        @Override
                                        public void onStatus(Object status) {
                                            Message msg=Message.obtain();
                                            msg.what = 24;
                                            msg.obj = status;
                                            mHandler.sendMessage(msg);
                                        }
                                    }, new Object[]{chatGroup});
                        }else{
                            // Leave request: a new ChatGroupMember carrying only the group id, the
                            // current agent's id and the host site id. A non-null result posts 18
                            // and a failure posts 19.
                            ChatGroupMember groupMember=new ChatGroupMember();
                            groupMember.setChatGruopId(chatGroupId);
                            groupMember.setFriendAgentId(SysConfig.curAgentId);
                            groupMember.setHostId(appSite.getId());
                            JavaRemoteUtils.getFriendRemoteObject(appSite.getDomainAddress()).callRemoteMethod(
                                    "chatGroupManager", "delChatGroupMember", new ICallRemoteJavaResponder() {
                                        @Override
                                        public void onResult(Object o) {
                                            if (o != null) {
                                                Message msg=Message.obtain();
                                                msg.what = 18;
                                                msg.obj = o;
                                                mHandler.sendMessage(msg);
                                            } else {
                                                Message msg=Message.obtain();
                                                msg.what = 19;
                                                msg.obj = o;
                                                mHandler.sendMessage(msg);
                                            }
                                        }

                                        @Override
                                        public void onStatus(Object status) {
                                            Message msg=Message.obtain();
                                            msg.what = 19;
                                            msg.obj = status;
                                            mHandler.sendMessage(msg);
                                        }
                                    }, new Object[]{groupMember});
                        }
                    }

                    @Override
                    public void onCancel(DialogFragment dialog) {

                    }

                    @Override
                    public void onClose(DialogFragment dialog) {

                    }
                });
                dialog.show(getSupportFragmentManager(),"commAlertDialog");

            }
        });
        memberlayout.setOnClickListener(new View.OnClickListener() {
            // Opens the full member list. Editing is enabled only when the current agent's id
            // matches one of the admins, checked case-insensitively.
            @Override
            public void onClick(View v) {
                if(appSite==null || adminMemberList==null || chatGroup==null){
                    return;
                }
                boolean isAdmin=false;
                for(ChatGroupMember chatGroupMember:adminMemberList){
                    if(chatGroupMember.getFriendAgentId().equalsIgnoreCase(SysConfig.curAgentId)){
                        isAdmin=true;
                        break;
                    }
                }
                Intent intent = new Intent(GroupInfoActivity.this, ChatGroupMemeberListActivity.class);
                intent.putExtra("chatGroupId", chatGroupId);
                intent.putExtra("isEdit",isAdmin);
                intent.putExtra("serverAddress", appSite.getDomainAddress());
                intent.putExtra("chatGroupHostId", appSite.getId());
                intent.putExtra("chatGroupName",chatGroup.getChatGroupName());
                ArrayList<AcceptUserInfo> acceptUserInfoList=new ArrayList<>();
                for(ChatGroupMember chatGroupMember:adminMemberList){
                    AcceptUserInfo acceptUserInfo=new AcceptUserInfo();
                    acceptUserInfo.setClientId(chatGroupMember.getFriendAgentId());
                    acceptUserInfo.setSearchType("0");
                    acceptUserInfo.setHostId(chatGroupMember.getHostId());
                    acceptUserInfo.setPublishPointId(chatGroupMember.getPublishPointId());
                    acceptUserInfo.setAcceptorName(chatGroupMember.getFriendAgentName());
                    acceptUserInfoList.add(acceptUserInfo);
                }
                intent.putParcelableArrayListExtra("acceptUserInfoList",acceptUserInfoList);
                goActivity(intent);
            }
        });
        adminlayout.setOnClickListener(new View.OnClickListener() {
            // Opens the same list activity filtered to admins ("isAdmin" is the string "1") in
            // read-only mode. It needs only appSite, so it works before the group details have
            // loaded.
            @Override
            public void onClick(View v) {
                if(appSite==null){
                    return;
                }
                Intent intent = new Intent(GroupInfoActivity.this, ChatGroupMemeberListActivity.class);
                intent.putExtra("chatGroupId", chatGroupId);
                intent.putExtra("isAdmin", "1");
                intent.putExtra("isEdit",false);
                intent.putExtra("serverAddress", appSite.getDomainAddress());
                goActivity(intent);
            }
        });
    }

    /**
     * First step of the chain: getMainChatGroup on the main server, with the group id as the only
     * argument. It expects a map holding "appSite" and "mainChatGroup" and continues with
     * loadChatGroup only on success.
     */
    private void loadMainChatGroup(){

        JavaRemoteUtils.getMainServer().callRemoteMethod("mainChatGroupManager",
                "getMainChatGroup", new ICallRemoteJavaResponder() {
                    @Override
                    public void onResult(Object o) {
                        if(o!=null){
                            Map<String,Object> map=(Map<String,Object>)o;
                            appSite=(AppSite)map.get("appSite");
                            mainChatGroup=(MainChatGroup)map.get("mainChatGroup");
                            loadChatGroup();
                        }else{
                            MChatGroup mChatGroup= ContactManager.findMChatGroup(chatGroupId);
                            if(mChatGroup!=null){
                                ContactManager.chatGroupList.remove(mChatGroup);
                                mChatGroup.delete();
                            }
                            // The chat client is looked up only through the local group record. If
                            // there is no local record, no client is removed even if one exists
                            // under the id.
                            ChatClient chatClient= mChatGroup!=null ? MessageManager.getChatClient(mChatGroup.getChatGroupId()) : null;
                            if(chatClient!=null){
                                MessageManager.removeChatClient(chatClient);
                            }
                            DataSupport.deleteAll(ChatGroupMsg.class,"chatGroupId=?", chatGroupId);
                            showToast("加载数据失败");
                        }
                    }

                    @Override
                    public void onStatus(Object status) {
                        showToast(getResources().getString(R.string.neterror));
                    }
                }, new Object[]{chatGroupId});
    }


    /**
     * Second step: getChatGroupInfo on the host site's server. Fields are assigned here before
     * message 7 is posted, so showChatGroupInfo can read them without unpacking msg.obj.
     */
    private void loadChatGroup(){
        JavaRemoteUtils.getFriendRemoteObject(appSite.getDomainAddress()).callRemoteMethod("chatGroupManager",
                "getChatGroupInfo", new ICallRemoteJavaResponder() {
                    @Override
                    public void onResult(Object o) {
                        // A null result leaves chatGroup null, so the delete button keeps
                        // answering with the "not loaded yet" toast.
                        if(o==null){
                            showToast("加载数据失败");
                            return;
                        }
                        Map<String,Object> map=(Map<String,Object>)o;
                        chatGroup=(ChatGroup)map.get("chatGroup");
                        adminMemberList=(List<ChatGroupMember>)map.get("adminMemberList");
                        topMemberList=(List<ChatGroupMember>)map.get("chatGroupMemberList");
                        chatGroupCreateName=(String)map.get("chatGroupCreateName");
                        Message msg=Message.obtain();
                        msg.what=7;
                        msg.obj=o;
                        mHandler.sendMessage(msg);


                    }

                    @Override
                    public void onStatus(Object status) {
                        showToast(getResources().getString(R.string.neterror));
                    }
                }, new Object[]{chatGroupId});
    }

    /**
     * Join-permission labels indexed by the group's permission string. "0", "1" and "2" select the
     * first, second and third entry.
     */
    String[] permissions=new String[]{"允许任何人加入该群", "需要身份验证才加入该群", "不允许任何人加入该群"};

    /**
     * Receives codes from the remote callbacks: 7 renders the group, 5 fills the grade label, 23
     * ends a dissolve and 18 ends a leave. Any other code, such as the failures 24 and 19, only
     * closes the tip dialog.
     */
    private Handler mHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            closeTipDialog();
            switch (msg.what){
                case 23:
                    // Dissolve succeeded: the local group record, its chat client and its stored
                    // messages are deleted, then the service client is told the group is gone.
                    MChatGroup mChatGroup = ContactManager.findMChatGroup(chatGroupId);
                    if (mChatGroup != null) {
                        ContactManager.chatGroupList.remove(mChatGroup);
                        mChatGroup.delete();
                    }
                    ChatClient chatClient= mChatGroup != null ? MessageManager.getChatClient(mChatGroup.getChatGroupId()) : null;
                    if(chatClient!=null){
                        MessageManager.removeChatClient(chatClient);
                    }
                    DataSupport.deleteAll(ChatGroupMsg.class,"chatGroupId=?", chatGroupId);
                    ServiceClient.serviceClient.sendDelChatGroupMsg(appSite.getId(), chatGroupId, chatGroup.getChatGroupName());

                    showToast("群 " + chatGroup.getChatGroupName() + " 已解散");
                    // Returns RESULT_OK with "isFinish" set to "1" so the calling screen can tell
                    // the group was removed.
                    Intent intent = new Intent();
                    intent.putExtra("isFinish","1");
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                    break;
                case 7:
                     showChatGroupInfo();
                    break;
                case 5:
                    // Finds the grade whose id equals the group's grade and shows its name and
                    // member limit, e.g. "name(上限500人)" for a limit of 500. A null list or no
                    // match leaves the label unchanged.
                    List<ChatGroupGrade> chatGroupGradeList=(List<ChatGroupGrade>)msg.obj;
                    if(chatGroupGradeList!=null){
                        for(ChatGroupGrade chatGroupGrade:chatGroupGradeList){
                            if(chatGroupGrade.getId()==chatGroup.getGroupGrade()){
                                tv_group_type.setText(chatGroupGrade.getGradeName() + "(上限" + chatGroupGrade.getCountNumber() + "人)");
                                break;
                            }
                        }
                    }
                    break;
                case 18:
                    // Leave succeeded: the same local cleanup as case 23, then the exit is
                    // reported to the service client and each other admin is notified.
                    MChatGroup mChatGroup2= ContactManager.findMChatGroup(chatGroupId);
                    if(mChatGroup2!=null){
                        ContactManager.chatGroupList.remove(mChatGroup2);
                        mChatGroup2.delete();
                    }
                    ChatClient chatClient2= mChatGroup2!=null ? MessageManager.getChatClient(mChatGroup2.getChatGroupId()) : null;
                    if(chatClient2!=null){
                        MessageManager.removeChatClient(chatClient2);
                    }
                    DataSupport.deleteAll(ChatGroupMsg.class,"chatGroupId=?", chatGroupId);
                    ServiceClient.serviceClient
                            .sendExitChatGroup(appSite.getId(), chatGroupId, SysConfig.curAppSite.getAppSiteId(),
                                    SysConfig.curAgent.getPublishPointId(), SysConfig.curAgentId );
                    sendExitChatGroupNotify();
                    showToast("您已退出群" + chatGroup.getChatGroupName());
                    Intent intent2 = new Intent();
                    intent2.putExtra("isFinish","1");
                    setResult(Activity.RESULT_OK, intent2);
                    finish();
                    break;
            }
        }
    };

    /**
     * Renders the loaded group. Local membership decides which button shows: members see the
     * leave/dissolve button and others see the apply button.
     */
    private void showChatGroupInfo(){
        if(ContactManager.findMChatGroup(chatGroup.getId()) != null){
            btn_apply.setVisibility(View.GONE);
            btn_delete.setVisibility(View.VISIBLE);
        }else{
            btn_apply.setVisibility(View.VISIBLE);
            btn_delete.setVisibility(View.GONE);
        }

        // Only the creator gets the dissolve label and a clickable permission row. For other
        // agents the row has no listener.
        if(chatGroup.getCreatorId().equalsIgnoreCase(SysConfig.curAgentId)){
            btn_delete.setText("解散群");

            permissionLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Preselects the current permission by parsing its string as an int. Picking
                    // an item stores its index as a string on the in-memory chatGroup, e.g. the
                    // third item stores "2", and updates the label.
                    CommonSelectDialog dialog=new CommonSelectDialog();
                    dialog.setTitle("选择权限类型");
                    dialog.setSelectIndex(Integer.parseInt(chatGroup.getPermissions()));
                    dialog.setItems(permissions);
                    dialog.setListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            tv_group_validate.setText(permissions[i]);
                            chatGroup.setPermissions(String.valueOf(i));
                            dialogInterface.dismiss();
                        }
                    });
                    dialog.show(getFragmentManager(), "commonSelectDialog");

                }
            });

        }

        // The group header always shows the drawable a9p, shaped by CycleTransform. A failure here
        // is printed and the remaining fields are still filled.
        try{
            Glide.with(GroupInfoActivity.this).load(R.drawable.a9p)
                    .asBitmap()
                    .transform(new CycleTransform(GroupInfoActivity.this))
                    .placeholder(R.drawable.a9p).error(R.drawable.a9p).into(group_head);
        }catch(Exception ex){
            ex.printStackTrace();
        }

        tv_group_name.setText(StringUtil.getString(chatGroup.getChatGroupName()));
        tv_group_num.setText(StringUtil.getString(chatGroup.getGroupNumber()));
        tv_who.setText(StringUtil.getString(chatGroupCreateName));
        tv_group_info.setText(StringUtil.getString(chatGroup.getChatGroupNote()));
        tv_group_notify.setText(StringUtil.getString(chatGroup.getChatGroupNotice()));
        // The admin count comes from the loaded list size, while the member count comes from
        // mainChatGroup rather than from topMemberList, which may be only part of the members.
        groupAdminlabel.setText("群管理("+adminMemberList.size()+"人)");
        groupMemberlabel.setText("群成(" +mainChatGroup.getMemberCount()  +"人)");

        // Shows the label whose index equals the stored permission string. A value outside "0" to
        // "2" leaves the label as laid out.
        for(int i = 0; i < permissions.length; i++) {
            if(String.valueOf(i).equalsIgnoreCase(chatGroup.getPermissions())){
                tv_group_validate.setText(permissions[i]);
                break;
            }
        }
        // Adds one avatar view per admin, stopping after the sixth: once index reaches 6 the test
        // index>5 breaks the loop.
        int index=0;
        for(ChatGroupMember chatGroupMember:adminMemberList){
            ImageView imgView = new ImageView(GroupInfoActivity.this);
            // Density is multiplied before the cast: at density 2.75 the avatar is
            // (int)(2.75*48) = 132 px square, while the padding below uses
            // (int)(3*2.75) = 8 px.
            LinearLayout.LayoutParams params=new LinearLayout.LayoutParams((int)(DrawInfo.density*48),(int)(DrawInfo.density*48));
            params.leftMargin=(int)(DrawInfo.density*5);
            int paddingHeight=(int)(3*DrawInfo.density);
            imgView.setPadding(paddingHeight,paddingHeight,paddingHeight,paddingHeight);
            imgView.setLayoutParams(params);
            imgView.setFocusable(false);
            adminlayout.addView(imgView);
            try{
                // Avatar URL is the member's server address plus /getHeadIcon with their agent id.
                // default_head shows while loading and on error.
                Glide.with(this).load(chatGroupMember.getServerAddress() + "/getHeadIcon?userId=" + chatGroupMember.getFriendAgentId())
                        .asBitmap()
                        .transform(new CycleTransform(this))
                        .placeholder(R.drawable.default_head).error(R.drawable.default_head).into(imgView);
            }catch(Exception ex){
                ex.printStackTrace();
            }
            index++;
            if(index>5){
                break;
            }

        }

        // The member row reuses index and is capped the same way, at six avatars.
        index=0;
        for(ChatGroupMember chatGroupMember:topMemberList){
            ImageView imgView = new ImageView(GroupInfoActivity.this);
            LinearLayout.LayoutParams params=new LinearLayout.LayoutParams((int)(DrawInfo.density*48),(int)(DrawInfo.density*48));
            params.leftMargin=(int)(DrawInfo.density*5);
            int paddingHeight=(int)(3*DrawInfo.density);
            imgView.setPadding(paddingHeight,paddingHeight,paddingHeight,paddingHeight);
            imgView.setLayoutParams(params);
            imgView.setFocusable(false);
            memberlayout.addView(imgView);
            try{
                Glide.with(this).load(chatGroupMember.getServerAddress() + "/getHeadIcon?userId=" + chatGroupMember.getFriendAgentId())
                        .asBitmap()
                        .transform(new CycleTransform(this))
                        .placeholder(R.drawable.default_head).error(R.drawable.default_head).into(imgView);
            }catch(Exception ex){
                ex.printStackTrace();
            }
            index++;
            if(index>5){
                break;
            }

        }
        // Requested last because case 5 compares each grade with chatGroup, which is guaranteed
        // loaded at this point.
        getChatGroupGradeList();

    }

    /**
     * Fetches every chat group grade from the main server with no arguments. The result, including
     * null, goes to mHandler as message 5.
     */
    private void getChatGroupGradeList(){
        JavaRemoteUtils.getMainServer().callRemoteMethod("mainChatGroupManager",
                "getChatGroupGradeList", new ICallRemoteJavaResponder() {
                    @Override
                    public void onResult(Object o) {
                        Message msg=Message.obtain();
                        msg.what=5;
                        msg.obj=o;
                        mHandler.sendMessage(msg);
                    }
                    @Override
                    public void onStatus(Object status) {
                        showToast(getResources().getString(R.string.neterror));
                    }
                }, new Object[]{});
    }


    /**
     * Sends each admin except the current agent a notify message saying the agent has left. Each
     * message wraps a ChatGroupMsg of type 5 serialized to JSON with Gson. It reads chatGroup and
     * adminMemberList, so it relies on loadChatGroup having succeeded.
     */
    private void sendExitChatGroupNotify(){
        for(ChatGroupMember chatGroupMember:adminMemberList){
            if(chatGroupMember.getFriendAgentId().equalsIgnoreCase(SysConfig.curAgentId)){
                continue;
            }
            AcceptUserInfo acceptUserInfo=new AcceptUserInfo();
            acceptUserInfo.setClientId(chatGroupMember.getFriendAgentId());
            acceptUserInfo.setSearchType("0");
            acceptUserInfo.setHostId(chatGroupMember.getHostId());
            acceptUserInfo.setPublishPointId(chatGroupMember.getPublishPointId());
            acceptUserInfo.setAcceptorName(chatGroupMember.getFriendAgentName());
            // The inner message carries the group's host and address from appSite, and the
            // sender's identity, name and head images from SysConfig.curAgent. It is created
            // unread with status 0.
            ChatGroupMsg joinGroupMsg=new ChatGroupMsg();
            joinGroupMsg.setStauts(0);
            joinGroupMsg.setSenderServerAddress(SysConfig.curAppSite.getDomainAddress());
            joinGroupMsg.setAccepterId(acceptUserInfo.getClientId());
            joinGroupMsg.setAccepterTime(new Date());
            joinGroupMsg.setChatGroupHostId(appSite.getId());
            joinGroupMsg.setChatGroupServerAddress(appSite.getDomainAddress());
            joinGroupMsg.setChatGroupId(chatGroup.getId());
            joinGroupMsg.setChatGroupName(chatGroup.getChatGroupName());
            joinGroupMsg.setIsRead(0);
            joinGroupMsg.setRequestMsg(SysConfig.curAgent.getAgentName()+" 已退出群");
            joinGroupMsg.setSenderHostId(SysConfig.curAppSite.getAppSiteId());
            joinGroupMsg.setSenderId(SysConfig.curAgentId);
            joinGroupMsg.setSenderName(SysConfig.curAgent.getAgentName());
            joinGroupMsg.setSenderUserName(SysConfig.curAgent.getUserName());
            joinGroupMsg.setSenderPubishPontId(SysConfig.curAgent.getPublishPointId());
            joinGroupMsg.setSenderIsAgent(SysConfig.curAgent.getIsAgent());
            joinGroupMsg.setSenderHeadIcon(SysConfig.curAgent.getHeadIcon());
            joinGroupMsg.setSenderHeadImg(SysConfig.curAgent.getHeadImg());
            joinGroupMsg.setType(5);//退出群
            // The envelope is marked for sync and saving, with msgType "chatgroup_notity_msg" and
            // note type 5 matching the inner type. The recipient is the AcceptUserInfo built
            // above.
            NotifiyMsg notifiyMsg=new NotifiyMsg();
            notifiyMsg.setIsSyn(1);
            notifiyMsg.setMsgType("chatgroup_notity_msg");
            notifiyMsg.setIsSaveNote("1");
            notifiyMsg.setNoteMsgType(5);
            notifiyMsg.setCreateTime(new Date());
            notifiyMsg.setAcceptUserInfo(acceptUserInfo);
            notifiyMsg.setMsg(Util.getGson().toJson(joinGroupMsg));
            ServiceClient.serviceClient.sendNotifyMsg(notifiyMsg);

        }
    }

}
