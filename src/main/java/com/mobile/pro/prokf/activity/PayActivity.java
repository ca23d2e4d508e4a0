/*
 * Lets the agent enter a whole-number amount and pay it with the Alipay SDK. On start,
 * loadMainPublishPoint fetches publish-point data, which arrives as message 4 (failure) or 5
 * (result); pay(View) refuses to run until that data has arrived. pay asks the main server's
 * getPayInfo for order info, which arrives as message 6 or 7. Message 7 hands the order info to
 * PayTask on a worker thread, whose result returns as SDK_PAY_FLAG. Every reply is handled in
 * mHandler, which closes the loading dialog first.
 */
package com.mobile.pro.prokf.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.mobile.pro.prokf.R;
import com.mobile.pro.prokf.SysConfig;
import com.mobile.pro.prokf.base.BaseActivity;
import com.mobile.pro.prokf.utils.JavaRemoteUtils;
import com.garrotix.alipay.PayResult;
import com.garrotix.biz.service.bean.MainPublishPoint;
import com.garrotix.rpc.ICallRemoteJavaResponder;
import com.garrotix.rpc.JavaRemoteCallClient;

import java.text.DecimalFormat;
import java.util.Map;

public class PayActivity extends BaseActivity{
	/**
	 * Message code for the SDK's result, kept well apart from the codes 4 to 7 used by the remote
	 * calls.
	 */
	private static final int SDK_PAY_FLAG = 100000;
	private MainPublishPoint mainPublishPoint;
	private EditText totalMoney;
	private TextView payresultInfo;
	/**
	 * Amount in whole units; reset to 0 on every pay attempt.
	 */
	private int inputMoney=0;
	/**
	 * Sends the amount to the server with two decimals, for example 25 becomes "25.00".
	 */
	private DecimalFormat decimalFormat = new DecimalFormat("0.00");
	private View mobilepayinfo;
	private View payresultlayout;
	private Button payButton;
	private Button backButton;


