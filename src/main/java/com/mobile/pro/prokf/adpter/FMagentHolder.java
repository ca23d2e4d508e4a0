/*
 * Builds the view for one contact node in a tree. createNodeView inflates wmagent_item and fills
 * it from the Agent wrapped in the FMAgent: a signature line, a state label, a display name and a
 * circular head image loaded by Glide. The child views are kept in fields, so each call overwrites
 * the references from the previous node it built.
 */
package com.mobile.pro.prokf.adpter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.mobile.pro.prokf.R;
import com.mobile.pro.prokf.customview.CycleTransform;
import com.mobile.pro.prokf.db.bean.FMAgent;
import com.garrotix.biz.service.bean.Agent;
import com.unnamed.b.atv.model.TreeNode;

/**
 * Treeview数节点适配器
 */

public class FMagentHolder extends TreeNode.BaseNodeViewHolder<FMAgent> {
    private TextView tv_name;
    private TextView tv_des;
    private TextView tv_state;
    private ImageView iv_head_image;
    private Context context;
    private CheckBox checkbox_v;
    public FMagentHolder(Context context) {
        super(context);
        this.context=context;
    }

    @Override
    public View createNodeView(TreeNode node, FMAgent value) {
        // getAgent() must not be null, because every value shown below is read from it.
        Agent wmagent = value.getAgent();
        View view = LayoutInflater.from(context).inflate(R.layout.wmagent_item, null, false);
        tv_name = view.findViewById(R.id.tv_name);
        tv_state = view.findViewById(R.id.tv_state);
        tv_des = view.findViewById(R.id.tv_des);
        iv_head_image = view.findViewById(R.id.iv_head_image);
        // The signature line is set only when the signature is non-empty; otherwise the layout's
        // default text stays.
        if(!TextUtils.isEmpty(wmagent.getSignature())){
            tv_des.setText("签名："+wmagent.getSignature());
        }

        // States 0 to 4 each map to one bracketed label; any other value leaves the state text as
        // inflated.
        if(wmagent.getAgentState()==0){
            tv_state.setText("[在线]");
        }else if(wmagent.getAgentState()==1){
            tv_state.setText("[离开]");
        }else if(wmagent.getAgentState()==2){
            tv_state.setText("[隐身]");
        }else if(wmagent.getAgentState()==3){
            tv_state.setText("[忙碌]");
        }else if(wmagent.getAgentState()==4){
            tv_state.setText("[请勿打扰]");
        }
        // A non-empty note name is shown in place of the agent name.
        if(wmagent.getNoteName()!=null&&wmagent.getNoteName().length()>0){
            tv_name.setText(wmagent.getNoteName());
        }else{
            tv_name.setText(wmagent.getAgentName());
        }

        // The image address joins the agent's HTTP address and head image with a slash;
        // placeholder and error both show default_head.
        Glide.with(context).load(wmagent.getHttpAdd()+"/"+wmagent.getHeadImg())
                .asBitmap()
                .transform(new CycleTransform(context))
                .placeholder(R.drawable.default_head)
                .error(R.drawable.default_head)
                .into(iv_head_image);
        return view;
    }
}
