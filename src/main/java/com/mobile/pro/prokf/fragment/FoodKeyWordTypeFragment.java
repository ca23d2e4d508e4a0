/*
 * Loads a tree of CmsType categories from a remote server and shows them in a list the user can
 * check. loadFoodTypeList shows a loading dialog and calls getCmsTypeTree on the cmsTypeManager
 * service at serverAddress, passing typeId. The callback posts message 7 for a non-null result and
 * 6 for a null result or a status callback, and the handler closes the dialog for both. Check
 * events from the adapter come back to this fragment and are passed on to checkListener.
 * serverAddress and typeId must be set before initData starts the call.
 */
package com.mobile.pro.prokf.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.mobile.pro.prokf.R;
import com.mobile.pro.prokf.adpter.FoodTypeAdapter;
import com.mobile.pro.prokf.adpter.OnCheckListener;
import com.mobile.pro.prokf.base.BaseActivity;
import com.mobile.pro.prokf.base.BaseFragment;
import com.mobile.pro.prokf.customview.XListView;
import com.mobile.pro.prokf.utils.JavaRemoteUtils;
import com.garrotix.biz.service.bean.CmsType;
import com.garrotix.rpc.ICallRemoteJavaResponder;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择类目单元
 *
 */


public class FoodKeyWordTypeFragment extends BaseFragment implements OnCheckListener {
    private XListView foodtypeList;
    private TextView nodatatip;
    private List<CmsType> mItems = new ArrayList<CmsType>();
    private FoodTypeAdapter adapter;
    /**
     * Sent as the only argument of the remote getCmsTypeTree call.
     */
    private String typeId;

    public OnCheckListener getCheckListener() {
        return checkListener;
    }

    public String getTypeId() {
        return typeId;
    }

    public String getServerAddress() {
        return serverAddress;
    }

    public void setServerAddress(String serverAddress) {
        this.serverAddress = serverAddress;
    }

    /**
     * Server whose remote object the category tree is fetched from.
     */
    private String serverAddress;

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }

    public void setCheckListener(OnCheckListener checkListener) {
        this.checkListener = checkListener;
    }

    /**
     * Receives every check event the adapter reports. When it is null, checks are dropped.
     */
    private OnCheckListener checkListener;


    @Override
    protected void initView(View root) {
        foodtypeList = (XListView) root.findViewById(R.id.foodtypeList);
        foodtypeList.setPullLoadEnable(false);
        foodtypeList.setPullRefreshEnable(false);
        foodtypeList.setAutoLoadEnable(false);

        nodatatip = (TextView) root.findViewById(R.id.nodatatip);


        // The fragment passes itself as the adapter's check listener, so row checks arrive at
        // onCheck below.
        adapter = new FoodTypeAdapter(this.getContext(), mItems, this, 1);

        foodtypeList.setAdapter(adapter);
    }

    @Override
    protected void initListener() {


    }

    @Override
    protected void initData(Bundle saveInstanceBundle) {

        loadFoodTypeList();
    }

    private void loadFoodTypeList() {
        ((BaseActivity) getActivity()).openTipDialog(getResources().getString(R.string.loading));
        // The responder may run off the main thread, so it only posts messages and the handler
        // does all view work.
        JavaRemoteUtils.getFriendRemoteObject(serverAddress).callRemoteMethod("cmsTypeManager", "getCmsTypeTree",
                new ICallRemoteJavaResponder() {
                    @Override
                    public void onResult(Object object) {
                        // A null result is treated like a network error.
                        if (object != null) {
                            Message message = Message.obtain();
                            message.what = 7;
                            message.obj = object;
                            mHandler.sendMessage(message);
                        } else {
                            Message message = Message.obtain();
                            message.what = 6;
                            message.obj = object;
                            mHandler.sendMessage(message);
                        }
                    }

                    @Override
                    public void onStatus(Object object) {
                        // Any status callback is reported as a network error, code 6.
                        Message message = Message.obtain();
                        message.what = 6;
                        message.obj = object;
                        mHandler.sendMessage(message);
                    }
                }, new Object[]{typeId});
    }

    private Handler mHandler = new Handler() {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            // A response can arrive after the fragment leaves its activity. Without this check,
            // the casts and getResources calls below would fail.
            if (getActivity() == null) {
                return;
            }
            switch (msg.what) {
                case 6:
                    ((BaseActivity) getActivity()).closeTipDialog();
                    ((BaseActivity) getActivity()).showToast(getResources().getString(R.string.neterror));
                    break;
                case 7:
                    ((BaseActivity) getActivity()).closeTipDialog();
                    List<CmsType> arrayList = (List<CmsType>) msg.obj;
                    // A null or empty result leaves the earlier items in place. The no-data tip
                    // below follows what mItems holds afterwards.
                    if (arrayList != null && arrayList.size() > 0) {
                        mItems.clear();
                        mItems.addAll(arrayList);
                        adapter.notifyDataSetChanged();
                    }
                    if (mItems.size() == 0) {
                        nodatatip.setVisibility(View.VISIBLE);
                    } else {
                        nodatatip.setVisibility(View.GONE);
                    }
                    break;
            }
        }
    };

    @Override
    public void onCheck(Object view, Object obj, boolean ischeck) {
        // The adapter's item is cast to CmsType before it is forwarded.
        CmsType type = (CmsType) obj;
        if (checkListener != null) {
            checkListener.onCheck(view, type, ischeck);
        }

    }

    @Override
    protected int setView() {
        return R.layout.food_keyword_type_fragment;
    }

    @Override
    public void onDestroy() {
        // Drops any message still queued, so a response that arrives late does not reach the
        // handler after destroy.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
