/*
 * Shows the user's chat groups, copied from ContactManager.chatGroupList, in a list with pull
 * refresh and pull load both turned off. A title-bar button toggles a popup menu that opens the
 * add, create and group-message screens. Tapping a row opens ChatActivity for that group. onResume
 * refills the local copy whenever the shared list has changed, so returning from other screens
 * shows current groups.
 */
package com.mobile.pro.prokf.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.mobile.pro.prokf.R;
import com.mobile.pro.prokf.adpter.CommonAdapter;
import com.mobile.pro.prokf.adpter.ViewHolder;
import com.mobile.pro.prokf.base.BaseActivity;
import com.mobile.pro.prokf.customview.CycleTransform;
import com.mobile.pro.prokf.customview.PopuWinList;
import com.mobile.pro.prokf.customview.XListView;
import com.mobile.pro.prokf.db.bean.MChatGroup;
import com.mobile.pro.prokf.mana.ContactManager;
import com.mobile.pro.prokf.utils.AdapterUtils;
import com.mobile.pro.prokf.utils.DrawInfo;
import com.mobile.pro.prokf.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class GroupActivity extends BaseActivity {

    private XListView lv_default;
    private PopuWinList popuWinList;

    private ImageView iv_right;
    private View ll_title;

    private CommonAdapter<MChatGroup> commonAdapter;
    /**
     * The adapter's backing list. It is mutated in place and never replaced, so the adapter and
     * this field always refer to the same object.
     */
    private List<MChatGroup> chatGroupList = new ArrayList<>();

    @Override
    public Handler getHandler() {
        return null;
    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_default_list);

        lv_default = (XListView) findViewById(R.id.lv_default);
        iv_right = (ImageView) findViewById(R.id.iv_right);
        iv_right.setVisibility(View.VISIBLE);

        ll_title = (View) findViewById(R.id.ll_title);
        lv_default.setPullRefreshEnable(false);
        lv_default.setPullLoadEnable(false);

    }

    @Override
    public void initData(Bundle savedInstanceState) {
        tv_title.setText("我的群组");
        iv_right.setBackgroundResource(R.drawable.iv_menu_selector);

        // The popup is anchored to the menu icon and is one third of the screen width. Its items
        // come from the group_items array, and their order sets the positions used in onItemClick.
        popuWinList = new PopuWinList(this, iv_right, AdapterUtils.getStringAdapter(this, getResources().getStringArray(R.array.group_items)), DrawInfo.sys_width / 3);
        chatGroupList.clear();
        chatGroupList.addAll(ContactManager.chatGroupList);
        commonAdapter = new CommonAdapter<MChatGroup>(GroupActivity.this, chatGroupList, R.layout.group_item_view) {

            @Override
            public void convert(ViewHolder holder, MChatGroup mChatGroup) {
                View convertView = holder.getConvertView();
                // Row title is the group name followed by its number in parentheses, e.g.
                // "Team(12)".
                holder.setText(R.id.tv_name, StringUtil.getString(mChatGroup.getChatGroupName()+"("+StringUtil.getString(mChatGroup.getGroupNumber())+")"));
                TextView tv_state =(TextView)convertView.findViewById(R.id.tv_state);
                ImageView iv_starus=(ImageView)convertView.findViewById(R.id.iv_head_image);

                tv_state.setText(StringUtil.getString(mChatGroup.getChatGroupNote()));
                // Every row shows the same built-in image, cropped to a circle, and also uses it
                // as the placeholder and error image.
                Glide.with(GroupActivity.this).load(R.drawable.a9p).asBitmap().transform(new CycleTransform(GroupActivity.this)).placeholder(R.drawable.a9p).error(R.drawable.a9p).into(iv_starus);

            }
        };
        lv_default.setAdapter(commonAdapter);
    }

    @Override
    public void initListener() {

        iv_right.setOnClickListener(this);

        popuWinList.setOnItemClickListener(new PopuWinList.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                popuWinList.dismiss();
                // Positions follow the group_items array order: 0 adds a friend or group, 1
                // creates a group, and 2 opens group messages.
                switch (i) {
                    case 0:
                        goActivity(AddFriendOrGroup.class);
                        break;
                    case 1:
                        goActivity(CreatGroupActivity.class);
                        break;
                    case 2:
                        goActivity(ChatGroupMsgActivity.class);

                        break;

                    default:
                        break;
                }
            }
        });

        lv_default.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is skipped and the others are shifted by one, so list position 1 maps
                // to adapter item 0.
                if (position > 0) {
                    MChatGroup mChatGroup = commonAdapter.getItem(position - 1);
                    Intent intent = new Intent(GroupActivity.this, ChatActivity.class);

                    // The selected group is passed under "key_chat_object" for ChatActivity to
                    // read.
                    intent.putExtra("key_chat_object", mChatGroup);
                    goActivity(intent);
                }
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();

        // The local list is refilled only when it no longer holds ContactManager's groups, in
        // order. It is cleared and refilled in place because the adapter holds this same list object.
        if(!chatGroupList.equals(ContactManager.chatGroupList)){
            chatGroupList.clear();
            chatGroupList.addAll(ContactManager.chatGroupList);
            commonAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.iv_right:
                int[] location = new int[2];
                ll_title.getLocationOnScreen(location);

                // Toggles the menu. It is shown below the title bar when hidden and dismissed when
                // already showing.
                if (popuWinList != null && !popuWinList.isShowing()) {
                    popuWinList.showAsDropDown(ll_title, DrawInfo.sys_width, 5);
                } else {
                    popuWinList.dismiss();
                }

                break;
            default:
                break;
        }

    }
}
