/*
 * Binds a list of CmsDiscuss comments to list rows and reuses row views through a ViewHolder
 * stored as each row's tag. Each row shows the creator's display name, a circular head icon loaded
 * by Glide from the creator's host, the content, time, phone and praise count. Clicks call back
 * into the hosting context: edit and reply go to ShowCmsItemActivity, the icon opens
 * UserInfoActivity, and praise sends addDiscussPraiseCount to serverAddress. The icon and praise
 * paths require the context to be a BaseActivity, and the reply path requires a
 * ShowCmsItemActivity.
 */
package com.mobile.pro.prokf.adpter;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.mobile.pro.prokf.R;
import com.mobile.pro.prokf.SysConfig;
import com.mobile.pro.prokf.activity.ShowCmsItemActivity;
import com.mobile.pro.prokf.activity.UserInfoActivity;
import com.mobile.pro.prokf.base.BaseActivity;
import com.mobile.pro.prokf.customview.CycleTransform;
import com.mobile.pro.prokf.db.bean.FMAgent;
import com.mobile.pro.prokf.mana.ContactManager;
import com.mobile.pro.prokf.utils.CmsUtil;
import com.mobile.pro.prokf.utils.DateUtil;
import com.mobile.pro.prokf.utils.JavaRemoteUtils;
import com.garrotix.biz.service.bean.CmsDiscuss;
import com.garrotix.biz.service.bean.PraiseUser;
import com.garrotix.rpc.ICallRemoteJavaResponder;

import java.util.List;

public class CmsForumDiscussAdapter extends BaseAdapter {

    protected Context mContext;
    protected List<CmsDiscuss> mDatas;
    /**
     * Address handed to JavaRemoteUtils for the praise call; catalogName is passed as that call's
     * first argument.
     */
    private String serverAddress;
    private String catalogName;

    public CmsForumDiscussAdapter(Context mContext, List<CmsDiscuss> mDatas, String serverAddress, String catalogName){
        this.mContext = mContext;
        this.mDatas = mDatas;
        this.serverAddress = serverAddress;
        this.catalogName = catalogName;
    }


    @Override
    public int getCount() {
        // The list is kept by reference from the constructor, so changes the caller makes to it
        // show here after notifyDataSetChanged.
        return mDatas.size();
    }

