/*
 * Shows friend notices stored locally as NewFriendMsg rows addressed to the current agent. Each
 * row shows the sender's head icon, the request text, a handling status and a title for the kind
 * of notice. Swiping a row offers a delete that removes the notice from the list and the database,
 * and drops the sender's chat client from MessageManager. Tapping a row marks it read and, for
 * incoming requests (type 0), opens AcceptFriendRequestActivity. The "添加" title-bar text opens
 * AddFriendOrGroup. The list is loaded once in initData and has no pull refresh or load-more.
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
import com.mobile.pro.prokf.db.bean.NewFriendMsg;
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

public class NewFriendsActivity extends BaseActivity {
    private PullToRefreshSwipeMenuListView lv_newfriends;
    /**
     * The adapter holds this same list, so removing rows and calling notifyDataSetChanged is
     * enough to update the view.
     */
    private List<NewFriendMsg> mList;
    private CommonAdapter<NewFriendMsg> commonAdapter;

    @Override
    public void initView() {
        setContentView(R.layout.activity_new_friend);
        lv_newfriends = (PullToRefreshSwipeMenuListView) findViewById(R.id.lv_newfriends);
        lv_newfriends.setPullRefreshEnable(false);//去掉下拉刷新功能
        lv_newfriends.setPullLoadEnable(false);//去掉加载功能
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        tv_title.setText("新朋友");
        tv_right.setText("添加");
        // Loads every stored notice whose accepterId equals the current agent's id; the null check
        // below gives the adapter an empty list instead of null.
        mList = DataSupport.where("accepterId=?", SysConfig.curAgent.getAgentId()).find(NewFriendMsg.class);
        if (mList == null) {
            mList = new ArrayList<NewFriendMsg>();
        }
        commonAdapter = new CommonAdapter<NewFriendMsg>(NewFriendsActivity.this, mList, R.layout.newfriend_item_view) {
            @Override
            public void convert(ViewHolder holder, final NewFriendMsg friendMsg) {
                ImageView iv_head = (ImageView) holder.getView(R.id.iv_head);
                Glide.with(NewFriendsActivity.this).load(friendMsg.getSenderServerAddress() + "/getHeadIcon?userId=" + friendMsg.getSenderId()).asBitmap().placeholder(R.drawable.default_head).error(R.drawable.default_head).transform(new CycleTransform(NewFriendsActivity.this)).into(iv_head);
                holder.setText(R.id.tv_des, StringUtil.getString(friendMsg.getRequestMsg()));
                // Status 0 to 3 chooses the button text: untreated, agreed, refused or ignored.
                if (friendMsg.getStauts() == 0) {
                    holder.setText(R.id.btntext, "未处理");
                } else if (friendMsg.getStauts() == 1) {
                    holder.setText(R.id.btntext, "已同意");
                } else if (friendMsg.getStauts() == 2) {
                    holder.setText(R.id.btntext, "已拒绝");
                } else if (friendMsg.getStauts() == 3) {
                    holder.setText(R.id.btntext, "已忽略");
                }
                // Type 0 is an incoming request, while 1 and 2 are replies from someone the user
                // asked, naming the sender in each case.
                if (friendMsg.getType() == 0) {
                    holder.setText(R.id.tv_title,friendMsg.getSenderName()+"请求添加您为好友");
                } else if (friendMsg.getType() == 1) {
                    holder.setText(R.id.tv_title, friendMsg.getSenderName()+"同意了你的好友请求");
                } else if (friendMsg.getType() == 2) {
                    holder.setText(R.id.tv_title, friendMsg.getSenderName() + "拒绝了你的好友请求");
                }
            }
        };
        lv_newfriends.setAdapter(commonAdapter);

        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem goods = new SwipeMenuItem(NewFriendsActivity.this);
                goods.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
                // The 90dp width is converted to pixels, so the delete button keeps the same
                // physical size across screen densities.
                goods.setWidth(DrawInfo.dip2px(NewFriendsActivity.this, 90));
                goods.setTitle("删除");
                goods.setTitleSize(16);
                goods.setTitleColor(Color.WHITE);
                menu.addMenuItem(goods);
            }
        };
        lv_newfriends.setMenuCreator(creator);
        lv_newfriends.setOnMenuItemClickListener(new OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                // The menu callback's position is used directly as the mList index, without the -1
                // applied in item clicks.
                NewFriendMsg su = mList.get(position);
                mList.remove(su);
                // Deleting the database row as well keeps the notice from coming back the next
                // time the list is loaded.
                su.delete();
                //移除该新朋友对应的聊天对象
                ChatClient chatClient = MessageManager.getChatClient("newfriend_" + su.getSenderId());
                if (chatClient != null) {
                    MessageManager.removeChatClient(chatClient);
                }
                commonAdapter.notifyDataSetChanged();
            }
        });
    }



    @Override
    public void initListener() {
        tv_right.setOnClickListener(this);
        lv_newfriends.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (i > 0) {
                    final NewFriendMsg msg = mList.get(i - 1);
                    // The read flag is saved right away through update(id), so it is kept after
                    // the list is reloaded.
                    msg.setIsRead(1);
                    msg.update(msg.getId());
                    // Only incoming requests open the accept screen; replies are just marked read.
                    if (msg.getType() == 0) {
                        Intent intent = new Intent(NewFriendsActivity.this, AcceptFriendRequestActivity.class);
                        intent.putExtra("newFriendMsg", msg);
                        goActivity(intent);
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        // The base class handles the click first, and then the right-hand title text opens
        // AddFriendOrGroup.
        super.onClick(view);
        switch (view.getId()) {
            case R.id.tv_right:
                goActivity(AddFriendOrGroup.class);
                break;
        }
    }

    @Override
    public Handler getHandler() {
        return null;
    }
}
