/*
 * Resource-package screen with three tabs in a ViewPager2, each page a TabFragment that learns its
 * position from a "key" string argument, and a right title button that opens the purchase screen.
 */
package com.mobile.pro.prokf.activity;

import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.mobile.pro.prokf.R;
import com.mobile.pro.prokf.base.BaseActivity;
import com.mobile.pro.prokf.fragment.TabFragment;

public class TransSourceActivity extends BaseActivity {
    private static final String TAG = "TransSourceActivity";

    private ViewPager2 viewPager;
    private TabLayout tabLayout;
    private TextView title;
    private TextView tv_right;

    @Override
    public void initView() {
        setContentView(R.layout.activity_trans_source);
        viewPager = findViewById(R.id.view_pager);
        tabLayout = findViewById(R.id.tab_layout);
        title = findViewById(R.id.tv_title);
        title.setText("资源包管理");
        tv_right = findViewById(R.id.tv_right);
        tv_right.setText("购买");
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // 设置 ViewPager2 的适配器
        MyPagerAdapter adapter = new MyPagerAdapter(this);
        viewPager.setAdapter(adapter);
        // With three pages this keeps every page alive once created.
        viewPager.setOffscreenPageLimit(3);
        // Titles for positions 0 to 2 must stay in step with getItemCount and the position passed
        // to each fragment.
        new TabLayoutMediator(tabLayout, viewPager, (tab, position) -> {
            // 根据 position 设置 tab 文本
            switch (position) {
                case 0:
                    tab.setText("可使用");
                    break;
                case 1:
                    tab.setText("已用完");
                    break;
                case 2:
                    tab.setText("使用记录");
                    break;
            }
        }).attach();
    }

    @Override
    public void initListener() {
        tv_right.setOnClickListener(view -> goActivity(BuyTransSourceActivity.class));
    }

    @Override
    public Handler getHandler() {
        // This screen posts no messages, so it has no handler.
        return null;
    }

    public class MyPagerAdapter extends FragmentStateAdapter {

        public MyPagerAdapter(@NonNull FragmentActivity fragmentActivity) {

            super(fragmentActivity);
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            Bundle args = new Bundle();
            // Position is passed as the string "0", "1" or "2" under "key".
            args.putString("key", String.valueOf(position));
            TabFragment tabFragment = new TabFragment();
            tabFragment.setArguments(args);
            return tabFragment;
        }


        @Override
        public int getItemCount() {
            // Must match the number of titled cases in the tab mediator.
            return 3; // 三个选项卡
        }
    }
}
