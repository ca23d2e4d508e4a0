/*
 * Shows a news screen whose tabs come from a channel list fetched from a remote server. initData
 * asks the configured news server for its channels, and the remote callback posts a message to
 * mHandler. The handler either shows a network-error toast or stores the returned map in
 * channelMap and builds a TabPagerAdapter with one NewsFragment per channel after a fixed first
 * tab. Tapping the search button or the search field opens NewsSearchActivity with the same server
 * address. Tabs are built only after a non-null reply, so the pager stays empty when the call
 * fails.
 */
package com.mobile.pro.prokf.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.mobile.pro.prokf.R;
import com.mobile.pro.prokf.SysConfig;
import com.mobile.pro.prokf.base.BaseActivity;
import com.mobile.pro.prokf.customview.XListView;
import com.mobile.pro.prokf.fragment.NewsFragment;
import com.mobile.pro.prokf.utils.JavaRemoteUtils;
import com.garrotix.rpc.ICallRemoteJavaResponder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class NewsActivity extends BaseActivity {
    private EditText searchInput;
    private ImageButton  search_button, search_clear;
    private TextView nodatatip;
    /**
     * Fixed at construction from SysConfig and handed to every fragment and to the search screen,
     * so all of them query the same server.
     */
    private String serverAddress;
    private XListView foodList;
    private ViewPager viewPager;
    private TabLayout tab_layout;
    /**
     * Stays null until a non-null reply is handled. TabPagerAdapter reads its values in its
     * constructor, so the adapter must not be built before message 7 is processed.
     */
    private Map<String, String> channelMap;

    public NewsActivity() {
        this.serverAddress = SysConfig.newsWebAddress;
    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_news);
        this.searchInput = (EditText) findViewById(R.id.searchInput);
        this.foodList = (XListView) findViewById(R.id.foodList);
        this.nodatatip = (TextView) findViewById(R.id.nodatatip);
        this.search_clear = (ImageButton) findViewById(R.id.search_clear);
        this.search_button = (ImageButton) findViewById(R.id.search_button);
        tab_layout = (TabLayout) findViewById(R.id.tab_layout);
        // Scrollable mode lets any number of channel tabs fit by scrolling sideways instead of
        // squeezing them into the screen width.
        tab_layout.setTabMode(TabLayout.MODE_SCROLLABLE);
    }

    @Override
    public void initData(final Bundle bundle) {
        this.tv_title.setText("头条新闻");
        viewPager = (ViewPager) findViewById(R.id.ac_tab_vp);
        // The fetch is asynchronous, so no tabs exist when initData returns. They appear only once
        // the handler receives the reply.
        loadNewsChannels();
    }

    private void initChannelView() {
        // Called only from the handler after channelMap is set. setupWithViewPager labels each tab
        // from the adapter's getPageTitle.
        final TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        tab_layout.setupWithViewPager(viewPager);
    }
    /**
     * tabNames and list_fragment stay in step, so index i in one matches index i in the other, and
     * getCount from tabNames also bounds getItem. For a map with three channels the pager holds
     * four pages: the fixed first tab at position 0 and the channels at positions 1 to 3, in the
     * map's value iteration order.
     */
    public class TabPagerAdapter extends FragmentPagerAdapter {
        private final List<String> tabNames = new ArrayList<>();
        private List<Fragment> list_fragment = new ArrayList<>();
        public TabPagerAdapter(final FragmentManager fm) {
            super(fm);
            // 默认给加入频道推荐标签
            final NewsFragment newsFragment = new NewsFragment();
            newsFragment.setServerAddress(NewsActivity.this.serverAddress);
            newsFragment.setLoadAd(true);
            this.tabNames.add("推荐");
            this.list_fragment.add(newsFragment);
            // Only the map's values are used, as both tab names and catalog names, and its keys
            // are ignored. Duplicate values produce duplicate tabs.
            for (final String channelName : channelMap.values()) {
                final NewsFragment newsFragment2 = new NewsFragment();
                newsFragment2.setServerAddress(NewsActivity.this.serverAddress);
                newsFragment2.setCatalogName(channelName);
                newsFragment2.setLoadAd(true);
                this.tabNames.add(channelName);
                this.list_fragment.add(newsFragment2);
            }
        }

        public Fragment getItem(final int position) {
            return list_fragment.get(position);
        }

        public int getCount() {
            return this.tabNames.size();
        }

        public CharSequence getPageTitle(final int position) {
            return this.tabNames.get(position);
        }
    }
    @Override
    public void initListener() {
        this.search_button.setOnClickListener((View view) -> goSearch());
        this.searchInput.setOnClickListener((View view) -> goSearch());
    }
    private void goSearch() {
        final Intent intent = new Intent(this, NewsSearchActivity.class);
        intent.putExtra("serverAddress", this.serverAddress);
        goActivity(intent);
    }
    private void loadNewsChannels() {
        // Calls getNewChannels on cmsManager with no arguments. The responder never touches views
        // itself; it only posts messages to mHandler, which does the UI work.
        JavaRemoteUtils.getFriendRemoteObject(this.serverAddress)
                .callRemoteMethod("cmsManager", "getNewChannels", new ICallRemoteJavaResponder() {
            @Override
            public void onResult(final Object result) {
                // A null result is treated as a failure and reported with code 6, the same code
                // onStatus uses.
                if (result != null) {
                    final Message message = Message.obtain();
                    message.what = 7;
                    message.obj = result;
                    NewsActivity.this.mHandler.sendMessage(message);
                }
                else {
                    final Message message = Message.obtain();
                    message.what = 6;
                    message.obj = result;
                    NewsActivity.this.mHandler.sendMessage(message);
                }
            }

            @Override
            public void onStatus(final Object state) {
                final Message message = Message.obtain();
                message.what = 6;
                message.obj = state;
                NewsActivity.this.mHandler.sendMessage(message);
            }
        }, new Object[0]);
    }
    /**
     * Code 7 carries the channel map and builds the tabs, and code 6 shows the network-error
     * toast. Any other code is ignored.
     */
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unchecked")
        public void handleMessage(final Message msg) {
            switch (msg.what) {
                case 6:
                    NewsActivity.this.showToast(getResources().getString(R.string.neterror));
                    break;
                case 7:
                    // This cast is unchecked, so the reply must be a map of strings to strings.
                    channelMap = (Map<String, String>)msg.obj;
                    initChannelView();
                    break;
            }
        }
    };

    public Handler getHandler() {
        return this.mHandler;
    }
}
