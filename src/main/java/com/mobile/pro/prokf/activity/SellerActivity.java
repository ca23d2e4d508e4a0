/*
 * Shows seller listings in tabs: a nearby list, a same-community list when a community is known,
 * and a shop-category picker. The inner TabPagerAdapter builds all pages once, when initData
 * attaches it to the ViewPager. The search button and the search input both open CmsSearchActivity
 * for the business catalog. Choosing a category in the category page calls back into onCheck,
 * which opens the same search filtered by the category name and, when a location is known, by
 * coordinates. The adapter constructor uses viewPager, so the pager must be found before the
 * adapter is created.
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
import com.mobile.pro.prokf.adpter.OnCheckListener;
import com.mobile.pro.prokf.base.BaseActivity;
import com.mobile.pro.prokf.customview.XListView;
import com.mobile.pro.prokf.fragment.FoodKeyWordTypeFragment;
import com.mobile.pro.prokf.fragment.FoodMainListFragment;
import com.garrotix.biz.service.bean.CmsType;

import java.util.ArrayList;
import java.util.List;

/**
 * 商家列表界面
 */
public class SellerActivity extends BaseActivity implements OnCheckListener{

    private EditText searchInput;

    private XListView foodList;

    private TextView nodatatip;

    private ImageButton search_clear,search_button;

    /**
     * Set inside the TabPagerAdapter constructor, so it stays null until initData has built the
     * adapter.
     */
    private FoodMainListFragment nearfragment;

    private ViewPager viewPager;
    private TabLayout tab_layout;


    @Override
    public void initView() {
        // The layout must be set first, or every following findViewById returns null.
        setContentView(R.layout.activity_seller);
        searchInput = findViewById(R.id.searchInput);
        foodList = findViewById(R.id.foodList);
        nodatatip = findViewById(R.id.nodatatip);
        search_clear = findViewById(R.id.search_clear);
        search_button = findViewById(R.id.search_button);
        tab_layout = findViewById(R.id.tab_layout);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // tv_title and tv_right are not declared here; they come from BaseActivity.
        tv_title.setText(getResources().getString(R.string.seller_name));
        tv_right.setText(getResources().getString(R.string.mys));
        // viewPager must be assigned before the TabPagerAdapter is built, because its constructor
        // calls viewPager.setOffscreenPageLimit and would fail on a null pager.
        viewPager = (ViewPager) findViewById(R.id.ac_tab_vp);
        TabPagerAdapter tabPagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(tabPagerAdapter);
        // The tabs take their labels from getPageTitle, so they follow the order of tabNames.
        tab_layout.setupWithViewPager(viewPager);
    }

