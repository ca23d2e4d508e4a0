/*
 * Shows album posts in a tabbed pager and lets the user publish new ones. The tabs are an optional
 * nearby tab, shown only when SysConfig.nearCommunitys has entries, then a tab for the current
 * community, then a tab filtered to the current agent's own posts. The title bar's right icon
 * toggles a drop-down list whose first two entries open the video or food publish screen for a
 * result. When a publish returns OK, the returned CmsItem is appended to the community and
 * own-posts lists and the pager jumps to index 2. Video playback is released on pause, and back
 * presses go to the video player first.
 */
package com.mobile.pro.prokf.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import cn.jzvd.JZVideoPlayer;

import com.google.android.material.tabs.TabLayout;
import com.mobile.pro.prokf.R;
import com.mobile.pro.prokf.SysConfig;
import com.mobile.pro.prokf.base.BaseActivity;
import com.mobile.pro.prokf.customview.CustomViewPager;
import com.mobile.pro.prokf.customview.PopuWinList;
import com.mobile.pro.prokf.fragment.FoodMainListFragment;
import com.mobile.pro.prokf.fragment.NearCmsListFragment;
import com.mobile.pro.prokf.utils.AdapterUtils;
import com.mobile.pro.prokf.utils.DrawInfo;
import com.garrotix.biz.service.bean.CmsItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 相册页面
 *
 */
public class HomeAlbumActivity extends BaseActivity {
    /**
     * Both publish launches use this request code, and onActivityResult matches on it.
     */
    private final static int REQUESTCODE_PUBLISH = 1001;
    private TabLayout tab_layout;
    private CustomViewPager viewPager;
    /**
     * instantiateItem reassigns these three fields, so they track the fragment instances that are
     * actually attached and not only the ones built in the adapter constructor.
     */
    private FoodMainListFragment allfragment;
    private FoodMainListFragment mefragment;
    private NearCmsListFragment nearfragment;  //附近的动态
    private PopuWinList popuWindown;
    private View ll_title;

    @Override
    public Handler getHandler() {
        return null;
    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_album);
        tab_layout = (TabLayout) this.findViewById(R.id.tab_layout);
        ll_title = this.findViewById(R.id.ll_title);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        tv_title.setText(getResources().getString(R.string.album_name));
        iv_right.setBackgroundResource(R.drawable.addicon);
        iv_right.setVisibility(View.VISIBLE);
        // Makes the right icon a 20dp square; dip2px turns dp into pixels for the current screen.
        ViewGroup.LayoutParams lp = iv_right.getLayoutParams();
        lp.width = DrawInfo.dip2px(getBaseContext(), 20);
        lp.height = DrawInfo.dip2px(getBaseContext(), 20);
        iv_right.setLayoutParams(lp);

