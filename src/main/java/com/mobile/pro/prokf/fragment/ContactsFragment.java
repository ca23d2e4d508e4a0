/*
 * Shows the contacts tab, a set of fixed entry rows that each open another screen. initView binds
 * the four rows by id, and initListener makes the fragment their shared click listener. onClick
 * maps the clicked view's id to an activity started with a plain intent: address book, group chat,
 * new friends or chat robot. initData does nothing, so the tab loads no data of its own.
 */
package com.mobile.pro.prokf.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.mobile.pro.prokf.R;
import com.mobile.pro.prokf.activity.ChatRobootActivity;
import com.mobile.pro.prokf.activity.GroupActivity;
import com.mobile.pro.prokf.activity.MobileContanctsActivity;
import com.mobile.pro.prokf.activity.NewFriendsActivity;
import com.mobile.pro.prokf.base.BaseFragment;

public class ContactsFragment extends BaseFragment implements View.OnClickListener {
    ListView contactList;
    private LinearLayout ll_new_friend;
    private LinearLayout ll_group_chart;
    private LinearLayout ll_address_book;
    private LinearLayout chatroboot;

    @Override
    protected void initView(View currentView) {
        contactList = currentView.findViewById(R.id.contactList);
        ll_new_friend = (LinearLayout) currentView.findViewById(R.id.ll_new_friend);
        ll_group_chart = (LinearLayout) currentView.findViewById(R.id.ll_group_chart);
        ll_address_book = (LinearLayout) currentView.findViewById(R.id.ll_address_book);
        // The chat robot row's view id is ll_chatroboot, which is also the id onClick matches.
        chatroboot = (LinearLayout) currentView.findViewById(R.id.ll_chatroboot);
    }

    @Override
    protected void initListener() {
        ll_address_book.setOnClickListener(this);
        ll_group_chart.setOnClickListener(this);
        ll_new_friend.setOnClickListener(this);
        chatroboot.setOnClickListener(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
    }

    @Override
    protected int setView() {
        return R.layout.contacts_fragment;
    }

    @Override
    public void onClick(View v) {
        // Unlisted ids fall to default and are ignored. Each match starts a new activity and
        // leaves this fragment in place.
        switch (v.getId()) {
            case R.id.ll_address_book:
                startActivity(new Intent(getActivity(), MobileContanctsActivity.class));
                break;
            case R.id.ll_group_chart:
                startActivity(new Intent(getActivity(), GroupActivity.class));
                break;
            case R.id.ll_new_friend:
                startActivity(new Intent(getActivity(), NewFriendsActivity.class));
                break;
            case R.id.ll_chatroboot:
                startActivity(new Intent(getActivity(), ChatRobootActivity.class));
                break;
            default:
                break;
        }
    }
}
