/*
 * Shows one stored request to join a chat group and lets the current agent approve or refuse it.
 * initData reloads the request from the local LitePal store by id, fills in the sender's details,
 * and shows either the action buttons or a status line. It then chains two remote calls: it
 * fetches the main group first and, from that result, the grade list, so that curGroupGrade is set
 * for the capacity check. Approving first adds the sender as a member on the group's server; only
 * on success does it mark the request handled, send a type-1 reply and close through mHandler.
 * Refusing marks the request locally, sends a type-2 reply and closes at once.
 */
package com.mobile.pro.prokf.activity;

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
import com.mobile.pro.prokf.base.BaseActivity;
import com.mobile.pro.prokf.bean.AcceptUserInfo;
import com.mobile.pro.prokf.bean.ChatClient;
import com.mobile.pro.prokf.bean.NotifiyMsg;
import com.mobile.pro.prokf.customview.CycleTransform;
import com.mobile.pro.prokf.db.bean.ChatGroupMsg;
import com.mobile.pro.prokf.imClient.ServiceClient;
import com.mobile.pro.prokf.mana.MessageManager;
import com.mobile.pro.prokf.utils.JavaRemoteUtils;
import com.mobile.pro.prokf.utils.StringUtil;
import com.mobile.pro.prokf.utils.Util;
import com.garrotix.biz.service.bean.ChatGroup;
import com.garrotix.biz.service.bean.ChatGroupGrade;
import com.garrotix.biz.service.bean.ChatGroupMember;
import com.garrotix.biz.service.bean.MainChatGroup;
import com.garrotix.rpc.ICallRemoteJavaResponder;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.litepal.crud.DataSupport;

/**
 * 同意或者拒绝添加群申请
 */
public class AccepGroupRequestActivity extends BaseActivity {

    //头像显示
    private ImageView default_head;

    //用户姓名
    private TextView agentName;

    //用户编号
    private TextView agentNo;

    //申请消息
    private TextView requestMsg;

    //当前消息
    private TextView info_text_top;

    //返回消息
    private EditText backmsg;

    //同意按钮
    private Button agreebtn;

    //拒绝按钮
    private Button refusbtn;

    //状态信息
    private TextView info_text;

    //同意或者拒绝布局
    private View buttonlayout;

    //查看申请人用户信息
    private View userInfoGo;

    //群消息
    private ChatGroupMsg chatGroupMsg;

    //主群信息
    private MainChatGroup mainChatGroup;

    //当前群等级信息
    private ChatGroupGrade curGroupGrade;

