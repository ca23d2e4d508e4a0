/*
 * Binds CmsItemEx entries to volunteer list rows for a FoodMainListFragment, reusing rows through
 * a ViewHolder stored as each row's tag. Each row shows rich content, a circular head icon from
 * Glide, the creation time, the title with the creator name, and the praise count. When the item's
 * creator agent number matches the current user name, delete and edit buttons appear. Delete asks
 * for confirmation, calls deleteCmsItem remotely and reports back through the fragment's Handler
 * as message 18 or 19. Edit starts PublishFoodActivity for a result from the fragment, and praise
 * sends addItemPraiseCount once per item.
 */
package com.mobile.pro.prokf.adpter;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.bumptech.glide.Glide;
import com.mobile.pro.prokf.R;
import com.mobile.pro.prokf.SysConfig;
import com.mobile.pro.prokf.activity.PublishFoodActivity;
import com.mobile.pro.prokf.base.BaseActivity;
import com.mobile.pro.prokf.customview.CycleTransform;
import com.mobile.pro.prokf.dialog.CommAlertDialog;
import com.mobile.pro.prokf.dialog.DialogListener;
import com.mobile.pro.prokf.fragment.CmsBaseAdapter;
import com.mobile.pro.prokf.fragment.FoodMainListFragment;
import com.mobile.pro.prokf.utils.CmsUtil;
import com.mobile.pro.prokf.utils.DateUtil;
import com.mobile.pro.prokf.utils.JavaRemoteUtils;
import com.garrotix.biz.service.bean.CmsItem;
import com.garrotix.biz.service.bean.CmsItemEx;
import com.garrotix.biz.service.bean.PraiseUser;
import com.garrotix.rpc.ICallRemoteJavaResponder;

import java.util.List;

public class CmsVolunteerAdapter extends CmsBaseAdapter {

    protected Context mContext;
    protected List<CmsItemEx> mDatas;
    private String serverAddress;
    private int icon;
    private String catalogName;
    /**
     * Supplies the Handler for delete replies, the FragmentManager for the confirm dialog, and the
     * launch point for the edit screen.
     */
    private FoodMainListFragment fragment;

    /**
     * Sent with the edit Intent so the result from PublishFoodActivity comes back to the fragment
     * under this code.
     */
    private static final int REQUESTCODE_PUBLISH = 1001;

    /**
     * Set through the CmsBaseAdapter override; this class only stores and returns it.
     */
    private boolean canScroll = false;

    public CmsVolunteerAdapter(Context mContext, List<CmsItemEx> mDatas, String serverAddress, int icon,String catalogName,FoodMainListFragment fragment){
        this.mContext = mContext;
        this.mDatas = mDatas;
        this.serverAddress = serverAddress;
        this.icon = icon;
        this.catalogName = catalogName;
        this.fragment = fragment;
    }

    public boolean isCanScroll() {
        return canScroll;
    }

    @Override
    public void setCanScroll(boolean canScroll) {
        this.canScroll = canScroll;
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public CmsItem getItem(int position) {
        // Returned as CmsItem, so CmsItemEx must be a CmsItem subtype for this to compile.
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // Effectively final, so every listener created below captures this row's item, not one
        // from an earlier bind of the same view.
        CmsItem cmsItem = mDatas.get(position);
        if (convertView == null)
        {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_volunteer, null);
            viewHolder = new ViewHolder();
            viewHolder.volunteercontent = convertView.findViewById(R.id.volunteercontent);

            viewHolder.userHeadIcon = convertView.findViewById(R.id.userHeadIcon);


            viewHolder.createTime = convertView.findViewById(R.id.createTime);
            viewHolder.praisebutton = convertView.findViewById(R.id.praisebutton);
            viewHolder.agentName = convertView.findViewById(R.id.agentName);
            viewHolder.deletebutton = convertView.findViewById(R.id.deletebutton);
            viewHolder.editbutton = convertView.findViewById(R.id.editbutton);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder)convertView.getTag();
        }

        // CmsUtil renders the item's content into the LinearLayout, which is refilled on each
        // bind.
        CmsUtil.showCmsDicussContent(mContext, viewHolder.volunteercontent, cmsItem.getContext());

        String imgUrl = cmsItem.getCreaterHostAddress()+"/getHeadIcon?userId="+cmsItem.getCreaterId();

        try {
            Glide.with(mContext).load(imgUrl)
                    .asBitmap()
                    .transform(new CycleTransform(mContext))
                    .placeholder(R.drawable.default_head)
                    .error(R.drawable.default_head)
                    .into(viewHolder.userHeadIcon);
        }catch (Exception eee){
            eee.printStackTrace();
        }

