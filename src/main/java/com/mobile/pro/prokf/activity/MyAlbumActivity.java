/*
 * Shows the current agent's own album entries and lets the agent publish a new one. initView
 * builds a FoodMainListFragment for the album catalog on the community site. The fragment is
 * filtered by the agent's id, sorted by createTime, and placed in the container. The title-bar
 * right button opens PublishFoodActivity, and onActivityResult appends a successful result to that
 * same fragment's list.
 */
package com.mobile.pro.prokf.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.mobile.pro.prokf.R;
import com.mobile.pro.prokf.SysConfig;
import com.mobile.pro.prokf.base.BaseActivity;
import com.mobile.pro.prokf.fragment.FoodMainListFragment;
import com.garrotix.biz.service.bean.CmsItem;

import java.util.ArrayList;
import java.util.List;

public class MyAlbumActivity extends BaseActivity {

    /**
     * Request code that onActivityResult compares against to recognise a return from the publish
     * screen.
     */
    private static final int REQUESTCODE_PUBLISH = 1001;
    private FoodMainListFragment myfragment;
    private String serverAddress;
    private String catalogName = "album";

    @Override
    public void initView() {
        setContentView(R.layout.activity_my_forum);
        // Read once here for the fragment; the publish click reads the domain address again at the
        // moment of the click.
        this.serverAddress = SysConfig.communityAppSite.getDomainAddress();
        myfragment = new FoodMainListFragment();
        myfragment.setServerAddress(serverAddress);
        myfragment.setCatalogName(catalogName);
        myfragment.setCreateId(SysConfig.curAgent.getAgentId());
        myfragment.setSortField("createTime");
        myfragment.setIcon(R.drawable.albumicon);
        myfragment.setShowActivity(ShowAlbumActivity.class);
        myfragment.setCanScroll(true);
        myfragment.setShowModel(1);
        // replace rather than add, so the container holds only this one list fragment.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.fragmentContainer, myfragment)
                .commit();
    }

    @Override
    public void initListener() {

    }

    @Override
    public void initData(Bundle savedInstanceState) {
        tv_title.setText(getResources().getString(R.string.album_my));
        tv_right.setText(getResources().getString(R.string.album_publish));
        tv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyAlbumActivity.this, PublishFoodActivity.class);
                intent.putExtra("serverAddress", SysConfig.communityAppSite.getDomainAddress());
                intent.putExtra("catalogName", catalogName);
                goActivityForResult(intent, REQUESTCODE_PUBLISH);
            }
        });
    }

    @Override
    public Handler getHandler() {
        return null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful publish started under REQUESTCODE_PUBLISH adds an entry; a cancelled
        // publish or a null result intent leaves the list as it was.
        if (requestCode == REQUESTCODE_PUBLISH && resultCode == RESULT_OK) {
            if (null != data) {
                CmsItem cmsItem = (CmsItem) data.getSerializableExtra("cmsItem");
                List<CmsItem> list_second = new ArrayList<>();
                // addCmsItems takes a list, so the single new item is wrapped in a one-element
                // list.
                list_second.add(cmsItem);
                myfragment.addCmsItems(list_second);
            }
        }
    }
}
