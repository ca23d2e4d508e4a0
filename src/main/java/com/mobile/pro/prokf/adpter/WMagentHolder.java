/*
 * Builds the tree-node row for one WMAgent: it inflates the agent item layout, shows the signature
 * when present, maps the agent state to a label, sets the name and loads the head image as a
 * circle. The view fields are overwritten on each createNodeView call, so they refer to the most
 * recently built row.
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
import com.mobile.pro.prokf.db.bean.WMAgent;
import com.garrotix.biz.service.bean.Agent;
import com.unnamed.b.atv.model.TreeNode;

public class WMagentHolder extends TreeNode.BaseNodeViewHolder<WMAgent> {
	private TextView tv_name;
	private TextView tv_state;
	private TextView tv_des;
	private ImageView iv_head_image;
	private CheckBox checkbox_v;
	private Context context;

	public WMagentHolder(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	public View createNodeView(TreeNode node, WMAgent wmagent) {
		Agent agent = wmagent.getAgent();
		final View view = LayoutInflater.from(context).inflate(R.layout.wmagent_item, null, false);
		tv_name = (TextView) view.findViewById(R.id.tv_name);
		tv_state= (TextView) view.findViewById(R.id.tv_state);
		tv_des= (TextView) view.findViewById(R.id.tv_des);
		iv_head_image = (ImageView) view.findViewById(R.id.iv_head_image);
		if(!TextUtils.isEmpty(agent.getSignature())){
			tv_des.setText("签名："+agent.getSignature());
		}
		// States 0 to 4 map to the online, away, invisible, busy and do-not-disturb labels; any
		// other value leaves the layout's default text.
		if(agent.getAgentState()==0){
			tv_state.setText("[在线]");
		}else if(agent.getAgentState()==1){
			tv_state.setText("[离开]");
		}else if(agent.getAgentState()==2){
			tv_state.setText("[隐身]");
		}else if(agent.getAgentState()==3){
			tv_state.setText("[忙碌]");
		}else if(agent.getAgentState()==4){
			tv_state.setText("[请勿打扰]");
		}
		tv_name.setText(agent.getAgentName());
		// The head image URL is the agent's httpAdd and headImg joined by a slash.
		Glide.with(context).load(agent.getHttpAdd() + "/" + agent.getHeadImg()).asBitmap().transform(new CycleTransform(context))
				.placeholder(R.drawable.default_head).error(R.drawable.default_head)
				.into(iv_head_image);
		return view;
	}
}
