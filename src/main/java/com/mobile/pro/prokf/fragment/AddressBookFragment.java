/*
 * Builds the contacts tab: a pinned-header expandable list with two fixed groups, colleagues (type
 * 0) and friends (type 1). Above it sits an optional header of shortcut rows that open other
 * screens, plus a row that switches shop management on or off. initView finds the views and
 * creates mList, initListener wires the header rows, and initData fills the groups and attaches
 * the adapter, so it relies on the views and on mList from initView. The pinned header shows the
 * current group's title, a member count read from ContactManager and an expand indicator. fresh
 * reloads the contacts and rebuilds the adapter.
 */
package com.mobile.pro.prokf.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.mobile.pro.prokf.R;
import com.mobile.pro.prokf.SysConfig;
import com.mobile.pro.prokf.XtApplication;
import com.mobile.pro.prokf.activity.ChatRobootActivity;
import com.mobile.pro.prokf.activity.CustomerServiceActivity;
import com.mobile.pro.prokf.activity.GroupActivity;
import com.mobile.pro.prokf.activity.MainActivity;
import com.mobile.pro.prokf.activity.MobileContanctsActivity;
import com.mobile.pro.prokf.activity.NeighborActivity;
import com.mobile.pro.prokf.activity.NewFriendsActivity;
import com.mobile.pro.prokf.activity.WorkSheetServiceActivity;
import com.mobile.pro.prokf.adpter.AddressBookAdapter;
import com.mobile.pro.prokf.base.BaseFragment;
import com.mobile.pro.prokf.customview.PinnedHeaderExpandableListView;
import com.mobile.pro.prokf.db.bean.MAgentGroup;
import com.mobile.pro.prokf.mana.ContactManager;
import com.mobile.pro.prokf.model.Group;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * 首页通讯录界面
 * 
 *
 */