        // Ownership compares the creator agent number with the current agent's user name, ignoring
        // case; getCreaterAgentNo() must not be null.
        if(cmsItem.getCreaterAgentNo().equalsIgnoreCase(SysConfig.curAgent.getUserName())){
            viewHolder.deletebutton.setVisibility(View.VISIBLE);
            viewHolder.editbutton.setVisibility(View.VISIBLE);
            viewHolder.deletebutton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The delete request is sent only from onConfirm; cancel and close do nothing.
                    CommAlertDialog alert = new CommAlertDialog();
                    alert.setAlertMsg("确信要删除吗？");
                    alert.setDialogListener(new DialogListener() {
                        @Override
                        public void onConfirm(DialogFragment fragment) {
                            // Arguments for deleteCmsItem: catalog name, then item id.
                            Object args[] = {catalogName,cmsItem.getId()};

                            ICallRemoteJavaResponder responder = new ICallRemoteJavaResponder() {
                                @Override
                                public void onResult(Object obj) {

                                    // A non-null result goes out as message 18 with the result
                                    // attached, and a null result as 19, so the fragment's Handler
                                    // tells them apart by what.
                                    if(obj!=null){
                                        Message msg = Message.obtain();
                                        msg.what = 18;
                                        msg.obj = obj;
                                        CmsVolunteerAdapter.this.fragment.getHandler().sendMessage(msg);
                                    }else{
                                        Message msg = Message.obtain();
                                        msg.what = 19;
                                        msg.obj = obj;
                                        CmsVolunteerAdapter.this.fragment.getHandler().sendMessage(msg);
                                    }

                                }
                                // Every status callback is also sent as message 19, with the
                                // status object attached.
                                @Override
                                public void onStatus(Object obj) {
                                    Message msg = Message.obtain();
                                    msg.what = 19;
                                    msg.obj = obj;
                                    CmsVolunteerAdapter.this.fragment.getHandler().sendMessage(msg);
                                }
                            };

                            JavaRemoteUtils.getFriendRemoteObject(serverAddress).callRemoteMethod("cmsManager", "deleteCmsItem", responder, args);
                        }

                        @Override
                        public void onCancel(DialogFragment fragment) {

                        }

                        @Override
                        public void onClose(DialogFragment fragment) {

                        }
                    });
                    // The dialog is shown through the fragment's FragmentManager under the tag
                    // commAlertDialog.
                    alert.show(fragment.getFragmentManager(), "commAlertDialog");
                }
            });


            viewHolder.editbutton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The Intent carries server address, catalog name and item id; starting it
                    // from the fragment sends the result back there with REQUESTCODE_PUBLISH.
                    Intent intent = new Intent(fragment.getContext(), PublishFoodActivity.class);
                    intent.putExtra("serverAddress",serverAddress);
                    intent.putExtra("catalogName",catalogName);
                    intent.putExtra("cmsItemId",cmsItem.getId());
                    fragment.startActivityForResult(intent, REQUESTCODE_PUBLISH);
                }
            });
        }else{
            // Hiding both buttons also keeps a recycled row from showing the previous owner's
            // controls; their old listeners remain but cannot be tapped while the buttons are
            // gone.
            viewHolder.deletebutton.setVisibility(View.GONE);
            viewHolder.editbutton.setVisibility(View.GONE);
        }

        viewHolder.createTime.setText(DateUtil.getTimestampString(cmsItem.getCreateTime()));

        // Example: title T and creator name N display as T(N).
        viewHolder.agentName.setText(cmsItem.getTitle()+"("+cmsItem.getCreaterName()+")");

        // The first string is used while unpraised and the second once praised, followed by the
        // count.
        String iconText = "\ue60f";
        if(cmsItem.getIsPraise()){
            iconText = "\ue63e";
        }

        viewHolder.praisebutton.setText(iconText+cmsItem.getPraiseCount());
        viewHolder.praisebutton .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The local count and label change before the remote call, and isPraise is set
                // afterwards, so further taps only show the toast.
                if(!cmsItem.getIsPraise()){
                    TextView tv = (TextView) v;
                    cmsItem.setPraiseCount(cmsItem.getPraiseCount()+1);
                    tv.setText("\ue63e"+cmsItem.getPraiseCount());

                    PraiseUser praiseUser = new PraiseUser();
                    praiseUser.setCreaterName(SysConfig.curAgent.getAgentName());
                    // Here the device model string fills createPhone, where the discussion adapter
                    // uses the manufacturer.
                    praiseUser.setCreatePhone(Build.MODEL);
                    praiseUser.setCreaterId(SysConfig.curAgent.getUserName());
                    praiseUser.setCreaterHostAddress(SysConfig.curAppSite.getDomainAddress());
                    praiseUser.setCreaterHostId(SysConfig.curAppSite.getAppSiteId());
                    praiseUser.setRelationId(cmsItem.getId());

                    String functionName = "addItemPraiseCount";
                    // Both callbacks are empty; the row keeps its local count whatever the server
                    // replies.
                    ICallRemoteJavaResponder responder = new ICallRemoteJavaResponder() {
                        @Override
                        public void onStatus(Object status) {
                        }
                        @Override
                        public void onResult(Object result) {
                        }
                    };

                    // Arguments for addItemPraiseCount: catalog name, item id, praise record.
                    Object args[] = new Object[]{catalogName,cmsItem.getId(),praiseUser};

                    JavaRemoteUtils.getFriendRemoteObject(serverAddress).callRemoteMethod("cmsManager", functionName, responder, args);

                    cmsItem.setIsPraise(true);
                }else{
                    ((BaseActivity) mContext).showToast("已经赞过了");
                }
            }
        });



        return convertView;
    }


    /**
     * Holds one inflated row's child views; a single instance is stored as that row's tag.
     */
    private class ViewHolder
    {
        LinearLayout volunteercontent;
        ImageView userHeadIcon;
        TextView createTime;
        TextView praisebutton;
        TextView agentName;
        TextView deletebutton;
        TextView editbutton;
    }

}