    @Override
    public void initListener() {
        search_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goSearch();
            }
        });
        // Tapping the input opens the search screen instead of searching on this screen.
        searchInput.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                goSearch();
            }
        });
        tv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //我的商家列表
                goActivity(MySellerActivity.class);
            }
        });
    }

    /**
     * 商家搜索界面
     */
    private void goSearch() {
        Intent intent = new Intent(SellerActivity.this, CmsSearchActivity.class);
        // Uses the same serverAddress and catalogName extras as onCheck, but sends no type keyword
        // or location.
        intent.putExtra("serverAddress", SysConfig.businessWebAddress);
        intent.putExtra("catalogName", "business");
        goActivity(intent);
    }

    @Override
    public Handler getHandler() {
        return mHandler;
    }

    /**
     * Returned by getHandler; it reacts only to message codes 6 and 7 and ignores all others.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Code 6 closes the tip dialog and shows the network-error toast, while code 7
                // only closes the dialog.
                case 6: {
                    closeTipDialog();
                    showToast(getResources().getString(R.string.neterror));
                    break;
                }
                case 7: {
                    closeTipDialog();
                    break;
                }
                default:
                    break;
            }
        }
    };

    @Override
    public void onCheck(Object object,Object target, boolean checked) {
        //选中店铺分类的时候跳转到搜索
        CmsType type = (CmsType)target;
        List<String> typeKeywords = new ArrayList<String>();
        typeKeywords.add(type.getTypeName());
        Intent toSearch = new Intent(SellerActivity.this, CmsSearchActivity.class);
        toSearch.putExtra("serverAddress", SysConfig.businessWebAddress);
        toSearch.putExtra("catalogName", "business");
        // The cast holds because typeKeywords was created as an ArrayList.
        toSearch.putStringArrayListExtra("typeKeyword", (ArrayList<String>)typeKeywords);
        // Location is sent only when both coordinates are strictly positive, so a zero or negative
        // value counts as having no location.
        if(SysConfig.latitude > 0 && SysConfig.longitude > 0){
            toSearch.putExtra("latitude",SysConfig.latitude);
            toSearch.putExtra("longitude",SysConfig.longitude);
            toSearch.putExtra("radius",5);

        }
        goActivity(toSearch);
    }

    /**
     * The constructor appends to tabNames and list_fragment in step, so index i of each names and
     * holds the same page; getCount reads tabNames.
     */
    public class TabPagerAdapter extends FragmentPagerAdapter {
        private List<Fragment> list_fragment;                         //定义要装fragment的列表
        private final List<String> tabNames = new ArrayList<>();

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
            list_fragment = new ArrayList<>();                        //初始化fragment列表

            // 离我最近的分类
            nearfragment = new FoodMainListFragment();
            nearfragment.setServerAddress(SysConfig.businessWebAddress);
            nearfragment.setCatalogName("business");
            nearfragment.setIsPublish("1");
            nearfragment.setLimitTime(true);
            nearfragment.setShowActivity(ShowSellerActivity.class);
            nearfragment.setIcon(R.drawable.sellericon);

            // With a location, the nearby list is limited to a radius of 5.0 around it. Without
            // one, it falls back to sorting by praiseCount.
            if(SysConfig.latitude > 0 && SysConfig.longitude > 0) {
                nearfragment.setRadius(5.0);
                nearfragment.setLatitude(SysConfig.latitude);
                nearfragment.setLongitude(SysConfig.longitude);
            }else{//没有定位，使用热门
                nearfragment.setSortField("praiseCount");
            }
            tabNames.add("附近");
            list_fragment.add(nearfragment);

            // 同小区分类,没有小区则隐藏
            if(SysConfig.community != null) {
                FoodMainListFragment communityfragment = new FoodMainListFragment();
                communityfragment.setServerAddress(SysConfig.businessWebAddress);
                communityfragment.setCatalogName("business");
                communityfragment.setSortField("createTime");
                communityfragment.setCommuntyId(SysConfig.communityId);
                communityfragment.setIsPublish("1");
                communityfragment.setLimitTime(true);
                communityfragment.setShowActivity(ShowSellerActivity.class);
                communityfragment.setIcon(R.drawable.sellericon);
                String sname = SysConfig.community.getCommunityName();
                // Long names are cut to their first 8 characters, so a 10-character name keeps 8
                // and a 6-character name is unchanged.
                if (sname.length() > 8) {
                    sname = sname.substring(0, 8);
                }
                tabNames.add(sname);
                list_fragment.add(communityfragment);
                // The limit is at least the number of pages, so every page stays retained while
                // swiping.
                viewPager.setOffscreenPageLimit(3);

            }else{
                viewPager.setOffscreenPageLimit(2);
            }

            // 店铺分类
            tabNames.add("店铺分类");
            FoodKeyWordTypeFragment typefragment = new FoodKeyWordTypeFragment();
            // Category choices in this fragment are sent to onCheck on this activity.
            typefragment.setCheckListener(SellerActivity.this);
            // Category types are loaded from mainServerAddress, not from the business address the
            // lists use.
            typefragment.setServerAddress(SysConfig.mainServerAddress);
            typefragment.setTypeId("seller_keyword_type");
            list_fragment.add(typefragment);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the instances built in the constructor, not new fragments.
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

}
