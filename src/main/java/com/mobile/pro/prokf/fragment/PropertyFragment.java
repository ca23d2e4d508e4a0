/*
 * Shows a community's approved property entries in a list loaded from a remote service, and lets
 * the current user open, edit, delete and praise them. loadData sends the community id and check
 * status "2" to the remote property manager. Its reply, like the reply to a delete, is turned into
 * a numbered message for mHandler, which updates mList and the adapter. mList is shared by the
 * handler, the adapter, removeItem, addProperty and onActivityResult, and each of them calls
 * notifyDataSetChanged after changing it. Edits go through CreatePropertyActivity and come back in
 * onActivityResult. An optional IOnDataListener is told about each deletion.
 */
package com.mobile.pro.prokf.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.bumptech.glide.Glide;
import com.mobile.pro.prokf.R;
import com.mobile.pro.prokf.SysConfig;
import com.mobile.pro.prokf.activity.CreatePropertyActivity;
import com.mobile.pro.prokf.activity.ShowPropertyActivity;
import com.mobile.pro.prokf.base.BaseActivity;
import com.mobile.pro.prokf.base.BaseFragment;
import com.mobile.pro.prokf.customview.CycleTransform;
import com.mobile.pro.prokf.customview.XListView;
import com.mobile.pro.prokf.dialog.CommAlertDialog;
import com.mobile.pro.prokf.dialog.DialogListener;
import com.mobile.pro.prokf.utils.DateUtil;
import com.mobile.pro.prokf.utils.JavaRemoteUtils;
import com.mobile.pro.prokf.utils.ShareUtil;
import com.mobile.pro.prokf.utils.StringUtil;
import com.garrotix.biz.service.bean.PraiseUser;
import com.garrotix.biz.service.bean.PropertyUser;
import com.garrotix.rpc.ICallRemoteJavaResponder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PropertyFragment extends BaseFragment {


    private String serverAddress;
    private String communityId;
    private XListView propertylistview;
    private TextView nodatatip;
    private List<PropertyUser> mList = new ArrayList<>();
    private PropertyAdapter adapter = new PropertyAdapter();

    public IOnDataListener getOnDataListener() {
        return onDataListener;
    }

    /**
     * Optional; when it is null, the handler still removes deleted entries but reports them to no
     * one.
     */
    private IOnDataListener onDataListener;

    public void setOnDataListener(IOnDataListener onDataListener) {
        this.onDataListener = onDataListener;
    }

    @Override
    protected int setView() {
        return R.layout.property_view_list;
    }

    public void setCommunityId(String communityId) {
        this.communityId = communityId;
    }

    public void setServerAddress(String serverAddress) {
        this.serverAddress = serverAddress;
    }

    /**
     * Built with no Looper argument, so it runs on the looper of the thread that creates the
     * fragment. Codes: 7 means the list loaded, 6 means the load failed, 18 means an entry was
     * deleted (obj is its id), and 19 means the delete failed.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message mesg) {
            switch (mesg.what) {
                case 18: {
                    // On the delete path this is the object returned by deletePropertyUser. On the
                    // removeItem path it is the id the caller passed. Either way it is matched
                    // against entry ids without regard to case.
                    String id = (String) mesg.obj;
                    for (PropertyUser obj : mList) {
                        if (obj.getId().equalsIgnoreCase(id)) {
                            // Removing inside the for-each is safe only because the break follows
                            // at once, so the iterator is never advanced after the list changes.
                            mList.remove(obj);
                            adapter.notifyDataSetChanged();
                            if (onDataListener != null) {
                                onDataListener.onDataDelete(obj);
                            }
                            break;
                        }
                    }
                    break;
                }
                case 19: {
                    // getActivity can be null, or not a BaseActivity, once the fragment is
                    // detached; the resulting exception is caught and printed instead of crashing.
                    try {
                        ((BaseActivity) getActivity()).showToast(getResources().getString(R.string.neterror));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }
                case 7: {
                    // Replaces the whole list with the server's result rather than merging into
                    // it.
                    mList.clear();
                    List<PropertyUser> dataList = (List<PropertyUser>) (mesg.obj);
                    mList.addAll(dataList);
                    adapter.notifyDataSetChanged();
                    // Only the empty case changes the tip's visibility; a non-empty load leaves it
                    // as it was.
                    if (mList.size() == 0) {
                        nodatatip.setVisibility(View.VISIBLE);
                    }
                    break;
                }
                case 6: {
                    try {
                        ((BaseActivity) getActivity()).showToast(getResources().getString(R.string.neterror));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }
            }
        }
    };

    /**
     * Goes through mHandler instead of editing mList here, so it can be called from any thread,
     * and the removal also notifies onDataListener.
     */
    public void removeItem(String id) {
        Message mesg = Message.obtain();
        mesg.what = 18;
        mesg.obj = id;
        mHandler.sendMessage(mesg);
    }

    /**
     * Runs on the caller's thread and edits mList directly, so it must run on the thread the
     * adapter reads from. Any entry with the same id is dropped first, then the new one goes to
     * the top: with [A, B, C] and a new B', the list becomes [B', A, C].
     */
    public void addProperty(PropertyUser user) {
        for (PropertyUser obj : mList) {
            if (user.getId().equalsIgnoreCase(obj.getId())) {
                mList.remove(obj);
                break;
            }
        }
        mList.add(0, user);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void initView(View view) {
        propertylistview = (XListView) view.findViewById(R.id.propertylistview);
        nodatatip = (TextView) view.findViewById(R.id.nodatatip);
    }

    @Override
    protected void initListener() {
        // Both pull gestures are off; the list is fetched once, from initData.
        propertylistview.setPullRefreshEnable(false);
        propertylistview.setPullLoadEnable(false);
        propertylistview.setAdapter(adapter);
        propertylistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click position is shifted down by one to index mList, so position 1 maps to
                // mList.get(0). Position 0 would give index -1.
                PropertyUser propertyUser = mList.get(position-1);
                BaseActivity activity = (BaseActivity) getActivity();
                Intent intent = new Intent(activity, ShowPropertyActivity.class);
                intent.putExtra("propertyUserId", propertyUser.getId());
                intent.putExtra("serverAddress", serverAddress);
                activity.goActivity(intent);
            }
        });
        // Tapping the empty-list tip opens the share sheet with the download page and an image,
        // both under SysConfig.hostadd.
        nodatatip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String hosturl = SysConfig.hostadd + "/softDown/mobiledown.jsp";
                String imgurl = SysConfig.hostadd + "/arcode.png";
                String title = "ProKF智慧社区APP，注册立收红包";
                String text = "ProKF智慧社区APP，注册立收红包,\n" + SysConfig.hostadd + "/softDown/mobiledown.jsp";
                ShareUtil.showShare(getContext(), title, hosturl, imgurl, text);
            }
        });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        loadData();
    }

    /**
     * The remote call takes two arguments: the current agent's user name and this condition map.
     * Both serverAddress and communityId must be set through their setters before initData runs.
     */
    private void loadData() {
        Map conditionMap = new HashMap();
        // The server receives this key exactly as written.
        conditionMap.put("communtyId", communityId);
        conditionMap.put("checkStatus", "2");
        JavaRemoteUtils.getFriendRemoteObject(serverAddress)
                .callRemoteMethod("propertyUserManager", "getCommunityPropertyUsers", new ICallRemoteJavaResponder() {
            @Override
            public void onResult(Object res) {
                // A null result counts as a failure (code 6). The empty-list tip therefore appears
                // only when the server returns an actual empty list.
                if (res != null) {
                    Message message = Message.obtain();
                    message.what = 7;
                    message.obj = res;
                    mHandler.sendMessage(message);
                } else {
                    Message message = Message.obtain();
                    message.what = 6;
                    message.obj = res;
                    mHandler.sendMessage(message);
                }
            }

            @Override
            public void onStatus(Object res) {
                Message message = Message.obtain();
                message.what = 6;
                message.obj = res;
                mHandler.sendMessage(message);
            }
        }, new Object[]{SysConfig.curAgent.getUserName(), conditionMap});
    }

    /**
     * Reads mList directly, so item positions are mList indices and getItemId simply returns the
     * position.
     */
    private class PropertyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int i) {
            return mList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup parent) {
            PropertyUser propertyUser = mList.get(i);
            ViewHolder viewHolder;
            // Rows are recycled through ViewHolder tags. Every field, visibility and listener that
            // differs between rows must therefore be set on each call, not only when a row is
            // first inflated.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_property, null);
                viewHolder = new ViewHolder();
                viewHolder.volunteercontent = (TextView) convertView.findViewById(R.id.volunteercontent);
                viewHolder.userHeadIcon = (ImageView) convertView.findViewById(R.id.userHeadIcon);
                viewHolder.createTime = (TextView) convertView.findViewById(R.id.createTime);
                viewHolder.praisebutton = (TextView) convertView.findViewById(R.id.praisebutton);
                viewHolder.agentName = (TextView) convertView.findViewById(R.id.agentName);
                viewHolder.deletebutton = (TextView) convertView.findViewById(R.id.deletebutton);
                viewHolder.editbutton = (TextView) convertView.findViewById(R.id.editbutton);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.volunteercontent.setText(StringUtil.getString(propertyUser.getContent()));
            // The avatar is fetched from the creator's own host, using the creator id as a query
            // parameter. It is cropped by CycleTransform, and default_head is shown while loading
            // and on error.
            String imgUrl = propertyUser.getCreaterHostAddress() + "/getHeadIcon?" + "userId=" + propertyUser.getCreaterId();
            try {
                Glide.with(getContext()).load(imgUrl).asBitmap()
                        .transform(new CycleTransform(getContext()))
                        .placeholder(R.drawable.default_head)
                        .error(R.drawable.default_head).into(viewHolder.userHeadIcon);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Delete and edit appear only on entries whose creator id matches the current user
            // name, ignoring case. For all other entries they are set to GONE so that a recycled
            // owner row does not keep showing them.
            if (propertyUser.getCreaterId().equalsIgnoreCase(SysConfig.curAgent.getUserName())) {
                viewHolder.deletebutton.setVisibility(View.VISIBLE);
                viewHolder.editbutton.setVisibility(View.VISIBLE);
                viewHolder.deletebutton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Deleting needs a confirmation. On confirm, deletePropertyUser is sent
                        // the entry id. A non-null reply posts code 18 and removes the row; a null
                        // reply or a status callback posts 19 and shows the network-error toast.
                        CommAlertDialog exitAlertDialog = new CommAlertDialog();
                        exitAlertDialog.setAlertMsg("确信要删除吗？");
                        exitAlertDialog.setDialogListener(new DialogListener() {
                            @Override
                            public void onConfirm(DialogFragment d) {
                                JavaRemoteUtils.getFriendRemoteObject(serverAddress)
                                        .callRemoteMethod("propertyUserManager", "deletePropertyUser", new ICallRemoteJavaResponder() {
                                    @Override
                                    public void onResult(Object res) {
                                        if (res != null) {
                                            Message message = Message.obtain();
                                            message.what = 18;
                                            message.obj = res;
                                            mHandler.sendMessage(message);
                                        } else {
                                            Message message = Message.obtain();
                                            message.what = 19;
                                            message.obj = res;
                                            mHandler.sendMessage(message);
                                        }
                                    }

                                    @Override
                                    public void onStatus(Object res) {
                                        Message message = Message.obtain();
                                        message.what = 19;
                                        message.obj = res;
                                        mHandler.sendMessage(message);
                                    }
                                }, new Object[]{propertyUser.getId()});
                            }

                            @Override
                            public void onCancel(DialogFragment d) {
                            }

                            @Override
                            public void onClose(DialogFragment d) {

                            }
                        });
                        exitAlertDialog.show(getFragmentManager(), "commAlertDialog");
                    }
                });
                viewHolder.editbutton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The entry itself goes to the editor as an extra. The edited copy comes
                        // back under the same key in onActivityResult, matched by
                        // REQUESTCODE_PUBLISH.
                        Intent intent = new Intent(getContext() , CreatePropertyActivity.class);
                        intent.putExtra("propertyUser" , propertyUser);
                        startActivityForResult(intent
                                ,REQUESTCODE_PUBLISH);
                    }
                });
            } else {
                viewHolder.deletebutton.setVisibility(View.GONE);
                viewHolder.editbutton.setVisibility(View.GONE);
            }
            viewHolder.createTime.setText(DateUtil.getTimestampString(propertyUser.getCreateTime()));
            if (!propertyUser.getCreaterId().equalsIgnoreCase(SysConfig.curAgent.getUserName())) {
                viewHolder.agentName.setText(propertyUser.getName());
            } else {
                // Only the owner sees the review state next to the name, for codes "0" to "3". Any
                // other code leaves the label empty and shows "name()". For example, status "3"
                // gives the name followed by the rejected label in brackets.
                String checkStatus = "";
                if(propertyUser.getCheckStatus().equalsIgnoreCase("0")){
                    checkStatus = "未审核";
                }else if(propertyUser.getCheckStatus().equalsIgnoreCase("1")){
                    checkStatus = "审核中";
                }else if(propertyUser.getCheckStatus().equalsIgnoreCase("2")){
                    checkStatus = "已审核";
                }else if(propertyUser.getCheckStatus().equalsIgnoreCase("3")){
                    checkStatus = "审核未通过";
                }
                viewHolder.agentName.setText(propertyUser.getName()+"("+checkStatus+")");
            }
            // One of two glyph characters, chosen by isPraise, is followed by the praise count.
            String praisetext = propertyUser.getIsPraise() ? "\uE63E" : "\uE60F";
            viewHolder.praisebutton.setText(praisetext + propertyUser.getPraiseCount());
            viewHolder.praisebutton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The praise is shown at once: the count is incremented and the glyph is
                    // switched before the remote call. Both callbacks ignore the reply, so the
                    // local count stays raised whatever the server does.
                    if (!propertyUser.getIsPraise()) {
                        TextView tv = (TextView) v;
                        propertyUser.setPraiseCount(propertyUser.getPraiseCount() + 1);
                        tv.setText("\uE63E" + propertyUser.getPraiseCount());
                        PraiseUser praiseUser = new PraiseUser();
                        // The praise record carries the current agent's name and user name, the
                        // device model, the current site's address and id, and the praised entry's
                        // id as its relation id.
                        praiseUser.setCreaterName(SysConfig.curAgent.getAgentName());
                        praiseUser.setCreatePhone(android.os.Build.MODEL);
                        praiseUser.setCreaterId(SysConfig.curAgent.getUserName());
                        praiseUser.setCreaterHostAddress(SysConfig.curAppSite.getDomainAddress());
                        praiseUser.setCreaterHostId(SysConfig.curAppSite.getAppSiteId());
                        praiseUser.setRelationId(propertyUser.getId());
                        JavaRemoteUtils.getFriendRemoteObject(serverAddress)
                                .callRemoteMethod("propertyUserManager", "addPraiseCount", new ICallRemoteJavaResponder() {
                            @Override
                            public void onResult(Object res) {

                            }

                            @Override
                            public void onStatus(Object res) {

                            }
                        }, new Object[]{propertyUser.getId(), praiseUser});
                        // Setting the flag right after sending means a second tap shows the
                        // "already praised" toast instead of praising again.
                        propertyUser.setIsPraise(true);
                    } else {
                        ((BaseActivity)getActivity()).showToast("已经赞过了");
                    }
                }
            });
            return convertView;
        }
    }

    /**
     * Caches a row's subviews; it is stored as the row's tag so getView can skip findViewById on
     * recycled rows.
     */
    private class ViewHolder {
        TextView volunteercontent;
        ImageView userHeadIcon;
        TextView createTime;
        TextView praisebutton;
        TextView agentName;
        TextView deletebutton;
        TextView editbutton;
    }

    /**
     * Ties the edit launch in getView to the result handling in onActivityResult.
     */
    private final static int REQUESTCODE_PUBLISH=1001;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled edits and results without data change nothing.
        if (requestCode == REQUESTCODE_PUBLISH && resultCode == Activity.RESULT_OK) {
            if(data!=null){
                // The edited entry comes back under the same "propertyUser" key that was used to
                // send it.
                PropertyUser newpropertyUser = (PropertyUser) data.getSerializableExtra("propertyUser");
                // Only an entry already in the list is replaced and moved to the top
                for (PropertyUser propertyUser : mList) {
                    if (newpropertyUser.getId().equalsIgnoreCase(propertyUser.getId())) {
                        // Remove-then-add inside the for-each works only because break follows at
                        // once and stops the iteration.
                        mList.remove(propertyUser);
                        mList.add(0 , newpropertyUser);
                        adapter.notifyDataSetChanged();
                        break;
                    }
                }
            }
        }
    }
}