public class AddressBookFragment extends BaseFragment implements ExpandableListView.OnChildClickListener,
        ExpandableListView.OnGroupClickListener, PinnedHeaderExpandableListView.OnHeaderUpdateListener,View.OnClickListener {
    /**
     * Registered in initData with this fragment as its OnHeaderUpdateListener, child click
     * listener and group click listener.
     */
    private PinnedHeaderExpandableListView expandablelist;
    /**
     * Group list handed to every adapter this fragment creates; initView creates it only while it
     * is still null.
     */
    private List<Object> mList;
    private AddressBookAdapter adapter;
    private View headview;
    private LinearLayout ll_new_friend,ll_group_chart,chatroboot,
            webchat,workSheet,linju,shopManger;
    private LinearLayout ll_address_book;
    private FrameLayout flSwitch;
    private CheckBox aSwitch;

    /**
     * 初始化view
     */
    @Override
    protected void initView(View view) {
        expandablelist = (PinnedHeaderExpandableListView) view.findViewById(R.id.expandablelist);
        if(mList==null){
        	mList = new ArrayList<Object>();
        }
        //添加一个头部view
        headview = getActivity().getLayoutInflater().inflate(R.layout.address_book_head, null);
        // The header is inflated without a parent; it is attached to the list only in initData,
        // and only when the argument allows it.
        ll_new_friend = (LinearLayout)headview.findViewById(R.id.ll_new_friend);
        ll_group_chart = (LinearLayout)headview.findViewById(R.id.ll_group_chart);
        shopManger = headview.findViewById(R.id.shopManger);
        flSwitch = headview.findViewById(R.id.flSwitch);

        // A friendEnable of 0 hides the new-friend and group-chat rows and their divider lines;
        // the views still exist, so initListener can still set listeners on them.
        if(SysConfig.friendEnable==0){
            ll_new_friend.setVisibility(View.GONE);
            ll_group_chart.setVisibility(View.GONE);
            headview.findViewById(R.id.newFriendLine).setVisibility(View.GONE);
            headview.findViewById(R.id.groupLine).setVisibility(View.GONE);
        }
        aSwitch = headview.findViewById(R.id.switchBtn);
        ll_address_book = (LinearLayout)headview.findViewById(R.id.ll_address_book);
    	chatroboot = (LinearLayout)headview.findViewById(R.id.ll_chatroboot);
    	webchat = (LinearLayout)headview.findViewById(R.id.webchat);
    	workSheet = (LinearLayout)headview.findViewById(R.id.workSheet);
    	linju = (LinearLayout)headview.findViewById(R.id.linju);
    	// Registers this fragment with the main activity's pager adapter through the static
    	// XtApplication.mainActivity, which must already be set when the view is built.
    	XtApplication.mainActivity.getMainPagerAdapter().setFragment(this);

    	shopManagerShow();
    }


    /**
     * Sets the switch from SysConfig.shopSelf: checked only when it equals "1" ignoring case,
     * otherwise unchecked, including when it is null.
     */
    public void shopManagerShow(){
        if(null !=SysConfig.shopSelf && SysConfig.shopSelf.equalsIgnoreCase("1")){
            aSwitch.setChecked(true);
        }else{
            aSwitch.setChecked(false);
        }
    }
    //初始化listener
    @Override
    protected void initListener() {
        ll_address_book.setOnClickListener(this);
        ll_group_chart.setOnClickListener(this);
        ll_new_friend.setOnClickListener(this);
        chatroboot.setOnClickListener(this);
        webchat.setOnClickListener(this);
        workSheet.setOnClickListener(this);
        linju.setOnClickListener(this);
        // Clicks are taken on the frame flSwitch, and its handler changes the CheckBox only after
        // the user confirms.
        flSwitch.setOnClickListener(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // The group type picks the count source in updatePinnedHeader: 0 uses
        // ContactManager.workerList, any other value uses friendList.
        Group group=new Group();
        group.setTitle("同事");
        group.setGroupType(0);
        mList.add(group);
        group= new Group();
        group.setGroupType(1);
        group.setTitle("好友");
        mList.add(group);
        adapter = new AddressBookAdapter(getActivity(), mList);

        //判断是否显示头部
        if (getArguments().getInt("KEY_IS_SHOW_CHECK", 0) == 0) {
            // The header is shown only when the KEY_IS_SHOW_CHECK argument is 0 or absent;
            // arguments must be set, because getArguments() is dereferenced. It is added before
            // setAdapter, which older ListView versions require.
            expandablelist.addHeaderView(headview);
        }
        expandablelist.setAdapter(adapter);
        expandablelist.setOnHeaderUpdateListener(this);
        expandablelist.setOnChildClickListener(this);
        expandablelist.setOnGroupClickListener(this);
    }
    
    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.flSwitch:
                // requireNonNull throws at once if the fragment has no activity, rather than
                // failing inside the builder.
                AlertDialog.Builder builder = new AlertDialog.Builder(Objects.requireNonNull(getActivity()));
                builder.setTitle("提示");
                // The message and the outcome follow the current switch state: when checked the
                // dialog offers to turn shop management off, when unchecked to turn it on.
                if (aSwitch.isChecked()) {
                    builder.setMessage("确定要停止使用店铺管理功能吗？");
                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();

                        }
                    });
                    //前往
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // On confirm the switch, the saved value "0" and
                            // MainActivity.shopSwitch are updated together, so the switch and the
                            // stored setting stay in step.
                            aSwitch.setChecked(false);
                            SysConfig.saveShopSelf(getActivity(), "0");
                            // The activity is cast to MainActivity, so this branch assumes the
                            // fragment is hosted there.
                            if(getActivity() != null){
                                ((MainActivity)getActivity()).shopSwitch();
                            }
                        }
                    });
                }else {
                    builder.setMessage("是否要开启店铺管理功能？");
                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();

                        }
                    });
                    //前往
                    builder.setPositiveButton("立即开启", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            aSwitch.setChecked(true);
                            SysConfig.saveShopSelf(getActivity(), "1");
                            if(getActivity() != null){
                                ((MainActivity)getActivity()).shopSwitch();
                            }
                        }
                    });
                }
                // Not cancelable, so only the two buttons close the dialog, and the switch changes
                // only through the positive one.
                builder.setCancelable(false);
                AlertDialog dialog1 = builder.create();
                dialog1.show();
                break;
            case R.id.ll_new_friend:
                // Each navigation case follows startActivity with the same slide-in-from-right
                // transition.
                startActivity(new Intent(getActivity(),NewFriendsActivity.class));
                getActivity().overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
                break;
            case R.id.ll_group_chart:
                startActivity(new Intent(getActivity(),GroupActivity.class));
                getActivity().overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
                break;
            case R.id.ll_address_book:
                startActivity(new Intent(getActivity(),MobileContanctsActivity.class));
                getActivity().overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
                break;
            case R.id.workSheet:
                intent = new Intent(getActivity(),WorkSheetServiceActivity.class);
                // The work sheet URL is workflowaddress plus /myProcess.jsp?token= and
                // SysConfig.sysToken, e.g. base B and token T give B/myProcess.jsp?token=T.
                String workflowaddress= SysConfig.workflowaddress+"/myProcess.jsp?token="+ SysConfig.sysToken;
                intent.putExtra("url",workflowaddress);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
                break;
            case R.id.linju:
                // A null or empty communityId only shows a toast; otherwise NeighborActivity
                // receives the id as the communityId extra.
                if (null==SysConfig.communityId || SysConfig.communityId.equalsIgnoreCase("")) {
                    showToast("请先加入社区");
                }else {
                    intent = new Intent(getActivity(), NeighborActivity.class);
                    intent.putExtra("communityId", SysConfig.communityId);
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
                }
                break;
            case R.id.ll_chatroboot:
                startActivity(new Intent(getActivity(), ChatRobootActivity.class));
                getActivity().overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
                break;
            case R.id.webchat:
                startActivity(new Intent(getActivity(), CustomerServiceActivity.class));
                getActivity().overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
                break;
            default:
                break;
        }
    }

    /**
     * 子view点击
     */
    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition,
            long id) {
        // Returning false leaves the click unhandled here, so the list applies its default
        // handling.
        return false;
    }
    /**
     * group 点击
     */
    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        // Returning false lets ExpandableListView expand or collapse the group as usual.
        return false;
    }
    @Override
    protected int setView() {
        return R.layout.addressbook_fragment;
    }
    
    @Override
    public View getPinnedHeader(int groupPosition) {
    	//设置显示总数的
        ViewGroup layout = (ViewGroup) getActivity().getLayoutInflater().inflate(R.layout.group, null);
        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        layout.setBackgroundColor(getResources().getColor(R.color.white));//遮挡视线的
        return layout;
    }
    
    @Override
    public void updatePinnedHeader(View pinnedHeader, int groupPosition) {
    	//设置显示总数的
        Object groupData=null;
        // A position of -1 is treated as group 0, both for the title and count and for the expand
        // indicator below.
        if (groupPosition == -1) {
            groupData =  adapter.getGroup(0);
        } else {
            groupData =  adapter.getGroup(groupPosition);
        }
        if (groupData == null) {
            return;
        }
        String groupName = null;
        TextView tv_name = (TextView) pinnedHeader.findViewById(R.id.tv_group_name);
        TextView tv_count = (TextView) pinnedHeader.findViewById(R.id.tv_group_count);
        if (groupData instanceof Group) {
        	Group group = (Group) groupData ;
            groupName = group.getTitle();
            tv_name.setText(groupName);
            if(group.getGroupType()==0){
                // Counts are the current sizes of ContactManager's static lists, 0 when a list is
                // null; e.g. 5 workers show 5 on the colleagues header.
                tv_count.setText(String.valueOf(ContactManager.workerList!=null?
                        ContactManager.workerList.size():0));
            }else{
                tv_count.setText(String.valueOf(ContactManager.friendList!=null?
                        ContactManager.friendList.size():0));
            }
        }else if (groupData instanceof MAgentGroup) { 
        	
        }
        // 设置组布局
        ImageView imageView = (ImageView) pinnedHeader.findViewById(R.id.image_expand);
        // The indicator mirrors the list's own expanded state for the same group index.
        if (expandablelist.isGroupExpanded(groupPosition == -1 ? 0 : groupPosition)) {
            imageView.setBackgroundResource(R.drawable.skin_indicator_expanded);
        } else {
            imageView.setBackgroundResource(R.drawable.skin_indicator_unexpanded);
        }
    }

    /**
     * Reloads contacts through ContactManager.loadContact, then replaces the adapter with a new
     * one over the same mList. Setting it on the list rebuilds the rows, and updatePinnedHeader
     * uses the new adapter from then on.
     */
    public void fresh() {
        ContactManager.loadContact();
        adapter=new AddressBookAdapter(getActivity(), mList);
        expandablelist.setAdapter(adapter);
    }
}
