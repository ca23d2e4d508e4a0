/*
 * Shows agents as a tree that ContactManager builds for the agentType in the intent. Tapping an
 * agent opens a follow-up screen chosen by the module extra: OnlineTimeCountActivity for
 * "onlinetime", or ZhuangjieActivity with the customer id for "zhuanjie".
 */
package com.mobile.pro.prokf.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ScrollView;

import com.mobile.pro.prokf.R;
import com.mobile.pro.prokf.base.BaseActivity;
import com.mobile.pro.prokf.db.bean.WMAgent;
import com.mobile.pro.prokf.mana.ContactManager;
import com.unnamed.b.atv.model.TreeNode;
import com.unnamed.b.atv.view.AndroidTreeView;

public class SelectAgentActivity extends BaseActivity{
	private ScrollView agentListLayout;
	private TreeNode workroot;
	private String module; //onlinetime在线时长  zhuanjie转接
	private String customerId; //聊天客户的id
	private int agentType  = 0;
	private AndroidTreeView androidTreeView;
	@Override
	public void initView() {
		setContentView(R.layout.activity_select_agent);
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		module = getIntent().getStringExtra("module");
		customerId = getIntent().getStringExtra("customerId");
		agentType = getIntent().getIntExtra("agentType", 0);
		// module must be present in the intent, because a null extra would throw here. Any other
		// value leaves the title unset and makes taps do nothing.
		if(module.equalsIgnoreCase("onlinetime"))
		{
			tv_title.setText(getResources().getString(R.string.custom_service8));
		}else if(module.equalsIgnoreCase("zhuanjie"))
		{
			tv_title.setText(getResources().getString(R.string.custom_service10));
		}
		
		agentListLayout = (ScrollView) findViewById(R.id.agentListLayout);
		workroot = TreeNode.root();
		// The tree from ContactManager replaces the empty root. Only nodes whose value is a
		// WMAgent react to taps.
		workroot = ContactManager.createWorkAgentNode(this,agentType);
		androidTreeView = new AndroidTreeView(this, workroot);
		agentListLayout.addView(androidTreeView.getView());
		
		androidTreeView.setDefaultNodeClickListener(new TreeNode.TreeNodeClickListener() {
			@Override
			public void onClick(TreeNode node, Object value) {
				if(module.equalsIgnoreCase("onlinetime"))
				{
					// Taps on nodes that hold anything other than a WMAgent are ignored.
					if(value instanceof WMAgent)
					{
						WMAgent mAgent = (WMAgent) value;
						Intent intent = new Intent(SelectAgentActivity.this,OnlineTimeCountActivity.class);
						intent.putExtra("agent", mAgent);
						startActivity(intent);
					}
				}else if(module.equalsIgnoreCase("zhuanjie"))
				{
					if(value instanceof WMAgent)
					{
						WMAgent mAgent = (WMAgent) value;
						Intent intent = new Intent(SelectAgentActivity.this,ZhuangjieActivity.class);
						intent.putExtra("agent", mAgent);
						// The customer id is passed on unchanged; it is null if the launching
						// intent did not supply it.
						intent.putExtra("customerId", customerId);
						startActivity(intent);
					}
				}
			}
		});
	}

	@Override
	public void initListener() {
		
	}

	@Override
	public Handler getHandler() {
		return null;
	}

}
