/*
 * Lists a chat group's members from the group's own server, loading them in pages of limit as the
 * user scrolls, and when opened with isEdit lets a swipe menu delete a member. loadData sends the
 * number of members already loaded as the offset, and mHandler appends each returned page to
 * mItems, which backs MemeberUserAdpter. A confirmed delete calls delChatGroupMember; on success
 * the handler removes the member locally, sends a kick broadcast, then sends a group notice to
 * each recipient from the intent list plus the removed member, skipping the current agent.
 * initData reads all group fields from intent extras before the first remote call.
 */
package com.mobile.pro.prokf.activity;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.bumptech.glide.Glide;
import com.mobile.pro.prokf.R;
import com.mobile.pro.prokf.SysConfig;
import com.mobile.pro.prokf.base.BaseActivity;
import com.mobile.pro.prokf.bean.AcceptUserInfo;
import com.mobile.pro.prokf.bean.NotifiyMsg;
import com.mobile.pro.prokf.customview.CycleTransform;
import com.mobile.pro.prokf.db.bean.ChatGroupMsg;
import com.mobile.pro.prokf.dialog.CommAlertDialog;
import com.mobile.pro.prokf.dialog.DialogListener;
import com.mobile.pro.prokf.imClient.ServiceClient;
import com.mobile.pro.prokf.utils.DrawInfo;
import com.mobile.pro.prokf.utils.JavaRemoteUtils;
import com.mobile.pro.prokf.utils.Util;
import com.garrotix.biz.service.bean.ChatGroupMember;
import com.garrotix.db.jdbc.Paging;
import com.garrotix.rpc.ICallRemoteJavaResponder;