        viewPager = (CustomViewPager) HomeAlbumActivity.this.findViewById(R.id.ac_tab_vp);
        viewPager.setCanScroll(false);
        // There are at most three pages, and a limit of 3 on each side keeps every page alive once
        // it is created, so no tab reloads when it is revisited.
        viewPager.setOffscreenPageLimit(3);
        TabPagerAdapter pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);// 绑定适配器
        // Tab labels come from TabPagerAdapter.getPageTitle, so the two lists in the adapter set
        // both the tab count and the tab text.
        tab_layout.setupWithViewPager(viewPager);

        // The list entries come from the album_items string array, the popup is tied to the right
        // icon, and the last argument is 100dp in pixels.
        popuWindown = new PopuWinList(this, iv_right, AdapterUtils.getStringAdapter(this, getResources().getStringArray(R.array.album_items)), DrawInfo.dip2px(HomeAlbumActivity.this, 100));
        popuWindown.setOnItemClickListener(new PopuWinList.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The popup is closed on every pick; position 0 opens the video publisher,
                // position 1 opens the food publisher, and any other position only closes it.
                popuWindown.dismiss();
                if (position == 0) {
                    Intent intent = new Intent(HomeAlbumActivity.this, PublishVideoActivity.class);
                    // Each publisher gets the server domain and the "album" catalog, the same
                    // catalog the list fragments load.
                    intent.putExtra("serverAddress", SysConfig.communityAppSite.getDomainAddress());
                    intent.putExtra("catalogName", "album");
                    goActivityForResult(intent, REQUESTCODE_PUBLISH);
                } else if (position == 1) {
                    Intent intent = new Intent(HomeAlbumActivity.this, PublishFoodActivity.class);
                    intent.putExtra("serverAddress", SysConfig.communityAppSite.getDomainAddress());
                    intent.putExtra("catalogName", "album");
                    goActivityForResult(intent, REQUESTCODE_PUBLISH);
                }
            }
        });
    }

    @Override
    public void initListener() {
        iv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int[] location = new int[2];
                ll_title.getLocationOnScreen(location);
                // Works as a toggle: a click shows the popup below the title bar when it is hidden
                // and dismisses it otherwise.
                if (popuWindown != null && !popuWindown.isShowing()) {
                    popuWindown.showAsDropDown(ll_title, DrawInfo.sys_width, 0);
                } else
                    popuWindown.dismiss();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // JZVideoPlayer.backPress returns true when the player handles the press itself, and the
        // activity then stays open.
        if (JZVideoPlayer.backPress()) {
            return;
        }
        super.onBackPressed();
    }

    /**
     * Builds its pages once in the constructor; tabNames and list_fragment are parallel lists, so
     * index i in one belongs to index i in the other.
     */
    public class TabPagerAdapter extends FragmentPagerAdapter {
        private List<Fragment> list_fragment = new ArrayList<>();
        private final List<String> tabNames = new ArrayList<>();

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
            // The nearby tab goes first only when nearby communities exist, and it moves the other
            // two tabs up by one index.
            if (SysConfig.nearCommunitys != null && SysConfig.nearCommunitys.size() > 0) {
                nearfragment = new NearCmsListFragment();
                nearfragment.setCatalogName("album");
                nearfragment.setShowModel(1);
                tabNames.add("附近");
                list_fragment.add(nearfragment);
            }

            allfragment = new FoodMainListFragment();
            allfragment.setServerAddress(SysConfig.communityAppSite.getDomainAddress());
            allfragment.setCatalogName("album");
            // Sets the community tab to createTime order, published items only (isPublish "1"),
            // the current community id, and no ads.
            allfragment.setSortField("createTime");
            allfragment.setIsPublish("1");
            allfragment.setCommuntyId(SysConfig.communityId);
            allfragment.setIcon(R.drawable.albumicon);
            allfragment.setShowModel(1);
            allfragment.setLoadAd(false);
            String communityname = SysConfig.community.getCommunityName();
            // Long community names are cut to nine characters; a twelve-character name shows only
            // its first nine.
            tabNames.add(communityname.length() > 9 ? communityname.substring(0, 9) : communityname);
            list_fragment.add(allfragment);

            mefragment = new FoodMainListFragment();
            mefragment.setServerAddress(SysConfig.communityAppSite.getDomainAddress());
            mefragment.setCatalogName("album");
            mefragment.setSortField("createTime");
            mefragment.setCanScroll(true);
            // The own-posts tab is limited to items whose creator is the current agent.
            mefragment.setCreateId(SysConfig.curAgent.getAgentId());
            mefragment.setIcon(R.drawable.lve);
            mefragment.setShowModel(1);
            tabNames.add("我的");
            list_fragment.add(mefragment);
        }

        @Override
        public Fragment getItem(int arg0) {
            // FragmentPagerAdapter calls this only when the FragmentManager has no fragment stored
            // for the position, so after a restore it may never be called.
            return list_fragment.get(arg0);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // After the activity is recreated, super.instantiateItem can return a restored
            // fragment in place of the one built in the constructor. Writing it back into the list
            // and the matching field makes onActivityResult update the list that is really on
            // screen.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            Fragment old = list_fragment.set(position, fragment);
            if (old == allfragment && fragment instanceof FoodMainListFragment) {
                allfragment = (FoodMainListFragment) fragment;
            } else if (old == mefragment && fragment instanceof FoodMainListFragment) {
                mefragment = (FoodMainListFragment) fragment;
            } else if (old == nearfragment && fragment instanceof NearCmsListFragment) {
                nearfragment = (NearCmsListFragment) fragment;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // Returns 3 when the nearby tab exists and 2 when it does not.
            return tabNames.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabNames.get(position);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only on a successful publish result that carries data.
        if (requestCode == REQUESTCODE_PUBLISH && resultCode == RESULT_OK) {
            if (data != null) {
                // addCmsItems takes a list, so the single published item is wrapped in a
                // one-element list.
                CmsItem cmsItem = (CmsItem) data.getSerializableExtra("cmsItem");
                List<CmsItem> lists = new ArrayList<CmsItem>();
                lists.add(cmsItem);
                // isAdded limits the update to fragments that are currently attached to the
                // activity.
                if (mefragment.isAdded()) {
                    mefragment.addCmsItems(lists);
                }

                if (allfragment.isAdded()) {
                    allfragment.addCmsItems(lists);
                }
                // Index 2 is the own-posts tab when there are three tabs. With two tabs, ViewPager
                // clamps the index to the last page, which is also the own-posts tab.
                viewPager.setCurrentItem(2);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops all video playback whenever the activity leaves the foreground.
        JZVideoPlayer.releaseAllVideos();
    }
}
