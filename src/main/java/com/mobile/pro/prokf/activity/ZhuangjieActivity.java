/*
 * Shows the agent a conversation is being handed to and, on confirmation, asks the user server to
 * transfer the customer to that agent. initData reads the target WMAgent and the customer id from
 * the launching intent and fills the avatar, name and number views. The agree listener sends the
 * remote request, and its responder posts the outcome to mHandler, where the reply is applied. A
 * successful reply updates the cached conversation's serving agent, sends the target agent a chat
 * note and returns to MainActivity; the cancel button returns there without any call.
 */
package com.mobile.pro.prokf.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.mobile.pro.prokf.R;
import com.mobile.pro.prokf.SysConfig;
import com.mobile.pro.prokf.base.BaseActivity;
import com.mobile.pro.prokf.bean.ChatClient;
import com.mobile.pro.prokf.bean.ChatRecord;
import com.mobile.pro.prokf.bean.CustomerItem;
import com.mobile.pro.prokf.bean.TextBean;
import com.mobile.pro.prokf.customview.CycleTransform;
import com.mobile.pro.prokf.db.bean.WMAgent;
import com.mobile.pro.prokf.imClient.ServiceClient;
import com.mobile.pro.prokf.mana.MessageManager;
import com.mobile.pro.prokf.utils.JavaRemoteUtils;
import com.mobile.pro.prokf.utils.StringUtil;
import com.mobile.pro.prokf.utils.Util;
import com.garrotix.rpc.ICallRemoteJavaResponder;

/**
 * @Description:这是转接界面
 */
public class ZhuangjieActivity extends BaseActivity{

	private ImageView default_head;
	private TextView agentName;
	private TextView agentNo;
	private Button agreebtn;
	private Button canelbtn;
	/**
	 * Target of the transfer, taken from the "agent" intent extra; initData dereferences it
	 * outside the try block too, so the extra must be present.
	 */
	private WMAgent agent;
	/**
	 * Id of the customer being handed over; used both as a remote-call argument and as the key for
	 * the cached ChatClient.
	 */
	private String customerId;
	
	
	@Override
	public void initView() {
		setContentView(R.layout.activity_zhuangjie);
		default_head = (ImageView) findViewById(R.id.default_head);
		agentName = (TextView) findViewById(R.id.agentName);
		agentNo = (TextView) findViewById(R.id.agentNo);
		agreebtn = (Button) findViewById(R.id.agreebtn);
		canelbtn = (Button) findViewById(R.id.canelbtn);
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		tv_title.setText("客服转接");
		agent = (WMAgent) getIntent().getSerializableExtra("agent");
		customerId = getIntent().getStringExtra("customerId");
		try {
			// The avatar URL is the agent's host address joined to the head image name with a
			// slash; any exception while starting the load is only printed, so the name and number
			// are still filled.
			Glide.with(this).load(agent.getHttpAdd()+"/"+agent.getHeadImg())
			.asBitmap()
			.transform(new CycleTransform(this))
			.placeholder(R.drawable.default_head)
			.error(R.drawable.default_head)
			.into(default_head);
		} catch (Exception e) {
			e.printStackTrace();
		}
		agentName.setText(StringUtil.getString(agent.getAgentName()));
		agentNo.setText(StringUtil.getString(agent.getUserName()));
	}

	@Override
	public void initListener() {
		
		//取消按钮的点击
		canelbtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//转接取消，返回到会话列表的界面
				goActivity(MainActivity.class);
			}
		});
		
		//同意按钮的点击
		agreebtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//调用接口进行转接，转接成功返回会话列表，转接失败显示转接失败
				if(Util.isConnectivity(ZhuangjieActivity.this)){	
					openTipDialog("正在转接，请稍等");
					// Arguments are ordered current agent id, customer id, target agent id. Both
					// responder callbacks only wrap their value in a Message, so closing the
					// dialog and every other UI step happen in handleMessage.
					JavaRemoteUtils.getUserServer()
					.callRemoteMethod("mobileMseesageManager", "sendZhuanJieMsg",new ICallRemoteJavaResponder() {
						
						@Override
						public void onStatus(Object status) {
							Message msg = Message.obtain();
							msg.what = 9;
							msg.obj = status;
							mHandler.sendMessage(msg);
						}
						
						@Override
						public void onResult(Object obj) {
							Message msg = Message.obtain();
							msg.what = 8;
							msg.obj = obj;
							mHandler.sendMessage(msg);
						}
					}, new Object[]{SysConfig.curAgentId,customerId, agent.getAgentId()});
				}else{
					showToast("网络未连接，转接失败");
				}
			}
		});
	}

	/**
	 * Created in a field initializer, so it is bound to the looper of the thread that constructs
	 * the activity.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 8:
				closeTipDialog();
				// The result is unboxed as a Boolean, so the remote method must answer with a
				// Boolean; null or any other type throws here.
				boolean isok = (Boolean) msg.obj;
				if(isok){
				    // If the customer has no cached conversation, the local update and the chat
				    // note are skipped, but the screen still returns to MainActivity.
				    ChatClient temp_client = MessageManager.getChatClient(customerId);
					if(temp_client != null){
					    CustomerItem item=(CustomerItem) temp_client.getMessageItem();
					    item.setServiceAgentId(agent.getAgentId());
					    item.setServiceAgentName(agent.getAgentName());
					    // The note is created by SysConfig.curAgent and addressed to the target
					    // agent; its text names the customer and is stored through
					    // TextBean.toString().
					    ChatRecord record = new ChatRecord();
						record.setPlayed("1");
						TextBean textBean = new TextBean();
						textBean.setContent("我为您转接客户："+item.getCustomer().getCustomerName());
						textBean.setIsgif(false);
						record.setCreatorId(SysConfig.curAgent.getAgentId());
						record.setCreatorName(SysConfig.curAgent.getAgentName());
						record.setSending(false);
						record.setMsgType(ChatRecord.CHATMSG);
						record.setAcceptId(agent.getAgentId());
						record.setAccepterType(0);
						record.setMessage(textBean.toString());
						record.setMediaType(4);
						ServiceClient.serviceClient.sendChatMsg(
								record,
								agent.getAgentId());	
					}
					goActivity(MainActivity.class);
				}else{
					showToast("转接失败");
				}
				break;
			// Any status callback ends the wait with the network-error string; the request is not
			// retried.
			case 9:
				closeTipDialog();
				showToast(getResources().getString(R.string.neterror));
				break;				
			}
		}
	};

	@Override
	public Handler getHandler() {
		return mHandler;
	}

}