    /**
     * Handler() binds to the looper of the thread that builds the activity, so posting here moves
     * the closing work off the remote callback. Only code 8 is handled; it is posted after a
     * successful add in sendMsg.
     */
    private Handler mHandler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            if(msg.what == 8){
                closeTipDialog();
                finish();
            }
        }
    };

    @Override
    public void initView() {
        // The layout must be set before the findViewById lookups below, or they would all return
        // null.
        setContentView(R.layout.activity_accept_group_request);
        default_head = (ImageView) findViewById(R.id.default_head);
        agentName = (TextView) findViewById(R.id.agentName);
        agentNo = (TextView) findViewById(R.id.agentNo);
        requestMsg = (TextView) findViewById(R.id.requestMsg);
        info_text_top = (TextView) findViewById(R.id.info_text_top);
        backmsg = (EditText) findViewById(R.id.backmsg);
        agreebtn = (Button) findViewById(R.id.agreebtn);
        refusbtn = (Button) findViewById(R.id.refusbtn);
        info_text = (TextView) findViewById(R.id.info_text);
        buttonlayout = findViewById(R.id.buttonlayout);
        userInfoGo = findViewById(R.id.userInfoGo);
    }

    @Override
    public void initData(Bundle icicle) {
        // The extra is used only for its id. The record is read again from the database so the
        // buttons and status line reflect the last saved status, not the copy passed in the
        // intent.
        chatGroupMsg = (ChatGroupMsg) getIntent().getSerializableExtra("chatGroupMsg");
        ChatGroupMsg cgm = DataSupport.find(ChatGroupMsg.class,chatGroupMsg.getId());
        // A missing row means the request no longer exists locally. The chat client keyed by the
        // request id as a string is dropped from MessageManager, a toast is shown, and the
        // activity closes before any view is filled.
        if(cgm == null){
            ChatClient chatClient = MessageManager.getChatClient(String.valueOf(chatGroupMsg.getId()));
            if(chatClient != null){
                MessageManager.removeChatClient(chatClient);
            }
            showToast("不存在请求的数据");
            finish();
            return;
        }
        chatGroupMsg = cgm;
        //标题
        tv_title.setText("加群申请");

        //加载头像
        String headiconurl =   chatGroupMsg.getSenderServerAddress() + "/getHeadIcon?userId=" + chatGroupMsg.getSenderId();
        // The head icon URL joins the sender's server address, the getHeadIcon path and the sender
        // id. Glide crops the image with CycleTransform and shows default_head while loading or on
        // error. Any exception thrown while building the request is only printed.
        try {
            Glide.with(this).load(headiconurl)
                    .asBitmap()
                    .transform(new CycleTransform(this))
                    .placeholder(R.drawable.default_head)
                    .error(R.drawable.default_head)
                    .into(default_head);
        }catch (Exception e){
            e.printStackTrace();
        }

        //姓名
        agentName.setText(StringUtil.getString(chatGroupMsg.getSenderName()));

        //用户编号
        agentNo.setText(StringUtil.getString(chatGroupMsg.getSenderUserName()));

        //申请消息
        requestMsg.setText(StringUtil.getString(chatGroupMsg.getRequestMsg()));

        //当前消息
        info_text_top.setText(StringUtil.getString("申请加入 "+chatGroupMsg.getChatGroupName()));

        //是否有处理过
        if(chatGroupMsg.getStauts() == 0){
            // Status 0 means not yet handled, so the approve and refuse buttons show and the
            // status line is hidden.
            buttonlayout.setVisibility(View.VISIBLE);
            info_text.setVisibility(View.GONE);
        }else{
            // Statuses 1, 2 and 3 read agreed, refused and ignored. Any other nonzero status still
            // hides the buttons but leaves the status line's text unset here.
            buttonlayout.setVisibility(View.GONE);
            info_text.setVisibility(View.VISIBLE);
            if(chatGroupMsg.getStauts() == 1) {
                info_text.setText("\ue61a 已同意");
            }else  if(chatGroupMsg.getStauts() == 2) {
                info_text.setText("\ue61a 已拒绝");
            }else  if(chatGroupMsg.getStauts() == 3) {
                info_text.setText("\ue61a 已忽略");
            }
        }

        //加载主群
        loadMainChatGroup();
    }

    @Override
    public void initListener() {

        //同意
        agreebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Approving needs a live connection because the reply notification goes out
                // through ServiceClient.
                if (!ServiceClient.serviceClient.isConnect()) {
                    showToast("您已离线，操作失败");
                    return;
                }
                // curGroupGrade stays null until both loads started in initData have returned and
                // a matching grade was found, so an early tap or an unmatched grade stops here.
                // The limit check uses >=: with a grade limit of 200, a group of 200 members is
                // refused while one of 199 passes.
                if(curGroupGrade == null){
                    showToast("数据未加载完成，请稍候再试");
                    return;
                }else if(mainChatGroup.getMemberCount() >= curGroupGrade.getCountNumber()){
                    showToast("此群已满，不能再添加成员");
                    return;
                }
                sendMsg(1);
            }
        });

        //拒绝
        refusbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Refusing skips the connection, loading and capacity checks that approve makes.
                sendMsg(2);
            }
        });

        //用户信息
        userInfoGo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the sender's profile, passing the sender id under the agentNo key.
                Intent in = new Intent(AccepGroupRequestActivity.this, UserInfoActivity.class);
                in.putExtra("agentNo", chatGroupMsg.getSenderId());
                goActivity(in);
            }
        });
    }

    /**
     * 加载主群信息
     */
    private void loadMainChatGroup(){

        // Asks mainChatGroupManager on the main server for the group by chatGroupId. The
        // mainChatGroup entry of the result map is stored before the grade list is requested,
        // because the grade lookup compares against it. On failure, curGroupGrade stays null, so
        // every approve tap stops at the loading toast.
        JavaRemoteUtils.getMainServer().callRemoteMethod("mainChatGroupManager", "getMainChatGroup",
                new ICallRemoteJavaResponder() {
                    @Override
                    public void onResult(Object obj) {
                        Map<String, Object> map = (Map<String, Object>) obj;
                        mainChatGroup = (MainChatGroup) map.get("mainChatGroup");
                        getChatGroupGradeList();
                    }

                    @Override
                    public void onStatus(Object obj) {
                        showToast(getResources().getString(R.string.neterror));
                    }
                }, new Object[]{chatGroupMsg.getChatGroupId()});
    }

    /**
     * 获取群等级列表
     */
    private void getChatGroupGradeList() {
        JavaRemoteUtils.getMainServer().callRemoteMethod("mainChatGroupManager", "getChatGroupGradeList",
                new ICallRemoteJavaResponder() {
                    @Override
                    public void onResult(Object obj) {
                        List<ChatGroupGrade> list = (List<ChatGroupGrade>) obj;
                        if(list != null){
                            for(ChatGroupGrade gg : list){
                                // A linear search in which the first grade whose id equals the
                                // main group's grade wins. A null list or no match leaves
                                // curGroupGrade null.
                                if(gg.getId() == mainChatGroup.getGroupGrade()){
                                    curGroupGrade = gg;
                                    break;
                                }
                            }
                        }
                    }

                    @Override
                    public void onStatus(Object obj) {
                        showToast(getResources().getString(R.string.neterror));

                    }
                }, new Object[]{});
    }

    /**
     * 批复加群申请
     */
    private void sendMsg(final int type){

        //发送消息体
        final AcceptUserInfo userInfo = new AcceptUserInfo();
        // The notification is addressed to the original sender, using that sender's publish point,
        // host and client id.
        userInfo.setPublishPointId(chatGroupMsg.getSenderPubishPontId());
        userInfo.setHostId(chatGroupMsg.getSenderHostId());
        userInfo.setClientId(chatGroupMsg.getSenderId());
        userInfo.setSearchType("0");
        userInfo.setAcceptorName(chatGroupMsg.getSenderName());


        //回复消息
        final  ChatGroupMsg  cgm = new ChatGroupMsg();
        // The reply swaps roles. The current agent from SysConfig becomes the sender, the original
        // sender becomes the accepter, and the trimmed text from backmsg travels as its message.
        // Its type is set only in the branch chosen below.
        cgm.setStauts(0);
        cgm.setSenderServerAddress(SysConfig.curAppSite.getDomainAddress());
        cgm.setAccepterId(userInfo.getClientId());
        cgm.setAccepterTime(new Date());
        cgm.setChatGroupHostId(chatGroupMsg.getChatGroupHostId());
        cgm.setChatGroupServerAddress(chatGroupMsg.getChatGroupServerAddress());
        cgm.setChatGroupId(chatGroupMsg.getChatGroupId());
        cgm.setChatGroupName(chatGroupMsg.getChatGroupName());
        cgm.setIsRead(0);
        cgm.setRequestMsg(backmsg.getText().toString().trim());
        cgm.setSenderHostId(SysConfig.curAppSite.getDomainAddress());
        cgm.setSenderId(SysConfig.curAgentId);
        cgm.setSenderName(SysConfig.curAgent.getAgentName());
        cgm.setSenderUserName(SysConfig.curAgent.getUserName());
        cgm.setSenderPubishPontId(SysConfig.curAgent.getPublishPointId());

        //消息包装成Notify
        final NotifiyMsg notifiyMsg = new NotifiyMsg();
        // On each branch the reply is turned into JSON with Gson and placed in msg after its type
        // is set, so the receiver can tell approve (1) from refuse (2).
        notifiyMsg.setIsSyn(1);
        notifiyMsg.setMsgType("chatgroup_notity_msg");
        notifiyMsg.setIsSaveNote("1");
        notifiyMsg.setNoteMsgType(5);
        notifiyMsg.setCreateTime(new Date());
        notifiyMsg.setAcceptUserInfo(userInfo);

        //拒绝
        if(type == 2){
            // Refusing needs no server call. The local record is saved by id as status 2 and read,
            // the notification is sent, and the activity closes without waiting for any answer.
            chatGroupMsg.setStauts(2);
            chatGroupMsg.setIsRead(1);
            chatGroupMsg.update(chatGroupMsg.getId());

            //发送
            cgm.setType(2);
            notifiyMsg.setMsg(Util.getGson().toJson(cgm));
            ServiceClient.serviceClient.sendNotifyMsg(notifiyMsg);
            finish();
            return;
        }

        // The progress dialog stays open until the add call answers. onResult closes it through
        // mHandler, and onStatus closes it directly.
        openTipDialog(getResources().getString(R.string.saveloading));

        //保存群朋友信息
        ChatGroupMember flistinfo = new ChatGroupMember();
        // The new member is built from the sender fields stored with the request.
        flistinfo.setCreateTime(new Date());
        flistinfo.setFriendAgentId(chatGroupMsg.getSenderId());
        flistinfo.setPublishPointId(chatGroupMsg.getSenderPubishPontId());
        flistinfo.setFriendAgentName(chatGroupMsg.getSenderName());

        flistinfo.setHeadIcon(chatGroupMsg.getSenderHeadIcon());
        flistinfo.setHeadImg(chatGroupMsg.getSenderHeadImg());
        flistinfo.setHostId(chatGroupMsg.getSenderHostId());
        flistinfo.setIsAgent(chatGroupMsg.getSenderIsAgent());
        flistinfo.setServerAddress(chatGroupMsg.getSenderServerAddress());
        flistinfo.setIsAgent("0");

        ChatGroup chatGroup1 = new ChatGroup();
        chatGroup1.setId(chatGroupMsg.getChatGroupId());
        // The add goes to the remote object for the group's own server address. Its arguments are
        // the group id wrapped in a ChatGroup, the group host id and the new member.
        JavaRemoteUtils.getFriendRemoteObject(chatGroupMsg.getChatGroupServerAddress()).callRemoteMethod(
                "chatGroupManager", "addSingleChatGroupMember",
                new ICallRemoteJavaResponder() {
                    @Override
                    public void onResult(Object obj) {
                        // The request is marked agreed only after the server accepts the member. A
                        // failed add leaves it at status 0, so the buttons show again the next
                        // time it is opened.
                        chatGroupMsg.setStauts(1);
                        chatGroupMsg.setIsRead(1);
                        chatGroupMsg.update(chatGroupMsg.getId());

                        //发送同意
                        cgm.setType(1);
                        notifiyMsg.setMsg(Util.getGson().toJson(cgm));
                        ServiceClient.serviceClient.sendNotifyMsg(notifiyMsg);
                        // Closing is posted as message 8 rather than done here. The result rides
                        // along in obj, but the handler does not read it.
                        Message m = Message.obtain();
                        m.what = 8;
                        m.obj = obj;
                        mHandler.sendMessage(m);
                    }

                    @Override
                    public void onStatus(Object obj) {
                        // On failure the dialog closes, and nothing is saved locally or sent to
                        // the sender.
                        closeTipDialog();
                        showToast(getResources().getString(R.string.neterror));

                    }
                }, new Object[]{chatGroup1, chatGroupMsg.getChatGroupHostId(), flistinfo});
    }

    @Override
    public Handler getHandler() {
        // No handler is handed back here; message 8 goes through the private mHandler instead.
        return null;
    }
}