	private Handler mHandler=new Handler(){
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			closeTipDialog();
			switch (msg.what) {
			case 4:
				try{
					showToast("加载数据失败");
				}catch(Exception ex){
					
				}
				// The screen closes because pay cannot go ahead without the publish-point data.
				finish();
				break;
			case 5:
				// A null result closes the screen like a failed load.
				if(msg.obj==null){
					showToast("加载数据失败");
					finish();
					break;
				}
				Map<String,Object> map=(Map<String,Object>)msg.obj;
				// Set once here; pay() checks it for null before starting a payment.
				mainPublishPoint=(MainPublishPoint)map.get("mainPublishPoint");
				break;
			case 6:
				showToast(getResources().getString(R.string.neterror));
				break;
			case 7:
				Map<String,String> result=(Map<String,String>)msg.obj;
				String orderInfo=result.get("orderInfo");
				// PayTask.payV2 blocks until the payment flow ends, so it runs on a new thread and
				// reports back through mHandler.
				final Runnable payRunnable = new Runnable() {
					
					@Override
					public void run() {
						 PayTask alipay = new PayTask(PayActivity.this);
			                Map<String, String> result = alipay.payV2(orderInfo, true);
			                Message msg = new Message();
			                msg.what = SDK_PAY_FLAG;
			                msg.obj = result;
			                mHandler.sendMessage(msg);
					}
				};

		        Thread payThread = new Thread(payRunnable);
		        payThread.start();
				break;
			case SDK_PAY_FLAG:
				@SuppressWarnings("unchecked")
				PayResult payResult = new PayResult((Map<String, String>) msg.obj);
				payResult.getResult();

				String resultStatus = payResult.getResultStatus();
				// The input panel is swapped for the result panel whatever the status turns out to
				// be.
				mobilepayinfo.setVisibility(View.GONE);
				payresultlayout.setVisibility(View.VISIBLE);
				// 判断resultStatus 为9000则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					payresultInfo.setText(getResources().getString(R.string.webim_pay_success));
				} else {
					// 判断resultStatus 为非9000则代表可能支付失败
					// “8000指”支付结果确认中"
					if (TextUtils.equals(resultStatus, "8000")) {
						payresultInfo.setText("支付结果确认中");
					} else {
						// 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的其他错误
						Toast.makeText(PayActivity.this, payResult.getMemo(),
		        				Toast.LENGTH_SHORT).show();
						
						payresultInfo.setText(payResult.getMemo());
					}
				}
				break;
			default:
				break;
			}
		};
	};
	@Override
	public void initView() {
		setContentView(R.layout.activity_pay);
		payButton=(Button)findViewById(R.id.payButton);
		totalMoney=(EditText)findViewById(R.id.totalMoney);
		payresultInfo=(TextView)findViewById(R.id.payresultInfo);
		mobilepayinfo=findViewById(R.id.mobilepayinfo);
		payresultlayout=findViewById(R.id.payresultlayout);
		backButton=(Button)findViewById(R.id.backButton);
		payresultlayout.setVisibility(View.GONE);
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		tv_title.setText(getResources().getString(R.string.custom_service6));
		// Accepts digits only, so the text cannot hold a sign or a decimal point.
		totalMoney.setKeyListener(DigitsKeyListener.getInstance("0123456789"));
		loadMainPublishPoint();
		
	}
	@Override
	public void initListener() {
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	@Override
	public Handler getHandler() {
		return mHandler;
	}
	private void loadMainPublishPoint(){
		JavaRemoteCallClient userServer=JavaRemoteUtils.getUserServer();
		userServer.callRemoteMethod("agentService", "getPublishPointAndMain", new ICallRemoteJavaResponder() {
			
				@Override
				public void onStatus(Object status) {
					Message msg=Message.obtain();
					msg.what=4;
					msg.obj=status;
					mHandler.sendMessage(msg);
				}
				
				@Override
				public void onResult(Object result) {
					Message msg=Message.obtain();
					msg.what=5;
					msg.obj=result;
					mHandler.sendMessage(msg);
				}
			}, new Object[]{SysConfig.curAgent.getPublishPointId()});
		
	}
	public void pay(View view){
		if(mainPublishPoint==null){
			showToast("用户信息未加载完成，请稍候再试");
			return;
		}
		// Blank input is rejected before parsing, so it shows its own tip rather than the
		// amount-too-small tip.
		if(totalMoney.getText().toString().trim().equalsIgnoreCase("")){
			showToast(getResources().getString(R.string.webim_pay_nomoeytip));
			return;
		}
		inputMoney=0;
		try{
			// Input too long for an int makes parseInt throw; inputMoney then stays 0 and the
			// check below rejects it.
			inputMoney=Integer.parseInt(totalMoney.getText().toString());
		}catch(Exception ex){
			
		}
		if(inputMoney<1){
			showToast(getResources().getString(R.string.webim_pay_nomoey_less));
			return;
		}
		JavaRemoteCallClient mainServer=JavaRemoteUtils.getMainServer();
		// The dialog is closed by mHandler when message 6 or 7 arrives.
		openTipDialog(getResources().getString(R.string.loading), true);
		mainServer.callRemoteMethod("publishPointManger", "getPayInfo", new ICallRemoteJavaResponder() {
				@Override
				public void onStatus(Object status) {
					Message msg=Message.obtain();
					msg.what=6;
					msg.obj=status;
					mHandler.sendMessage(msg);
				}
				
				@Override
				public void onResult(Object result) {
					// A null result posts the error code, so no payment starts.
					if(result!=null){
						Message msg=Message.obtain();
						msg.what=7;
						msg.obj=result;
						mHandler.sendMessage(msg);
					}else{
						// This shows the same network-error toast as a status reply.
						mHandler.sendEmptyMessage(6);
					}
				}
			}, new Object[]{SysConfig.curAgent.getAgentId(),decimalFormat.format(inputMoney)});
 	}

}
