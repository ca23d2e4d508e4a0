/*
 * Hosts a FoodMainListFragment that lists published entries of one catalog, sorted by creation
 * time. The fragment is configured from Intent extras for server address, catalog name, creator id
 * and title. The catalog name picks the icon and, for album and business, the detail activity the
 * fragment opens.
 */
package com.mobile.pro.prokf.activity;

import android.os.Bundle;
import android.os.Handler;

import com.mobile.pro.prokf.R;
import com.mobile.pro.prokf.base.BaseActivity;
import com.mobile.pro.prokf.fragment.FoodMainListFragment;

public class UserCmsItemActivity extends BaseActivity {
    private String serverAddress;
    private String catalogName;

    private FoodMainListFragment myfragment;


    @Override
    public void initView() {
        setContentView(R.layout.activity_my_forum);


        this.serverAddress=getIntent().getStringExtra("serverAddress");
        this.catalogName=getIntent().getStringExtra("catalogName");
        myfragment=new FoodMainListFragment();
        myfragment.setServerAddress(serverAddress);
        myfragment.setCatalogName(catalogName);
        myfragment.setIsPublish("1");

        myfragment.setCreateId(getIntent().getStringExtra("createrId"));

        myfragment.setSortField("createTime");
        // The match ignores case. A missing catalogName extra makes this call throw a
        // NullPointerException. Catalogs other than these three keep the fragment's own defaults
        // for icon and detail screen.
        if(catalogName.equalsIgnoreCase("album")){
            myfragment.setIcon(R.drawable.forumitemicon);
            myfragment.setShowActivity(ShowAlbumActivity.class);
            myfragment.setShowModel(1);
        }else if(catalogName.equalsIgnoreCase("business")){
            myfragment.setIcon(R.drawable.sellericon);
            myfragment.setLimitTime(true);
            myfragment.setShowActivity(ShowSellerActivity.class);
        }else if(catalogName.equalsIgnoreCase("ershou")){
            myfragment.setIcon(R.drawable.ershou);
        }

        // replace removes whatever is already in fragmentContainer before adding this fragment.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragmentContainer, myfragment)
                .commit();

    }

    @Override
    public void initListener() {

    }
    @Override
    public void initData(Bundle savedInstanceState) {
        tv_title.setText(getIntent().getStringExtra("title"));
    }
    @Override
    public Handler getHandler() {
        return null;
    }
}
