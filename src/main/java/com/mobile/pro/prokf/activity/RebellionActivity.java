/*
 * Lists community posts from the "relellion" catalog in tabs, and offers search and publishing.
 * initData sets up a pager whose adapter builds up to three list fragments: a nearby tab only when
 * nearby communities exist, an all-posts tab, and a my-posts tab filtered by the current agent id.
 * The title bar's right text opens PublishFoodActivity for a result, and a successful publish adds
 * the returned item to the my-posts tab when that fragment is attached. Both the search button and
 * the search field open CmsSearchActivity.
 */
package com.mobile.pro.prokf.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.google.android.material.tabs.TabLayout;
import com.mobile.pro.prokf.R;
import com.mobile.pro.prokf.SysConfig;
import com.mobile.pro.prokf.base.BaseActivity;
import com.mobile.pro.prokf.customview.CustomViewPager;
import com.mobile.pro.prokf.fragment.FoodMainListFragment;
import com.mobile.pro.prokf.fragment.NearCmsListFragment;
import com.garrotix.biz.service.bean.CmsItem;

import java.util.ArrayList;
import java.util.List;

public class RebellionActivity extends BaseActivity {


    private EditText searchInput;
    private ImageButton search_button;
    private TabLayout tab_layout;
    private CustomViewPager viewPager;
    private FoodMainListFragment allfragment;
    private FoodMainListFragment mefragment;
    private NearCmsListFragment nearfragment;
    /**
     * Request code that links the publish launch to its handling in onActivityResult.
     */
    private final static int REQUESTCODE_PUBLISH = 1001;
    @Override
    public void initView() {
        setContentView(R.layout.activity_rebellion);
        searchInput=findViewById(R.id.searchInput);
        search_button=findViewById(R.id.search_button);
        tab_layout=findViewById(R.id.tab_layout);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        tv_title.setText(getResources().getString(R.string.rebellion_name));
        tv_right.setText(getResources().getString(R.string.rebellion_publish));
        viewPager = findViewById(R.id.ac_tab_vp);
        viewPager.setCanScroll(false);
        // An offscreen limit of 3 covers the most tabs the adapter ever creates, so no tab page is
        // destroyed when switching tabs.
        viewPager.setOffscreenPageLimit(3);
        TabPagerAdapter pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // The tab labels come from the adapter's getPageTitle.
        tab_layout.setupWithViewPager(viewPager);
    }
    @Override
    public void initListener() {
        search_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goSearch();
            }
        });
        // Tapping the input opens the same search screen as the button, with the same server,
        // catalog and community.
        searchInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goSearch();
            }
        });

        tv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent= new Intent(RebellionActivity.this, PublishFoodActivity.class);
                // The publish screen gets the same server address and catalog name as the lists,
                // so new posts land in the listed catalog.
                intent.putExtra("serverAddress", SysConfig.communityAppSite.getDomainAddress());
                intent.putExtra("catalogName","relellion");
                goActivityForResult(intent,REQUESTCODE_PUBLISH);
            }
        });
    }

    private void goSearch() {
        Intent intent = new Intent(RebellionActivity.this, CmsSearchActivity.class);
        intent.putExtra("serverAddress", SysConfig.communityAppSite.getDomainAddress());
        intent.putExtra("catalogName","relellion");
        intent.putExtra("communityId", SysConfig.communityId);
        goActivity(intent);
    }



    /**
     * tabNames and list_fragment grow in step, so index i in both lists refers to the same tab,
     * and getCount comes from tabNames.
     */
    public class TabPagerAdapter extends FragmentPagerAdapter {
        private final List<String> tabNames;
        private List<Fragment> list_fragment;


        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
            list_fragment = new ArrayList<>();
            tabNames=new ArrayList<>();

            // The nearby tab is added only for a non-empty nearCommunitys. Without it, all posts
            // sits at position 0 and my posts at 1.
            if (SysConfig.nearCommunitys!=null&&SysConfig.nearCommunitys.size()>0){
                nearfragment = new NearCmsListFragment();
                nearfragment.setCatalogName("relellion");
                nearfragment.setIcon(R.drawable.communitynews);
                tabNames.add("附近");
                list_fragment.add(nearfragment);
            }
            allfragment = new FoodMainListFragment();
            allfragment.setServerAddress(SysConfig.communityAppSite.getDomainAddress());
            allfragment.setCatalogName("relellion");
            allfragment.setSortField("createTime");
            allfragment.setIsPublish("1");
            allfragment.setCommuntyId(SysConfig.communityId);
            allfragment.setIcon(R.drawable.communitynews);
            tabNames.add(getResources().getString(R.string.rebellion_name));
            list_fragment.add(allfragment);

            mefragment=new FoodMainListFragment();
            mefragment.setServerAddress(SysConfig.communityAppSite.getDomainAddress());
            mefragment.setCatalogName("relellion");
            mefragment.setSortField("createTime");
            mefragment.setIsPublish("1");
            mefragment.setIcon(R.drawable.communitynews);
            mefragment.setCanScroll(true);
            // Unlike the all-posts fragment, this one is limited to the current agent's id as
            // creator and has setCanScroll(true).
            mefragment.setCreateId(SysConfig.curAgent.getAgentId());
            mefragment.setCommuntyId(SysConfig.communityId);
            tabNames.add("我的发布");
            list_fragment.add(mefragment);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // After state restore, the FragmentManager may return an existing fragment rather than
            // the one from getItem. The list slot and the matching field are swapped to that
            // instance, so onActivityResult reaches the attached my-posts fragment.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            Fragment old = list_fragment.set(position, fragment);
            // The old instance is matched by identity to pick which field to update; instanceof
            // guards each cast.
            if (old == nearfragment && fragment instanceof NearCmsListFragment) {
                nearfragment = (NearCmsListFragment) fragment;
            } else if (old == allfragment && fragment instanceof FoodMainListFragment) {
                allfragment = (FoodMainListFragment) fragment;
            } else if (old == mefragment && fragment instanceof FoodMainListFragment) {
                mefragment = (FoodMainListFragment) fragment;
            }
            return fragment;
        }

        @Override
        public Fragment getItem(int position) {
            // Returns a prebuilt fragment; the FragmentManager asks for it only when it has no
            // fragment for that position.
            return list_fragment.get(position);
        }

        @Override
        public int getCount() {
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
        switch (requestCode) {
            case REQUESTCODE_PUBLISH:
                // A successful publish returns the new item, which is wrapped in a one-element
                // list. It is added only when the my-posts fragment is attached; otherwise it is
                // dropped here.
                if (resultCode == RESULT_OK&&data!=null) {
                    CmsItem cmsItem=(CmsItem) data.getSerializableExtra("cmsItem");
                    List<CmsItem> bean=new ArrayList<CmsItem>();
                    bean.add(cmsItem);
                    if(mefragment.isAdded()){
                       mefragment.addCmsItems(bean);
                    }
                }
                break;
        }
    }

    @Override
    public Handler getHandler() {
        return null;
    }

}
