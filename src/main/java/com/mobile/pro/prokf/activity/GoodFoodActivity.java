/*
 * Builds the food home screen: a TabLayout bound to a ViewPager whose TabPagerAdapter holds list
 * fragments for the food catalog at SysConfig.goodFoodWebAddress, plus a keyword-type fragment.
 * The search button and the search field both open CmsSearchActivity instead of searching in
 * place, and the right title button opens MyGoodFoodActivity. Choosing a type in the keyword
 * fragment calls back into onCheck, which opens the same search screen filtered by that type name.
 * mHandler, exposed through getHandler, closes the tip dialog on message codes 7 and 6, and adds a
 * toast for 6.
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
import com.mobile.pro.prokf.utils.StringUtil;
import com.garrotix.biz.service.bean.CmsType;

import java.util.ArrayList;
import java.util.List;

/**
 * 美食首页
 */
public class GoodFoodActivity extends BaseActivity implements OnCheckListener{
    private EditText searchInput;
    private XListView foodList;
    private TextView nodatatip;
    private ImageButton search_clear, search_button;
    private ViewPager viewPager;
    private TabLayout tab_layout;

    @Override
    public void initView() {
        setContentView(R.layout.activity_good_food);
        searchInput = (EditText) findViewById(R.id.searchInput);
        foodList = (XListView) findViewById(R.id.foodList);
        nodatatip = (TextView) findViewById(R.id.nodatatip);
        search_clear = (ImageButton) findViewById(R.id.search_clear);
        search_button = (ImageButton) findViewById(R.id.search_button);
        tab_layout = (TabLayout) findViewById(R.id.tab_layout);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        tv_title.setText(getResources().getString(R.string.food_name));
        tv_right.setText(getResources().getString(R.string.mys));

        // viewPager has to be assigned before the adapter is built, since the adapter's
        // constructor calls setOffscreenPageLimit on it.
        viewPager = (ViewPager) findViewById(R.id.ac_tab_vp);
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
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
        // Tapping the input opens the search screen as well, so the field serves as a launcher
        // rather than taking text here.
        searchInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goSearch();
            }
        });
        tv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goActivity(MyGoodFoodActivity.class);
            }
        });
    }

    /**
     * Both search triggers share this launch, which fixes the catalog to food at the good-food
     * address.
     */
    private void goSearch() {
        Intent intent = new Intent(this, CmsSearchActivity.class);
        intent.putExtra("serverAddress", SysConfig.goodFoodWebAddress);
        intent.putExtra("catalogName", "food");
        goActivity(intent);
    }

    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Messages with any other what value are ignored.
            switch (msg.what) {
                case 7:
                    closeTipDialog();
                    break;
                case 6:
                    // network error
                    closeTipDialog();
                    showToast(getResources().getString(R.string.neterror));
                    break;
            }
        }

    };

    @Override
    public Handler getHandler() {
        return mHandler;
    }


    /**
     * Keeps tabNames and list_fragment in the same order, one entry per tab; getCount reads
     * tabNames, so both lists must grow together or getItem would read past the end of
     * list_fragment.
     */
    public class TabPagerAdapter extends FragmentPagerAdapter {
        private List<Fragment> list_fragment = new ArrayList<>();
        private final List<String> tabNames = new ArrayList<>();

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
            // The first two tabs differ only in sort field, praiseCount versus createTime; both
            // request setIsPublish("1") items and load ads.
            FoodMainListFragment f = new FoodMainListFragment();
            f.setServerAddress(SysConfig.goodFoodWebAddress);
            f.setCatalogName("food");
            f.setIsPublish("1");
            f.setIcon(R.drawable.foodicon);
            f.setSortField("praiseCount");
            f.setLoadAd(true);
            tabNames.add("热点食谱");
            list_fragment.add(f);

            FoodMainListFragment fm1 = new FoodMainListFragment();
            fm1.setServerAddress(SysConfig.goodFoodWebAddress);
            fm1.setCatalogName("food");
            fm1.setSortField("createTime");
            fm1.setIsPublish("1");
            fm1.setIcon(R.drawable.foodicon);
            fm1.setLoadAd(true);
            tabNames.add("最新发布");
            list_fragment.add(fm1);

            // With SysConfig.community set there are four tabs and the offscreen limit is 4;
            // without it there are three tabs and the limit is 3, so the limit always covers every
            // other page.
            if(SysConfig.community!=null)
            {
                FoodMainListFragment fm2 = new FoodMainListFragment();
                fm2.setServerAddress(SysConfig.goodFoodWebAddress);
                fm2.setCatalogName("food");
                fm2.setSortField("createTime");
                fm2.setIsPublish("1");
                fm2.setIcon(R.drawable.foodicon);
                fm2.setCommuntyId(SysConfig.communityId);
                fm2.setLoadAd(true);
                // The tab title is the community name passed through StringUtil.subStirng with 4.
                tabNames.add(StringUtil.subStirng(SysConfig.community.getCommunityName(),4));
                list_fragment.add(fm2);
                viewPager.setOffscreenPageLimit(4);
            }else
            {
                viewPager.setOffscreenPageLimit(3);
            }

            // The category tab is always last; its fragment reports a chosen type through this
            // activity's onCheck.
            tabNames.add("美食分类");
            FoodKeyWordTypeFragment fx = new FoodKeyWordTypeFragment();
            fx.setCheckListener(GoodFoodActivity.this);
            fx.setServerAddress(SysConfig.goodFoodWebAddress);
            fx.setTypeId("food_keyword_type");
            list_fragment.add(fx);
        }

        @Override
        public Fragment getItem(int position) {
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
    public void onCheck(Object view, Object data, boolean ischecked) {
        // view and ischecked are ignored; data must be a CmsType or the cast throws
        // ClassCastException.
        CmsType info=(CmsType)data;
        ArrayList<String>types=new ArrayList<>();
        types.add(info.getTypeName());
        Intent intent = new Intent(this, CmsSearchActivity.class);
        intent.putExtra("serverAddress", SysConfig.goodFoodWebAddress);
        intent.putExtra("catalogName", "food");
        // The type name goes as a one-element typeKeyword list, alongside the same address and
        // catalog that goSearch sends.
        intent.putStringArrayListExtra("typeKeyword",types);
        goActivity(intent);
    }
}