import edu.swu.pulltorefreshswipemenulistview.library.PullToRefreshSwipeMenuListView;
import edu.swu.pulltorefreshswipemenulistview.library.pulltorefresh.interfaces.IXListViewListener;
import edu.swu.pulltorefreshswipemenulistview.library.swipemenu.bean.SwipeMenu;
import edu.swu.pulltorefreshswipemenulistview.library.swipemenu.bean.SwipeMenuItem;
import edu.swu.pulltorefreshswipemenulistview.library.swipemenu.interfaces.OnMenuItemClickListener;
import edu.swu.pulltorefreshswipemenulistview.library.swipemenu.interfaces.SwipeMenuCreator;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChatGroupMemeberListActivity extends BaseActivity {
    private PullToRefreshSwipeMenuListView memeberlistview;
    private String serverAddress;//对方的服务器地址
    private String chatGroupId;
    /**
     * Group host id, used in the kick broadcast and in every deletion notice.
     */
    private String chatGroupHostId;
    /**
     * Sent unchanged to queryMember in the request map; whether it is null also picks the title.
     */
    private String isAdmin;
    private String chatGroupName;
    private boolean isEdit;
    /**
     * Recipients of the deletion notice, read from the intent; the removed member is added to a
     * copy of this list, not to the list itself.
     */
    private List<AcceptUserInfo> acceptUserInfoList;
    /**
     * Members loaded so far; its size is the offset of the next page and swipe-menu positions
     * index straight into it.
     */
    List<ChatGroupMember> mItems=new ArrayList<ChatGroupMember>();
    private MemeberUserAdpter adpter=new MemeberUserAdpter();
    /**
     * A page shorter than this marks the end and turns load-more off; for 40 members the pages
     * hold 15, 15 and 10, and the third one stops loading.
     */
    private int limit=15;//每次加载的数目
    @Override
    public void initView() {
        setContentView(R.layout.activity_chatgroup_memeber_list);
        memeberlistview=(PullToRefreshSwipeMenuListView)findViewById(R.id.memeberlistview);
        // Only load-more paging is used; pull-down refresh is off and onRefresh is empty.
        memeberlistview.setPullRefreshEnable(false);
        memeberlistview.setAdapter(adpter);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        serverAddress=getIntent().getStringExtra("serverAddress");
        chatGroupId=getIntent().getStringExtra("chatGroupId");
        chatGroupHostId=getIntent().getStringExtra("chatGroupHostId");
        isAdmin=getIntent().getStringExtra("isAdmin");//如果非空，为group管理员
        chatGroupName=getIntent().getStringExtra("chatGroupName");
        isEdit=getIntent().getBooleanExtra("isEdit",false);//为真时可以删除群成员
        acceptUserInfoList=getIntent().getParcelableArrayListExtra("acceptUserInfoList");
        if(isAdmin!=null){
            tv_title.setText("群管理");
        }else {
            tv_title.setText("群成员");
        }
        // The delete swipe menu is installed only when the caller allowed editing.
        if(isEdit){
            SwipeMenuCreator creator = new SwipeMenuCreator() {

                @Override
                public void create(SwipeMenu menu) {
                    // create "delete" item
                    SwipeMenuItem openItem = new SwipeMenuItem(
                            ChatGroupMemeberListActivity.this);
                    // set item background
                    openItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
                            0x3F, 0x25)));
                    // set item width
                    openItem.setWidth(DrawInfo.dip2px(ChatGroupMemeberListActivity.this,
                            90));
                    // set item title
                    openItem.setTitle("删除");
                    // set item title fontsize
                    openItem.setTitleSize(16);
                    // set item title font color
                    openItem.setTitleColor(Color.WHITE);
                    // add to menu
                    menu.addMenuItem(openItem);
                }
            };
            memeberlistview.setMenuCreator(creator);
            memeberlistview.setOnMenuItemClickListener(new OnMenuItemClickListener() {
                @Override
                public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                    // The swipe position is taken as the index of the member in mItems.
                    ChatGroupMember curMember=mItems.get(position);
                    CommAlertDialog commAlertDialog=new CommAlertDialog();
                    commAlertDialog.setAlertMsg("确定要删除此群成员吗？");
                    commAlertDialog.setDialogListener(new DialogListener() {
                        @Override
                        public void onConfirm(DialogFragment dialog) {
                            // handleMessage closes this dialog whether the delete succeeds or
                            // fails.
                            openTipDialog("正在删除群成员");
                            //调用删除群成员方法
                            JavaRemoteUtils.getFriendRemoteObject(serverAddress).callRemoteMethod("chatGroupManager", "delChatGroupMember",new ICallRemoteJavaResponder() {
                                @Override
                                public void onResult(Object obj) {
                                    if(obj!=null){
                                        Message msg=Message.obtain();
                                        msg.what=18;
                                        msg.obj=obj;
                                        mHandler.sendMessage(msg);
                                    }else{//没成功
                                        Message msg=Message.obtain();
                                        msg.what=19;
                                        msg.obj=obj;
                                        mHandler.sendMessage(msg);
                                    }
                                }

                                @Override
                                public void onStatus(Object obj) {
                                    Message msg=Message.obtain();
                                    msg.what=19;
                                    msg.obj=obj;
                                    mHandler.sendMessage(msg);
                                }
                            },curMember);

                        }

                        @Override
                        public void onCancel(DialogFragment dialog) {

                        }

                        @Override
                        public void onClose(DialogFragment dialog) {

                        }
                    });

                    commAlertDialog.show(getSupportFragmentManager(),"commAlertDialog");

                }
            });
        }
        openTipDialog(getResources().getString(R.string.loading));
        // First page: mItems is empty here, so the offset sent is 0.
        loadData();
    }

    @Override
    public void initListener() {
        memeberlistview.setXListViewListener(new IXListViewListener() {
            @Override //刷新
            public void onRefresh() {

            }

            @Override//加载更多
            public void onLoadMore() {
                // Requests the next page starting at the current number of loaded members.
                loadData();
            }
        });
    }
    private void loadData(){
        // Filter sent with the query; isAdmin may be null and is then stored as a null value.
        HashMap<String,String> temMap=new HashMap<String, String>();
        temMap.put("chatGroupId",chatGroupId);
        temMap.put("isAdmin",isAdmin);
        // Arguments after the responder are offset, page size and filter map; only a non-null
        // result posts 7, and a status callback posts 6.
        JavaRemoteUtils.getFriendRemoteObject(serverAddress).callRemoteMethod("chatGroupManager", "queryMember",new ICallRemoteJavaResponder() {
            @Override
            public void onResult(Object obj) {
                if(obj!=null){
                    Message msg=Message.obtain();
                    msg.what=7;
                    msg.obj=obj;
                    mHandler.sendMessage(msg);
                }
            }

            @Override
            public void onStatus(Object obj) {
                Message msg=Message.obtain();
                msg.what=6;
                msg.obj=obj;
                mHandler.sendMessage(msg);
            }
        },mItems.size(),limit,temMap);
    }

    @Override
    public Handler getHandler() {
        return null;
    }

    /**
     * Built without a Looper, so it uses the looper of the thread constructing the activity, and
     * the remote callbacks' messages are handled on that thread.
     */
    private Handler mHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Every outcome closes the tip dialog first, so the load and delete paths need no
            // separate close.
            closeTipDialog();
            switch (msg.what){
                case 6://链接异常
                    showToast(getResources().getString(R.string.neterror));
                    // Ends the load-more spinner so the user can try again after a network error.
                    memeberlistview.stopLoadMore();
                    break;
                case 7://得到结果
                    // The result is a Paging whose records are the next page of members, appended
                    // after the ones already shown.
                    Paging resultPaging = (Paging) msg.obj;
                    List<ChatGroupMember> temList=resultPaging.getRecords();
                    mItems.addAll(temList);
                    memeberlistview.stopLoadMore();
                    adpter.notifyDataSetChanged();
                    if(temList.size()<limit){
                        memeberlistview.setPullLoadEnable(false);//设置不能加载更多了
                    }
                    break;
                case 18://删除成功
                    // Removes the first loaded member whose id matches ignoring case; the break
                    // right after the removal keeps the loop from stepping on after the list has
                    // changed.
                    ChatGroupMember delMember = (ChatGroupMember) msg.obj;
                    for(ChatGroupMember temp:mItems){
                        if(temp.getId().equalsIgnoreCase(delMember.getId())){
                            mItems.remove(temp);
                            break;
                        }
                    }
                    adpter.notifyDataSetChanged();

                    //群主发送知群踢出该成员的广播消息
                    ServiceClient.serviceClient.sendKickChatGroup(chatGroupHostId,chatGroupId,delMember.getFriendAgentId());

                    //通知群成员和被删除的成员
                    List<AcceptUserInfo> noticeList=new ArrayList<AcceptUserInfo>();
                    // Copies the intent list so that adding the removed member does not change
                    // acceptUserInfoList.
                    noticeList.addAll(acceptUserInfoList);
                    // The removed member is turned into a recipient too, with search type "0", so
                    // they also get the deletion notice.
                    AcceptUserInfo auiInfo=new AcceptUserInfo();
                    auiInfo.setHostId(chatGroupHostId);
                    auiInfo.setSearchType("0");
                    auiInfo.setClientId(delMember.getFriendAgentId());
                    auiInfo.setPublishPointId(delMember.getPublishPointId());
                    auiInfo.setAcceptorName(delMember.getFriendAgentName());//记录人的名字
                    noticeList.add(auiInfo);

                    //逐条发送
                    for(AcceptUserInfo temAcceptUserInfo:noticeList){
                        // Skips the entry whose client id equals the current agent id ignoring
                        // case, so the sender gets no notice of their own action.
                        if(temAcceptUserInfo.getClientId().equalsIgnoreCase(SysConfig.curAgentId)){//不给自己
                            continue;
                        }
                        // Each notice carries the sender from the current agent, the group fields
                        // from the intent and the removed member's id, name, host, publish point
                        // and server, with type 3.
                        ChatGroupMsg msg_onetoone=new ChatGroupMsg();
                        msg_onetoone.setStauts(0);
                        msg_onetoone.setSenderServerAddress(SysConfig.curAppSite.getDomainAddress());//发送者的服务器地址
                        msg_onetoone.setAccepterId(temAcceptUserInfo.getClientId());
                        msg_onetoone.setAccepterTime(new Date());
                        msg_onetoone.setChatGroupHostId(chatGroupHostId);
                        msg_onetoone.setChatGroupServerAddress(serverAddress);
                        msg_onetoone.setChatGroupId(chatGroupId);
                        msg_onetoone.setChatGroupName(chatGroupName);
                        msg_onetoone.setIsRead(0);
                        msg_onetoone.setRequestMsg("");
                        msg_onetoone.setSenderHostId(SysConfig.curAppSite.getAppSiteId());
                        msg_onetoone.setSenderId(SysConfig.curAgentId);//客服Id
                        msg_onetoone.setSenderName(SysConfig.curAgent.getAgentName());//客服姓名
                        msg_onetoone.setSenderUserName(SysConfig.curAgent.getUserName());//发送者的用户名
                        msg_onetoone.setSenderPubishPontId(SysConfig.curAgent.getPublishPointId());
                        msg_onetoone.setSenderIsAgent(SysConfig.curAgent.getIsAgent());//发送者用户是不是客服
                        msg_onetoone.setSenderHeadIcon(SysConfig.curAgent.getHeadIcon());
                        msg_onetoone.setSenderHeadImg(SysConfig.curAgent.getHeadImg());
                        msg_onetoone.setType(3);//表示删除群聊成员信息
                        msg_onetoone.setDeleteMemberId(delMember.getFriendAgentId());
                        msg_onetoone.setDeleteMemberName(delMember.getFriendAgentName());
                        msg_onetoone.setDeleteMemeberHostId(delMember.getHostId());//被踢人的信息
                        msg_onetoone.setDeleteMemeberPublishPointId(delMember.getPublishPointId());
                        msg_onetoone.setDeleteMemeberServerAddress(delMember.getServerAddress());

                        // Envelope for one recipient: sync flag 1, saved as a note, note type 5,
                        // with the ChatGroupMsg above serialized to JSON as its payload.
                        NotifiyMsg notityMsg=new NotifiyMsg();
                        notityMsg.setIsSyn(1);
                        notityMsg.setMsgType("chatgroup_notity_msg");//表示群通知消息
                        notityMsg.setIsSaveNote("1");//保存通知
                        notityMsg.setNoteMsgType(5);//表示群主删除群成员
                        notityMsg.setCreateTime(new Date());
                        notityMsg.setAcceptUserInfo(temAcceptUserInfo);
                        //封装的消息
                        notityMsg.setMsg(Util.getGson().toJson(msg_onetoone));
                        // One notify message goes out per remaining recipient.
                        ServiceClient.serviceClient.sendNotifyMsg(notityMsg);

                    }


                    break;
                case 19://链接异常
                    // A failed delete only shows the error and leaves the list unchanged.
                    showToast(getResources().getString(R.string.neterror));
                    break;
            }

        }
    };
    private class MemeberUserAdpter extends BaseAdapter {

        @Override
        public int getCount() {
            // Guards against a null list, though mItems is set when the activity is created.
            return mItems == null ? 0 : mItems.size();
        }

        @Override
        public Object getItem(int position) {
            return mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are just positions, so they change when a member is removed.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            // Inflates a row only when there is no view to reuse; reused rows get their holder
            // back from the view tag.
            if (convertView == null) {
                convertView = LayoutInflater
                        .from(ChatGroupMemeberListActivity.this).inflate(R.layout.list_item_user,
                                null);
                holder = new ViewHolder();
                holder.item_icon = (ImageView) convertView
                        .findViewById(R.id.item_icon);
                holder.item_label = (TextView) convertView
                        .findViewById(R.id.item_label);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            ChatGroupMember cgm=mItems.get(position);
            holder.item_label.setText(cgm.getFriendAgentName());

            try {
                // Loads the avatar from the member's own server through /getHeadIcon with their
                // agent id, drawn as a circle, with the default head as placeholder and on error;
                // an exception is only printed and the row is still returned with its name.
                Glide.with(ChatGroupMemeberListActivity.this)
                        .load(cgm.getServerAddress()+"/getHeadIcon?userId="+cgm.getFriendAgentId())
                        .asBitmap()
                        .transform(new CycleTransform(ChatGroupMemeberListActivity.this))
                        .placeholder(R.drawable.default_head)
                        .error(R.drawable.default_head)
                        .into(holder.item_icon);
            }catch(Exception e){
                e.printStackTrace();
            }

            return convertView;
        }

        private class ViewHolder {
            public ImageView item_icon;
            public TextView item_label;
        }
    }

}
