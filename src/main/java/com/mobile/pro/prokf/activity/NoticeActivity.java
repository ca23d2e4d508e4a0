/*
 * Shows the community's notice list in a FoodMainListFragment configured for the catalog "notice"
 * and sorted by createTime, with a search entry that opens CmsSearchActivity. loadData calls the
 * remote propertyUserManager with conditions built from the current agent and community. The
 * responder posts message 7 with a non-null result, or 6 otherwise, to mHandler. A non-empty
 * result turns the right title slot into a publish action. An item returned from
 * PublishFoodActivity is then added to the fragment's list.
 */
package com.mobile.pro.prokf.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import com.mobile.pro.prokf.R;
import com.mobile.pro.prokf.SysConfig;
import com.mobile.pro.prokf.base.BaseActivity;
import com.mobile.pro.prokf.fragment.FoodMainListFragment;
import com.mobile.pro.prokf.utils.JavaRemoteUtils;
import com.garrotix.biz.service.bean.CmsItem;
import com.garrotix.rpc.ICallRemoteJavaResponder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NoticeActivity extends BaseActivity {
    private EditText searchInput;
    private ImageButton search_clear,search_button;
    private static final int REQUESTCODE_PUBLISH = 1001;
    private FoodMainListFragment myfragment;
    /**
     * The initializer reads the site address when the activity is constructed; initView reads it
     * again, so the fragment and the search and publish intents use the value current at that
     * point.
     */
    private String serverAddress = SysConfig.communityAppSite.getDomainAddress();
    private String catalogName="notice";
    @Override
    public void initView() {
        setContentView(R.layout.activity_notice);

        searchInput = (EditText)this.findViewById(R.id.searchInput);
        search_clear = (ImageButton)this.findViewById(R.id.search_clear);
        search_button = (ImageButton)this.findViewById(R.id.search_button);

        serverAddress = SysConfig.communityAppSite.getDomainAddress();
        // The fragment gets the server, catalog, community, sort field and icon before it is
        // attached, and replaces whatever is in fragmentContainer.
        myfragment = new FoodMainListFragment();
        myfragment.setServerAddress(serverAddress);
        myfragment.setCatalogName(catalogName);
        myfragment.setCommuntyId(SysConfig.communityId);
        myfragment.setSortField("createTime");
        myfragment.setIcon(R.drawable.noticeicon);
        getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContainer, myfragment).commit();


    }

    @Override
    public void initData(Bundle savedInstanceState) {
        tv_title.setText("通知");
        // The remote check runs on each initData call, and its answer arrives later through
        // mHandler.
        loadData();
    }

    @Override
    public void initListener() {
        search_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goSearch();
            }
        });
        // Tapping the input opens the search screen instead of searching in place; both views
        // start the same intent.
        searchInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goSearch();
            }
        });

    }

    private void goSearch(){
        Intent intent = new Intent(NoticeActivity.this,CmsSearchActivity.class);
        intent.putExtra("serverAddress",serverAddress);
        intent.putExtra("catalogName",catalogName);
        intent.putExtra("communityId", SysConfig.communityId);

        goActivity(intent);
    }



    /**
     * Created during construction, so messages posted from the remote callbacks are handled on
     * that thread's looper, and the title views are touched there.
     */
    private Handler mHandler = new Handler(){
        public void handleMessage(Message msg) {
            switch(msg.what){

                case 6:
                    // Network-error toast; any failure while fetching the string resource is
                    // ignored.
                    try{showToast(getResources().getString(R.string.neterror));}catch(Exception r){}
                    break;
                case 7:{
                    List services= (List) msg.obj;
                    // Only a non-empty list enables publishing; a null or empty result leaves the
                    // right title slot as it is.
                    if(services!=null && services.size()>0){
                        tv_right.setText("发布通知");
                        tv_right.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(NoticeActivity.this,PublishFoodActivity.class);
                                intent.putExtra("serverAddress",serverAddress);
                                intent.putExtra("catalogName",catalogName);
                                // A successful publish returns under REQUESTCODE_PUBLISH with the
                                // new item.
                                goActivityForResult(intent, REQUESTCODE_PUBLISH);

                            }
                        });
                    }
                    break;
                }
            }
        }
    };

    @Override
    public Handler getHandler() {
        return mHandler;
    }

    private void loadData(){
        Map conditionsMap = new HashMap();
        // Filters are the current agent's user name as createrId, a fixed checkStatus of "2" and
        // the community id; they go as the second remote argument after null.
        conditionsMap.put("createrId", SysConfig.curAgent.getUserName());
        conditionsMap.put("checkStatus","2");
        conditionsMap.put("communtyId", SysConfig.communityId);

        JavaRemoteUtils.getFriendRemoteObject(serverAddress).callRemoteMethod("propertyUserManager", "getCommunityPropertyUsers", new ICallRemoteJavaResponder() {
            @Override
            public void onResult(Object result) {
                // A null result is handled like a failure status and shows the network-error
                // toast.
                if(result!=null){
                    Message message = Message.obtain();
                    message.what=7;
                    message.obj = result;
                    mHandler.sendMessage(message);
                }else{
                    Message message = Message.obtain();
                    message.what=6;
                    message.obj = result;
                    mHandler.sendMessage(message);
                }
            }
            @Override
            public void onStatus(Object targetObject) {
                // Any status callback is treated as a failure.
                Message message = Message.obtain();
                message.what=6;
                message.obj = targetObject;
                mHandler.sendMessage(message);

            }
        }, new Object[]{null,conditionsMap});
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode==REQUESTCODE_PUBLISH && resultCode == RESULT_OK){
            if(data!=null){
                // The returned item is wrapped in a one-element list, because addCmsItems takes a
                // list.
                CmsItem item = (CmsItem)data.getSerializableExtra("cmsItem");
                List<CmsItem> cmsItemList = new ArrayList<>();
                cmsItemList.add(item);
                myfragment.addCmsItems(cmsItemList);
            }
        }

    }
}
