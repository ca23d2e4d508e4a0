/*
 * Recharges the logged-in user's account through WeChat Pay. On start it registers with the WeChat
 * open SDK and asks the user server for the current publish point. pay() then checks the
 * whole-number amount typed in and asks the main server to create a payment order. Both remote
 * replies arrive in callbacks that post numbered messages to mHandler, which updates the UI. A
 * returned order map is copied into a PayReq and handed to the SDK, while failures show a toast
 * and turn the buttons back on.
 */
package com.mobile.pro.prokf.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.mobile.pro.prokf.R;
import com.mobile.pro.prokf.SysConfig;
import com.mobile.pro.prokf.base.BaseActivity;
import com.mobile.pro.prokf.utils.JavaRemoteUtils;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.garrotix.biz.service.bean.MainPublishPoint;
import com.garrotix.rpc.ICallRemoteJavaResponder;
import com.garrotix.rpc.JavaRemoteCallClient;

import java.util.Map;

/**
 *Pay
 */
public class PayWxActivity extends BaseActivity {
	private Button payButton;//支付按钮
	private EditText totalMoney;//充入金额
	/**
	 * Reset to 0 before each parse, so text that fails to parse ends up rejected by the below-1
	 * check.
	 */
	private int inputMoney=0;//输入的充值金额
	///////////////////////////////////////////////
	private static final int SDK_PAY_FLAG = 100000;//支付请求码
	/**
	 * Stays null until message 5 stores it from the user-server reply; pay() refuses to order
	 * while it is null.
	 */
	private MainPublishPoint mainPublishPoint;//登录用户信息
	private Button backButton;//返回按钮
	/**
	 * Created and registered in initData; case 7 uses it to send the filled PayReq to WeChat.
	 */
	private IWXAPI api;

	@Override
	public void initView() {
		setContentView(R.layout.activity_pay_wx);
		payButton=(Button)findViewById(R.id.payButton);
		totalMoney=(EditText)findViewById(R.id.totalMoney);
		backButton=(Button)findViewById(R.id.backButton);
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		//自定义标题栏显示
		this.tv_title.setText("微信充值");
		// Limits typed input to digits, so signs and decimal points cannot be entered into the
		// amount.
		totalMoney.setKeyListener(DigitsKeyListener.getInstance("0123456789"));
		api = WXAPIFactory.createWXAPI(this, "wxappid");//注册appId
		api.registerApp("wxappid");
		// Started during setup so the publish point is usually ready before the first tap; the
		// outcome arrives as message 4 or 5.
		loadMainPublishPoint();
	}

	@Override
	public void initListener() {
		this.backButton.setOnClickListener(new View.OnClickListener() {//返回按钮
			@Override
			public void onClick(View v) {
				PayWxActivity.this.finish();
			}
		});
	}

	/**
	 * 加载异步消息
	 */
	@Override
	public Handler getHandler() {
		return mHandler;
	}

