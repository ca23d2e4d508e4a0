/*
 * Shows one forum category. initView reads typeId, typeName and serverAddress from the launching
 * intent and uses them to configure a FoodMainListFragment. The right title button opens
 * PublishFoodActivity with the same address, catalog and type. When that screen returns RESULT_OK
 * with a cmsItem extra, the item is handed back to the same fragment, so myfragment is state
 * shared between setup and the result callback. initView must run before initData, which writes to
 * mytitle.
 */
package com.mobile.pro.prokf.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.mobile.pro.prokf.R;
import com.mobile.pro.prokf.SysConfig;
import com.mobile.pro.prokf.base.BaseActivity;
import com.mobile.pro.prokf.fragment.FoodMainListFragment;
import com.garrotix.biz.service.bean.CmsItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 龙门阵
 */
public class ForumActivity extends BaseActivity{

    private FoodMainListFragment myfragment;
    private String typeId;
    private String typeName;
    private TextView mytitle;
    private String serverAddress;
    private static final int REQUESTCODE_PUBLISH=1091;
    private String catalogName="forum";

    @Override
    public void initView() {
        setContentView(R.layout.activity_forum);
        mytitle = (TextView) findViewById(R.id.mytitle);

        // The intent must carry serverAddress, because it is compared with equalsIgnoreCase below
        // and a null value would throw.
        typeId=getIntent().getStringExtra("typeId");
        typeName = getIntent().getStringExtra("typeName");
        serverAddress = getIntent().getStringExtra("serverAddress");
        myfragment = new FoodMainListFragment();
        myfragment.setServerAddress(serverAddress);
        myfragment.setCatalogName(catalogName);
        // A community filter is set only when the address differs, ignoring case, from
        // SysConfig.forumWebAddress; that same comparison also selects the global item icon below.
        if(!serverAddress.equalsIgnoreCase(SysConfig.forumWebAddress))
        myfragment.setCommuntyId(SysConfig.communityId);
        myfragment.setTypeId(new String[]{typeId});
        myfragment.setSortField("createTime");
        myfragment.setShowModel(3);
        if (serverAddress.equalsIgnoreCase(SysConfig.forumWebAddress))
            myfragment.setIcon(R.drawable.forumitemiconglobal);
        else
            myfragment.setIcon(R.drawable.forumitemicon);

        myfragment.setLoadAd(true);
        getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContainer,myfragment).commit();
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        mytitle.setText("龙门阵> "+typeName);
        tv_title.setText("龙门阵");
        tv_right.setText("发表话题");
    }

    @Override
    public void initListener() {
        tv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ForumActivity.this, PublishFoodActivity.class);
                intent.putExtra("serverAddress",serverAddress);
                intent.putExtra("catalogName",catalogName);
                intent.putExtra("typeId",typeId);
                // The request code lets onActivityResult recognise the reply from the publish
                // screen.
                goActivityForResult(intent,REQUESTCODE_PUBLISH);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUESTCODE_PUBLISH && resultCode == RESULT_OK) {
            // A successful result without data adds nothing; otherwise the single returned item is
            // wrapped in a one-element list for addCmsItems.
            if(data!=null) {
               CmsItem cmsItem = (CmsItem) data.getSerializableExtra("cmsItem");
                List<CmsItem>is=new ArrayList<>();
                is.add(cmsItem);
                myfragment.addCmsItems(is);
            }
        }
    }
    @Override
    public Handler getHandler() {
        return null;
    }
}