    @Override
    public CmsDiscuss getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids shift when items are inserted or removed.
        return position;
    }



    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        // A row is inflated only when no recycled view is offered; the holder set as its tag saves
        // the findViewById lookups on later reuse.
        if (convertView == null)
        {
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.list_item_cms_forum_discuss, null);
            viewHolder = new ViewHolder();
            viewHolder.iv_image = convertView.findViewById(R.id.iv_image);
            viewHolder.tv_title = convertView.findViewById(R.id.tv_title);
            viewHolder.discusscontext = convertView.findViewById(R.id.discusscontext);

            viewHolder.createTime = convertView.findViewById(R.id.createTime);
            viewHolder.feedbackbutton = convertView.findViewById(R.id.feedbackbutton);
            viewHolder.praisebutton = convertView.findViewById(R.id.praisebutton);
            viewHolder.userphone = convertView.findViewById(R.id.userphone);
            viewHolder.editbutton = convertView.findViewById(R.id.editbutton);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Final so the click listeners below capture this row's item; they are set again on every
        // bind, so a recycled row never acts on its previous item.
        final  CmsDiscuss cmsDiscuss = mDatas.get(position);

        String agentName = cmsDiscuss.getCreaterName();

        // A contact match replaces the stored creator name with the contact's show name; with no
        // match the creator name stays.
        FMAgent friendAgent = ContactManager.findFriendAgent(cmsDiscuss.getCreaterId());

        if(friendAgent!=null){
            agentName = friendAgent.getShowName();
        }

        viewHolder.tv_title.setText(agentName);

        // Edit is offered only when the creator id equals the current agent's id, ignoring case;
        // getCreaterId() must not be null here.
        if(cmsDiscuss.getCreaterId().equalsIgnoreCase(SysConfig.curAgent.getAgentId())){
            viewHolder.editbutton.setVisibility(View.VISIBLE);
            viewHolder.editbutton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The edit click does nothing when the context is not a ShowCmsItemActivity.
                    if(mContext instanceof ShowCmsItemActivity){
                        ((ShowCmsItemActivity)mContext).onEditDiscuss(cmsDiscuss);
                    }
                }
            });
        }else{
            viewHolder.editbutton.setVisibility(View.GONE);
        }

        // Example: host H and creator id 7 give H/getHeadIcon?userId=7.
        String imgUrl = cmsDiscuss.getCreaterHostAddress()+"/getHeadIcon?userId="+cmsDiscuss.getCreaterId();

        // An exception while starting the load is printed and binding continues; placeholder and
        // error both show default_head.
        try {
            Glide.with(mContext).load(imgUrl)
                    .asBitmap()
                    .transform(new CycleTransform(mContext))
                    .placeholder(R.drawable.default_head)
                    .error(R.drawable.default_head)
                    .into(viewHolder.iv_image);
        }catch (Exception eee){
            eee.printStackTrace();
        }

        viewHolder.iv_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, UserInfoActivity.class);
                // UserInfoActivity gets the creator id under the agentNo extra, and the cast below
                // needs the context to be a BaseActivity.
                intent.putExtra("agentNo",cmsDiscuss.getCreaterId());
                ((BaseActivity)mContext).goActivity(intent);
            }
        });

        CmsUtil.showCmsDicussContent(mContext, viewHolder.discusscontext, cmsDiscuss.getContext());
        viewHolder.createTime.setText(DateUtil.getTimestampString(cmsDiscuss.getCreateTime()));
        if(cmsDiscuss.getCreatePhone()!=null){
            viewHolder.userphone.setText(cmsDiscuss.getCreatePhone());
        }else{
            // The phone is cleared explicitly so a recycled row does not keep the previous item's
            // number.
            viewHolder.userphone.setText("");
        }
        // The first string is shown while unpraised and the second once praised, followed by the
        // count; a praised item with count 5 shows the second string, then 5.
        String iconText = "\ue60f";
        if(cmsDiscuss.getIsPraise()){
            iconText = "\ue63e";
        }

        viewHolder.praisebutton.setText(iconText+cmsDiscuss.getPraiseCount());

        viewHolder.praisebutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Praise counts once per item: the count and label update at once, the remote call
                // is sent, then isPraise is set, so a second tap only shows the toast.
                if(!cmsDiscuss.getIsPraise()){
                    TextView tv = (TextView) v;
                    cmsDiscuss.setPraiseCount(cmsDiscuss.getPraiseCount()+1);
                    tv.setText("\ue63e"+cmsDiscuss.getPraiseCount());

                    PraiseUser praiseUser = new PraiseUser();
                    praiseUser.setCreaterName(SysConfig.curAgent.getAgentName());
                    // The device manufacturer string fills the createPhone field of the praise
                    // record.
                    praiseUser.setCreatePhone(Build.MANUFACTURER);
                    praiseUser.setCreaterId(SysConfig.curAgent.getUserName());
                    praiseUser.setCreaterHostAddress(SysConfig.curAppSite.getDomainAddress());
                    praiseUser.setCreaterHostId(SysConfig.curAppSite.getAppSiteId());
                    praiseUser.setRelationId(cmsDiscuss.getId());

                    String functionName = "addDiscussPraiseCount";
                    // Both callbacks are empty, so the row does not change on the server's reply.
                    ICallRemoteJavaResponder responder = new ICallRemoteJavaResponder() {
                        @Override
                        public void onStatus(Object status) {
                        }

                        @Override
                        public void onResult(Object result) {
                        }
                    };

                    // Arguments for addDiscussPraiseCount on cmsManager: catalog name, discussion
                    // id, praise record.
                    Object args[] = new Object[]{catalogName,cmsDiscuss.getId(),praiseUser};

                    JavaRemoteUtils.getFriendRemoteObject(serverAddress).callRemoteMethod("cmsManager", functionName, responder, args);

                    cmsDiscuss.setIsPraise(true);
                }else{
                    ((BaseActivity) mContext).showToast("已经赞过了");
                }
            }
        });

        viewHolder.feedbackbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reply uses the stored creator name, not the contact show name, as a prefix in
                // the activity's input; this cast is not type-checked first.
                String text = "回复"+cmsDiscuss.getCreaterName()+":";
                ((ShowCmsItemActivity)mContext).insertMsgText(text);
            }
        });

        return convertView;
    }


    /**
     * Holds one inflated row's child views; a single instance is stored as that row's tag.
     */
    private class ViewHolder
    {
        ImageView iv_image;
        TextView tv_title;
        LinearLayout discusscontext;
        TextView createTime;
        TextView userphone;
        TextView feedbackbutton;
        TextView praisebutton;
        TextView editbutton;
    }

}
