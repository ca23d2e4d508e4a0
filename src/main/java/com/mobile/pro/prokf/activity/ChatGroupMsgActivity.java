/*
 * Shows the current agent's locally stored group notices in a swipe-menu list, with
 * pull-to-refresh and load-more turned off. initView sets up the list, and initData loads rows
 * whose accepterId matches the agent and binds an adapter over the shared mList. onResume refills
 * that same list in place, so the adapter always sees fresh rows. Swiping a row offers a delete
 * action that removes it from both the list and the database. Tapping a row marks it read, and
 * tapping a join request also opens the approval screen.
 */
package com.mobile.pro.prokf.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.mobile.pro.prokf.R;
import com.mobile.pro.prokf.SysConfig;
import com.mobile.pro.prokf.adpter.CommonAdapter;
import com.mobile.pro.prokf.adpter.ViewHolder;
import com.mobile.pro.prokf.base.BaseActivity;
import com.mobile.pro.prokf.bean.ChatClient;
import com.mobile.pro.prokf.customview.CycleTransform;
import com.mobile.pro.prokf.db.bean.ChatGroupMsg;
import com.mobile.pro.prokf.mana.MessageManager;
import com.mobile.pro.prokf.utils.DrawInfo;
import com.mobile.pro.prokf.utils.StringUtil;

import edu.swu.pulltorefreshswipemenulistview.library.PullToRefreshSwipeMenuListView;
import edu.swu.pulltorefreshswipemenulistview.library.swipemenu.bean.SwipeMenu;
import edu.swu.pulltorefreshswipemenulistview.library.swipemenu.bean.SwipeMenuItem;
import edu.swu.pulltorefreshswipemenulistview.library.swipemenu.interfaces.OnMenuItemClickListener;
import edu.swu.pulltorefreshswipemenulistview.library.swipemenu.interfaces.SwipeMenuCreator;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

public class ChatGroupMsgActivity extends BaseActivity {
    private PullToRefreshSwipeMenuListView lv_newfriends;
    /**
     * The adapter holds this exact list object, so later reloads clear and refill it instead of
     * assigning a new list.
     */
    private List<ChatGroupMsg> mList;
    private CommonAdapter<ChatGroupMsg> commonAdapter;


