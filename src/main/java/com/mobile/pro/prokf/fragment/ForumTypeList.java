/*
 * A frame layout that holds a list of forum content types. On construction it asks the main remote
 * server's cmsTypeManager for the type tree of the given forum type. The responder turns each
 * reply into a handler message: 7 for a non-null result, and 6 for a null result or a status
 * callback. Only message 7 is acted on. It copies a non-empty list into the adapter's backing list
 * and into a shared SysConfig field chosen by the forum type. It then sets isload, which lets
 * checkLoad skip repeat requests.
 */
package com.mobile.pro.prokf.fragment;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.mobile.pro.prokf.R;
import com.mobile.pro.prokf.SysConfig;
import com.mobile.pro.prokf.adpter.ForumTypeAdapter;
import com.mobile.pro.prokf.adpter.OnCheckListener;
import com.mobile.pro.prokf.customview.XListView;
import com.mobile.pro.prokf.utils.JavaRemoteUtils;
import com.garrotix.biz.service.bean.CmsType;
import com.garrotix.rpc.ICallRemoteJavaResponder;

import java.util.ArrayList;
import java.util.List;

public class ForumTypeList extends FrameLayout {
    private Context mcontext;
    private ForumTypeAdapter adapter;
    /**
     * This is the same list instance handed to the adapter, so clearing and refilling it, then
     * calling notifyDataSetChanged, updates the rows; reassigning the field would detach it from
     * the adapter.
     */
    private List<CmsType> mItems = new ArrayList<CmsType>();
    private XListView foodtypeList;
    private TextView nodatatip;
    private boolean isload = false;
    private String serverAddress;
    private String forumType;
    private int defaultIcon;
    private OnCheckListener checkListener;

    // what == 7: type list loaded; what == 6: load failed or status update
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 7) {
                List<CmsType> typeResult = (List<CmsType>) msg.obj;
                // A null or empty result leaves the earlier items and the shared config untouched,
                // so the tip below depends on whether items were already shown.
                if (typeResult != null && typeResult.size() > 0) {
                    mItems.clear();
                    mItems.addAll(typeResult);
                    adapter.notifyDataSetChanged();
                    // Any forum type other than forum_global_type (ignoring case) is cached as the
                    // community type list.
                    if (forumType.equalsIgnoreCase("forum_global_type")) {
                        SysConfig.globalForumCmsType = typeResult;
                    } else {
                        SysConfig.communityForumCmsType = typeResult;
                    }
                }
                if (mItems.size() == 0) {
                    nodatatip.setVisibility(VISIBLE);
                } else {
                    nodatatip.setVisibility(GONE);
                }
                // isload is set even after an empty answer, so checkLoad will not ask again;
                // message 6 never sets it, which leaves a later checkLoad free to retry.
                isload = true;
            }
        }
    };

    /**
     * All arguments are stored before initView, because initView builds the adapter with
     * checkListener and defaultIcon and starts the load, which reads forumType.
     */
    public ForumTypeList(Context context, String serverAddress, String forumType, int defaultIcon,OnCheckListener checkListener) {
        super(context);
        this.serverAddress = serverAddress;
        this.forumType = forumType;
        this.defaultIcon = defaultIcon;
        this.checkListener = checkListener;
        initView(context);
    }

    private void initView(Context context) {
        mcontext = context;
        // With attachToRoot true the layout is added as a child of this FrameLayout, and root is
        // this view itself.
        View root = LayoutInflater.from(mcontext).inflate(R.layout.forum_type_list, this, true);
        foodtypeList = (XListView) root.findViewById(R.id.foodtypeList);
        // Pull-to-load, pull-to-refresh and auto-load are all off; rows come only from the remote
        // call.
        foodtypeList.setPullLoadEnable(false);
        foodtypeList.setPullRefreshEnable(false);
        foodtypeList.setAutoLoadEnable(false);
        nodatatip = (TextView) root.findViewById(R.id.nodatatip);
        adapter = new ForumTypeAdapter(mcontext, mItems,checkListener,defaultIcon);
        foodtypeList.setAdapter(adapter);
        initData();
    }

    public void initData() {
        loadFoodTypeList();
    }


    /**
     * Requests the list again only if no message 7 has been handled yet.
     */
    public void checkLoad() {
        if (!isload) {
            loadFoodTypeList();
        }
    }

    private void loadFoodTypeList() {
        ICallRemoteJavaResponder responder = new ICallRemoteJavaResponder() {
            @Override
            public void onResult(Object result) {
                // A non-null result is forwarded unchanged and cast to a list of CmsType in the
                // handler; a null result becomes message 6, which the handler ignores.
                if (null != result) {// 成功
                    Message message = Message.obtain();
                    message.what = 7;
                    message.obj = result;
                    mHandler.sendMessage(message);
                } else {// 失败
                    Message message = Message.obtain();
                    message.what = 6;
                    message.obj = result;
                    mHandler.sendMessage(message);
                }
            }

            @Override
            public void onStatus(Object status) {
                Message message = Message.obtain();
                message.what = 6;
                message.obj = status;
                mHandler.sendMessage(message);
            }
        };
        // The forum type is the only argument passed to getCmsTypeTree.
        Object[] params = {forumType};
        JavaRemoteUtils.getMainServer().callRemoteMethod("cmsTypeManager", "getCmsTypeTree", responder, params);

    }

}