	/*************************************************************************************************/
	/**
	 * 处理异步返回消息
	 */
	private Handler mHandler =new Handler(){
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			// Every message closes the progress dialog first, including replies to
			// loadMainPublishPoint, which opens none.
			PayWxActivity.this.closeTipDialog();
			switch(msg.what){
				// Without the user information pay() can never proceed, so a failed load closes
				// the screen.
				case 4:// 连接异常
					try{
						showToast("加载数据失败");
					}catch(Exception ex){

					}
					PayWxActivity.this.finish();
					break;
				case 5://获取当前登录终端信息
					if(msg.obj==null){
						showToast("加载数据失败");
						PayWxActivity.this.finish();
						break;
					}
					// Only the "mainPublishPoint" entry of the reply map is kept; if it is absent
					// the field stays null and pay() keeps refusing.
					Map map = (Map)msg.obj;
					mainPublishPoint=(MainPublishPoint)map.get("mainPublishPoint");
					break;
				case 6:// 断开连接
					payButton.setEnabled(true);
					backButton.setEnabled(true);
					showToast(getResources().getString(R.string.neterror));
					break;
					case 7://创建微信订单结果
						// Success is decided by a non-null "prepayid" entry; the empty message 7
						// from a null reply has a null obj and takes the else branch.
						Map result = (Map) msg.obj;
						if (result != null && result.get("prepayid") != null) {
							PayReq payReq = new PayReq();
							payReq.appId = (String) result.get("appid");
							payReq.partnerId = (String) result.get("partnerid");
							payReq.prepayId = (String) result.get("prepayid");
							payReq.nonceStr = (String) result.get("noncestr");
							payReq.timeStamp = (String) result.get("timestamp");
							payReq.packageValue = (String) result.get("package");
							payReq.sign = (String) result.get("sign");
							api.sendReq(payReq);
						} else {
							payButton.setEnabled(true);
							backButton.setEnabled(true);
							showToast("创建订单失败");
						}
					break;
			}
		}
	};
	/*************************************************************************************************/
	public void pay(View v){//点击开始充值
		// A tap before message 5 arrives only shows a toast and sends nothing.
		if(this.mainPublishPoint==null){
			showToast("用户信息未加载完成，请稍候再试");
			return;
		}
		String ss=totalMoney.getText().toString().trim();
		if(ss.equalsIgnoreCase("")){
			showToast(getResources().getString(R.string.webim_pay_nomoeytip));
			return;
		}
		inputMoney=0;
		try{
			// A digit string too large for an int throws here, leaving inputMoney at 0, so the
			// check below rejects it.
			inputMoney=Integer.parseInt(totalMoney.getText().toString());
		}catch(Exception ex){}
		if(inputMoney<1){
			showToast(getResources().getString(R.string.webim_pay_nomoey_less));
			return;
		}
		// Both buttons stay disabled while the order request runs; handler case 6 or a failed order
		// in case 7 turns them back on.
		payButton.setEnabled(false);
		backButton.setEnabled(false);
		JavaRemoteCallClient callClient = JavaRemoteUtils.getMainServer();
		String name="publishPointManger";
		String method="createAppWxPayInfo";
		// Closed again by the handler when message 6 or 7 comes back.
		this.openTipDialog(getResources().getString(R.string.loading), true);
		callClient.callRemoteMethod(name,method, new ICallRemoteJavaResponder() {
			@Override
			public void onResult(Object data) {
				// A null reply posts an empty message 7, which the handler treats as a failed order.
				if(data!=null){//返回数据不为空
					Message msg=Message.obtain();//向异步消息队列中加入处理消息
					msg.what=7;//创建微信订单成功
					msg.obj=data;
					mHandler.sendMessage(msg);
				}else{
					mHandler.sendEmptyMessage(7);
				}
			}
			@Override
			public void onStatus(Object status) {
				Message msg=Message.obtain();//定义一个消息
				msg.what=6;//网络连接异常
				msg.obj=status;
				mHandler.sendMessage(msg);
			}
		},new Object[] {1,SysConfig.curAgent.getAgentId(),this.inputMoney});//登录用户ID、充值金额
	}

	private void loadMainPublishPoint(){//加载用户信息
		JavaRemoteCallClient callClient = JavaRemoteUtils.getUserServer();
		String name="agentService";
		String method="getPublishPointAndMain";
		callClient.callRemoteMethod(name,method, new ICallRemoteJavaResponder() {
			@Override
			public void onResult(Object data) {
				Message msg=Message.obtain();//定义一个消息
				msg.what=5;//构造消息代码
				msg.obj=data;
				mHandler.sendMessage(msg);
			}
			@Override
			public void onStatus(Object status) {
				Message msg=Message.obtain();//定义一个消息
				msg.what=4;
				msg.obj=status;
				mHandler.sendMessage(msg);
			}
		},new Object[] {SysConfig.curAgent.getPublishPointId()});
	}
}