    @Override
    public void initView() {
        setContentView(R.layout.activity_new_friend);
        lv_newfriends = (PullToRefreshSwipeMenuListView) findViewById(R.id.lv_newfriends);
        lv_newfriends.setPullRefreshEnable(false);
        lv_newfriends.setPullLoadEnable(false);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        tv_title.setText("群通知");
        tv_right.setText("查找群");
        // Queries LitePal for messages addressed to the current agent, so SysConfig.curAgent must
        // already be set when this screen starts, or this line throws.
        mList = DataSupport.where("accepterId=?", SysConfig.curAgent.getAgentId()).find(ChatGroupMsg.class);

        // Falls back to an empty list so the adapter and later clear/addAll calls never see null.
        if (mList == null) {
            mList = new ArrayList<>();
        }

        commonAdapter = new CommonAdapter<ChatGroupMsg>(ChatGroupMsgActivity.this, mList, R.layout.chatgroupmsg_item_view) {

            @Override
            public void convert(ViewHolder holder, ChatGroupMsg juTuanMsg) {
                ImageView image = (ImageView) holder.getView(R.id.iv_head);

                // Status values 0 to 3 choose the button text, and any other status sets no text
                // in this method.
                if (juTuanMsg.getStauts() == 0) {
                    holder.setText(R.id.btntext, "未处理");
                } else if (juTuanMsg.getStauts() == 1) {
                    holder.setText(R.id.btntext, "已同意");
                } else if (juTuanMsg.getStauts() == 2) {
                    holder.setText(R.id.btntext, "已拒绝");
                } else if (juTuanMsg.getStauts() == 3) {
                    holder.setText(R.id.btntext, "已忽略");
                }

                // The type chooses the title, icon and description. Type 0 shows the sender's name
                // and head icon, while types 1 to 4 show the group name with a fixed group
                // drawable.
                if (juTuanMsg.getType() == 0) {
                    holder.setText(R.id.tv_title, StringUtil.getString(juTuanMsg.getSenderName()));
                    // The icon URL is the sender's server address followed by
                    // "/getHeadIcon?userId=" and the sender id. For example, sender id 7 gives
                    // "<server>/getHeadIcon?userId=7". The default head is shown while loading and
                    // on error, and the image is cropped by CycleTransform.
                    Glide.with(ChatGroupMsgActivity.this).load(juTuanMsg.getSenderServerAddress()+"/getHeadIcon?userId="+juTuanMsg.getSenderId()).asBitmap().placeholder(R.drawable.default_head).error(R.drawable.default_head).transform(new CycleTransform(ChatGroupMsgActivity.this)).into(image);
                    holder.setText(R.id.tv_des, StringUtil.getString("申请加入群 " + juTuanMsg.getChatGroupName()));

                } else if (juTuanMsg.getType() == 1) {
                    holder.setText(R.id.tv_title, StringUtil.getString(juTuanMsg.getChatGroupName()));
                    Glide.with(ChatGroupMsgActivity.this).load(R.drawable.a9p).asBitmap().placeholder(R.drawable.a9p).error(R.drawable.a9p).transform(new CycleTransform(ChatGroupMsgActivity.this)).into(image);
                    holder.setText(R.id.tv_des, StringUtil.getString("管理员已同意您的加群申请"));
                } else if (juTuanMsg.getType() == 2) {
                    holder.setText(R.id.tv_title, StringUtil.getString(juTuanMsg.getChatGroupName()));
                    Glide.with(ChatGroupMsgActivity.this).load(R.drawable.a9p).asBitmap().placeholder(R.drawable.a9p).error(R.drawable.a9p).transform(new CycleTransform(ChatGroupMsgActivity.this)).into(image);
                    holder.setText(R.id.tv_des, StringUtil.getString("管理员已拒绝您的加群申请"));
                } else if (juTuanMsg.getType() == 4) {
                    holder.setText(R.id.tv_title, StringUtil.getString(juTuanMsg.getChatGroupName()));
                    Glide.with(ChatGroupMsgActivity.this).load(R.drawable.a9p).asBitmap().placeholder(R.drawable.a9p).error(R.drawable.a9p).transform(new CycleTransform(ChatGroupMsgActivity.this)).into(image);
                    holder.setText(R.id.tv_des, StringUtil.getString("群已经被解散"));
                } else if (juTuanMsg.getType() == 3) {
                    holder.setText(R.id.tv_title, StringUtil.getString(juTuanMsg.getChatGroupName()));
                    Glide.with(ChatGroupMsgActivity.this).load(R.drawable.a9p).asBitmap().placeholder(R.drawable.a9p).error(R.drawable.a9p).transform(new CycleTransform(ChatGroupMsgActivity.this)).into(image);

                    // Compares the removed member's id with the current agent id, ignoring case,
                    // to choose between "you were removed" and the removed member's name. A null
                    // deleteMemberId throws here.
                    if (juTuanMsg.getDeleteMemberId().equalsIgnoreCase(SysConfig.curAgentId)) {
                        holder.setText(R.id.tv_des, StringUtil.getString("您已被管理员移出群"));
                    } else {
                        holder.setText(R.id.tv_des, StringUtil.getString(juTuanMsg.getDeleteMemberName() + " 已被移出群"));
                    }
                }


            }
        };
        lv_newfriends.setAdapter(commonAdapter);
        // Every row gets a single red delete item, 90 dp wide.
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem deleteItem = new SwipeMenuItem(ChatGroupMsgActivity.this);
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
                deleteItem.setWidth(DrawInfo.dip2px(ChatGroupMsgActivity.this, 90));
                deleteItem.setTitle("删除");
                deleteItem.setTitleSize(16);
                deleteItem.setTitleColor(Color.WHITE);
                menu.addMenuItem(deleteItem);
            }
        };
        lv_newfriends.setMenuCreator(creator);
        lv_newfriends.setOnMenuItemClickListener(new OnMenuItemClickListener() {

            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                // The position from the swipe menu is used directly as the index into mList.
                ChatGroupMsg msg = mList.get(position);
                // The row is dropped from memory first and then from the database. Any cached
                // ChatClient keyed by the message id as a string is also discarded, so the deleted
                // notice leaves no live client behind.
                mList.remove(msg);
                msg.delete();
                ChatClient chatClient = MessageManager.getChatClient(String.valueOf(msg.getId()));
                if (chatClient != null) {
                    MessageManager.removeChatClient(chatClient);
                }
                // Redraws the list so the removed row disappears at once.
                commonAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Re-queries on every resume, so rows added or changed while this screen was hidden are
        // shown.
        List<ChatGroupMsg> newMsg = DataSupport.where("accepterId=?", SysConfig.curAgent.getAgentId()).find(ChatGroupMsg.class);
        if (newMsg == null) {
            newMsg = new ArrayList<>();
        }
        // Clears and refills the list in place so the adapter's reference stays valid. initData
        // must have run before this, or mList and commonAdapter are null.
        mList.clear();
        mList.addAll(newMsg);

        commonAdapter.notifyDataSetChanged();
    }

    @Override
    public void initListener() {
        tv_right.setOnClickListener(this);
        lv_newfriends.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is ignored, and position n maps to mList index n - 1. For example,
                // tapping position 3 opens mList.get(2).
                if (position > 0) {
                    ChatGroupMsg chatGroupMsg = mList.get(position - 1);
                    // The message is marked read and saved by its id for every type, before any
                    // navigation.
                    chatGroupMsg.setIsRead(1);
                    chatGroupMsg.update(chatGroupMsg.getId());
                    // Only join requests (type 0) open the approval screen. The message travels as
                    // an intent extra, so ChatGroupMsg must be Serializable or Parcelable.
                    if (chatGroupMsg.getType() == 0) {
                        Intent intent = new Intent(ChatGroupMsgActivity.this, AccepGroupRequestActivity.class);
                        intent.putExtra("chatGroupMsg", chatGroupMsg);
                        goActivity(intent);
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The base class handles its own views first, and this switch adds only the right-hand
        // title button, which opens the add friend or group screen.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_right:
                goActivity(AddFriendOrGroup.class);
                break;
        }
    }

    @Override
    public Handler getHandler() {
        // This screen gives the base class no Handler.
        return null;
    }
}
