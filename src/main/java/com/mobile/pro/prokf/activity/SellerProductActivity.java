/*
 * Shows the products linked to one CMS item from the intent, using a FoodMainListFragment placed
 * in fragmentContainer. When the current agent created that item (IDs compared ignoring case), the
 * screen is titled as product management and its right button text offers to add a product.
 * Tapping tv_right opens PublishFoodActivity, and a successful publish result adds the returned
 * item to the fragment's list.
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
 * 商家商品展示/管理界面
 */
public class SellerProductActivity extends BaseActivity{

    private CmsItem relationItem;
    private String serverAddress;
    private String catalogName = "product";
    private FoodMainListFragment myfragment;
    private static final int REQUESTCODE_PUBLISH = 1001;

    private TextView mytitle;

    @Override
    public void initView() {
        setContentView(R.layout.activity_seller_product);
        mytitle = findViewById(R.id.mytitle);
        // The cmsItem extra is required: if it is absent, the getCreaterId call below throws.
        relationItem = (CmsItem) getIntent().getSerializableExtra("cmsItem");
        serverAddress = getIntent().getStringExtra("serverAddress");
        //商品列表
        myfragment = new FoodMainListFragment();
        myfragment.setServerAddress(serverAddress);
        myfragment.setCatalogName(catalogName);
        // Lists products created by the related item's creater and linked to the related item, sorted by
        // createTime.
        myfragment.setCreateId(relationItem.getCreaterId());
        myfragment.setIcon(R.drawable.producticon);
        myfragment.setCanScroll(true);
        myfragment.setRelationItemId(relationItem.getId());
        if(relationItem.getCreaterId().equalsIgnoreCase(SysConfig.curAgent.getAgentId())){
            myfragment.setCanScroll(true);
        }
        myfragment.setSortField("createTime");
        // replace ensures the container holds only this list fragment.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContainer, myfragment).commit();

    }

    @Override
    public void initData(Bundle savedInstanceState) {
        mytitle.setText(relationItem.getTitle()+">商品信息");
        // SysConfig.curAgent must be set before this screen opens, or this check throws.
        if(relationItem.getCreaterId().equalsIgnoreCase(SysConfig.curAgent.getAgentId())){
            tv_title.setText("商品管理");
            tv_right.setText("添加商品");
        }else{
            tv_title.setText("商品信息");
        }
    }

    @Override
    public void initListener() {
        tv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //添加商品
                Intent intent = new Intent(SellerProductActivity.this, PublishFoodActivity.class);
                intent.putExtra("serverAddress", serverAddress);
                intent.putExtra("catalogName", "product");
                // Passing relationItemId links the new product to this item, which keeps it under
                // this item's product list.
                intent.putExtra("relationItemId", relationItem.getId());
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
        // Results are handled only for the publish request code when it reports RESULT_OK.
        if (requestCode == REQUESTCODE_PUBLISH && resultCode == RESULT_OK) {
            if (data != null) {
                CmsItem cmsItem = (CmsItem) data
                        .getSerializableExtra("cmsItem");
                List<CmsItem> items = new ArrayList<CmsItem>();
                items.add(cmsItem);
                // The single returned item is wrapped in a list because addCmsItems takes a list.
                myfragment.addCmsItems(items);
            }
        }
    }
}
