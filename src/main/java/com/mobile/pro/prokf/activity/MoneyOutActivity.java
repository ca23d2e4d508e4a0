/*
 * Lets the agent withdraw their balance and bind an Alipay account. On start and on every resume
 * it fetches the agent record, the publish point record and the withdrawal fee rate, and it
 * enables the amount input once these have loaded. The fee is previewed as the amount is typed,
 * and on confirm a transfer request is sent with the six-character password. Binding fetches auth
 * info from the server, runs the Alipay SDK auth on a worker thread and saves the returned user
 * id. Every remote callback and the auth thread post a Message to mHandler, so view updates and
 * field writes happen in handleMessage.
 */
package com.mobile.pro.prokf.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.alipay.sdk.app.AuthTask;
import com.mobile.pro.prokf.R;
import com.mobile.pro.prokf.SysConfig;
import com.mobile.pro.prokf.base.BaseActivity;
import com.mobile.pro.prokf.dialog.CommAlertDialog;
import com.mobile.pro.prokf.dialog.DialogListener;
import com.mobile.pro.prokf.utils.JavaRemoteUtils;
import com.mobile.pro.prokf.utils.UUIDGenerator;
import com.garrotix.alipay.AuthResult;
import com.garrotix.biz.service.bean.MainAgent;
import com.garrotix.biz.service.bean.MainPublishPoint;
import com.garrotix.biz.service.bean.UserWithDraw;
import com.garrotix.rpc.ICallRemoteJavaResponder;
import com.garrotix.rpc.JavaRemoteCallClient;

import java.text.NumberFormat;
import java.util.Date;
import java.util.Map;

public class MoneyOutActivity extends BaseActivity {

	private TextView moneycountinfo,withdrawServiceChargeInfo,tiptext,serviceChargeInfo,tv_editPayPwd;
	private EditText outMoneyCount,tv_paypwd;
	private Button payButton,bindalipayButton;
	
	/**
	 * Locale-dependent currency formatter for the balance text; the trailing 元 is appended
	 * separately.
	 */
	private NumberFormat format = NumberFormat.getCurrencyInstance();//货币格式化
	
	/**
	 * Filled from the load result in message 5 and null until then, which the pay and bind paths
	 * check before use.
	 */
	private MainAgent mainAgent;
	private MainPublishPoint mainPublishPoint;
	/**
	 * Withdrawal amount without the fee, set by the pay click and sent as the withdrawal's money
	 * value.
	 */
	private float transferMoney;
	/**
	 * Amount plus fee, passed to TransferResultActivity; for example, 100 plus a 0.6 fee gives
	 * 100.6.
	 */
	private float transferCount;
	/**
	 * Fee rate as a fraction parsed from the server string, so "0.006" means 0.6%; it stays 0
	 * until loaded, so earlier previews show a zero fee.
	 */
	private float withdrawServiceCharge;//提现的服务费率
	/**
	 * Rounded fee set by the pay click; withdraw sends it as the server money, so it must not
	 * change between the confirm dialog and withdraw.
	 */
	private float serviceCharge;
	/**
	 * What-codes for mHandler; the load path uses the bare values 4 (failure) and 5 (success)
	 * instead.
	 */
	public static final int SDK_AUTH_FLAG = 10012;
	public static final int SAVE_ALIPAYACCOUNT_SUCCESS = 10013;
	public static final int SAVE_ALIPAYACCOUNT_FAULT = 10014;
	public static final int TRANSFER_SUCCESS = 10015;
	public static final int TRANSFER_FAULT = 10016;
	
	public static final int LOAD_ALIPAY_AUTHINFO_SUCCESS = 10011;
	
	/**
	 * Created as a field of the activity, so remote responders and the auth thread reach the views
	 * only through sendMessage to this handler.
	 */
	private Handler mHandler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			
			switch (msg.what) {
			case 4: 
				try {
					showToast("加载余额失败");
				} catch (Exception e) {
				}
				break;
			case 5:
				if(msg.obj == null){
					return;
				}
				// The result map must hold mainPublishPoint, mainAgent and withdrawServiceCharge
				// as a String; parseFloat below throws if that entry is missing or not numeric.
				Map<String,Object> resultMap = (Map<String,Object>)msg.obj;
				
				mainPublishPoint = (MainPublishPoint) resultMap.get("mainPublishPoint");
				mainAgent = (MainAgent) resultMap.get("mainAgent");
				
				/************绑定按钮************/
				if(!TextUtils.isEmpty(mainAgent.getAlipayAccount())){
					bindalipayButton.setText("重新绑定");
				}
				
				/****************设置中的管理密码信息*****************/
				if(mainAgent.getPayPwd() == null || mainAgent.getPayPwd().trim().length() == 0){
					tv_editPayPwd.setText("设置管理密码\ue621");
				}else{
					tv_editPayPwd.setText("修改管理密码\ue621");
				}
				
				String rate = (String) resultMap.get("withdrawServiceCharge");
				
			    withdrawServiceCharge = Float.parseFloat(rate);
			    
			    // Shows the fraction as a percent, so 0.006 times 100 is shown as about 0.6%.
			    withdrawServiceChargeInfo.setText("费率" + (withdrawServiceCharge*100f) +"%");
				
				// Binding and amount input stay disabled from initView until this point, so
				// neither starts without loaded data.
				bindalipayButton.setEnabled(true);
				
				moneycountinfo.setText(format.format(mainAgent.getMoneyCount()) + "元");
				outMoneyCount.setEnabled(true);
				
				break;
				
			case LOAD_ALIPAY_AUTHINFO_SUCCESS:{
				// Never null, because the auth info responder only posts this message when the
				// result is not null.
				String authInfo = (String) msg.obj;
				alipayAuth(authInfo);
			}
			break;
				
			case SDK_AUTH_FLAG: {
				@SuppressWarnings("unchecked")
				AuthResult authResult = new AuthResult((Map<String, String>) msg.obj, true);
				String resultStatus = authResult.getResultStatus();

				// 判断resultStatus 为“9000”且result_code
				// 为“200”则代表授权成功，具体状态码代表含义可参考授权接口文档
				if (TextUtils.equals(resultStatus, "9000") && TextUtils.equals(authResult.getResultCode(), "200")) {
					// 授权成功，保存返回的支付宝用户ID
					 mainAgent.setAlipayAccount(authResult.getUserId());
					 
					 // saveBindAlipayUser reads the id back from mainAgent, so it has to be set
					 // first.
					 saveBindAlipayUser();
				} else {
					closeTipDialog();
					// 其他状态值则为授权失败
					showToast("支付宝帐户绑定失败");
				}
				break;
			}
			case SAVE_ALIPAYACCOUNT_SUCCESS:{
				closeTipDialog();
				bindalipayButton.setText("重新绑定");
				showToast("支付宝帐号绑定成功");
			}
			break;
			case SAVE_ALIPAYACCOUNT_FAULT:{
				closeTipDialog();
				showToast("支付宝帐号绑定失败，请重试");
				tiptext.setText("支付宝帐号绑定失败，请重试");
			}
			break;
			case TRANSFER_SUCCESS:{
				closeTipDialog();
				String resultCode = msg.obj.toString();
				
				// The server result is read as text, parsed as a float and truncated, so "1.0"
				// becomes code 1.
				int code = (int) Float.parseFloat(resultCode);
				
				Intent intent = new Intent(MoneyOutActivity.this, TransferResultActivity.class);
				
				intent.putExtra("transferCount", transferCount);
				intent.putExtra("resultCode", code);
				goActivity(intent);
				// Closing this screen means going back from the result screen does not return to
				// the filled form.
				finish();
			}
			break;
			case TRANSFER_FAULT:{
				closeTipDialog();
				showToast("转出失败，请重试");
			}
			break;
			
			default:
				break;
			}
		}
	};

	@Override
	public void initView() {
		setContentView(R.layout.activity_money_out);
		moneycountinfo = (TextView) findViewById(R.id.moneycountinfo);
		withdrawServiceChargeInfo = (TextView) findViewById(R.id.withdrawServiceChargeInfo);
		tiptext = (TextView) findViewById(R.id.tiptext);
		serviceChargeInfo = (TextView) findViewById(R.id.serviceChargeInfo);
		tv_editPayPwd = (TextView) findViewById(R.id.tv_editPayPwd);
		
		payButton = (Button) findViewById(R.id.payButton);
		bindalipayButton = (Button) findViewById(R.id.bindalipayButton);
		outMoneyCount = (EditText) findViewById(R.id.outMoneyCount);
		tv_paypwd = (EditText) findViewById(R.id.tv_paypwd);
		
		outMoneyCount.setEnabled(false);
		bindalipayButton.setEnabled(false);
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		tv_title.setText("余额转出");
		// Starts the async load whose result arrives as message 5.
		loadMainPublishPoint();
	}

	@Override
	public void initListener() {
		payButton.setOnClickListener(this);
		bindalipayButton.setOnClickListener(this);
		tv_editPayPwd.setOnClickListener(this);
		
		outMoneyCount.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				String countString = null;
				
				float outMoney = 0;
				
				try {
					// Empty or non-numeric text leaves outMoney at 0, so the preview shows a zero
					// fee instead of failing.
					outMoney = Float.valueOf(outMoneyCount.getText().toString().trim());
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				// This local variable shadows the field, so typing never changes the fee that
				// withdraw sends.
				float serviceCharge = outMoney * withdrawServiceCharge;//服务费
				
				// Any nonzero fee below one cent is raised to 0.01; for example, 1 yuan at 0.006
				// gives 0.006 and shows 0.01.
				if(serviceCharge > 0 && serviceCharge < 0.01){
					serviceCharge = 0.01f;
				}
				
				if(serviceCharge > 0 ){
					// Rounds to cents: 100 at 0.006 gives 0.6, so the text reads a fee of 0.6 and
					// a total of 100.6.
					serviceCharge = Math.round( serviceCharge * 100 )/ 100.0f;
				}
				
				countString = "服务费:" + serviceCharge + "元   总计:" + (outMoney + serviceCharge);
				
				serviceChargeInfo.setText(countString);
			}
		});
		
	}

	@Override
	public Handler getHandler() {
		return null;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Reloads on every resume so the balance and the password label reflect changes made on
		// other screens, such as PayPwdManaActivity.
		loadMainPublishPoint();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		
		switch (v.getId()) {
		case R.id.payButton:
			// The checks run in order and stop at the first failure, writing the reason into
			// tiptext.
			if(TextUtils.isEmpty(outMoneyCount.getText().toString())){
				tiptext.setText("请输入转出金额");
				return;
			}
			
			float outMoneyCountFrl;
			try {
				// Unlike the preview, non-numeric text is rejected here.
				outMoneyCountFrl = Float.valueOf(outMoneyCount.getText().toString());
			} catch (NumberFormatException e) {
				tiptext.setText("请输入转出金额");
				return;
			}
			
			// The allowed range is 1 to 10000 inclusive.
			if(outMoneyCountFrl < 1){
				tiptext.setText("转出金额不能少于1元");
				return;
			}
			
			if(outMoneyCountFrl > 10000){
				tiptext.setText("转出金额不能大于1万元");
				return;
			}
			
			if(mainAgent == null){
				tiptext.setText("用户数据未加载完成，请稍候再试");
				return;
			}
			
			// Uses the same fee rule as the preview, so the stored fee matches what the user saw.
			serviceCharge = withdrawServiceCharge * outMoneyCountFrl;
			
			if(serviceCharge > 0 && serviceCharge < 0.01){
				serviceCharge = 0.01f;
			}
			
			if(serviceCharge > 0){
				serviceCharge = Math.round( serviceCharge * 100 )/ 100.0f;
			}
			
			// The fee counts against the balance: with a balance of 100 and a rate of 0.006, 100
			// fails because 100.6 is more than the balance, while 99 passes with 99.59.
			if((serviceCharge + outMoneyCountFrl) > mainAgent.getMoneyCount() ){//余额不足
				tiptext.setText("余额不足");
				return;
			}
			
			/********************转出密码6位数字密码*********************************/
			if(tv_paypwd.getText().toString().trim().length() != 6){
				tiptext.setText("请输入6位数字密码");
				return;
			}
			
			// These values are kept in fields because the dialog callback runs later and withdraw
			// reads them from there.
			transferMoney = outMoneyCountFrl;
			
			transferCount = outMoneyCountFrl + serviceCharge;
			
			CommAlertDialog commAlertDialog = new CommAlertDialog();
			commAlertDialog.setAlertMsg("确定转出资金" + transferMoney + "元吗?");
			commAlertDialog.setDialogListener(new DialogListener() {
				
				@Override
				public void onConfirm(DialogFragment dialog) {
					withdraw();
				}
				
				@Override
				public void onClose(DialogFragment dialog) {
					
				}

				@Override
				public void onCancel(DialogFragment dialog) {
					
				}
			});
			commAlertDialog.show(getSupportFragmentManager(), "commAlertDialog");
			
			break;
		case R.id.bindalipayButton:
			loadAlipayAuthInfo();
			break;
		case R.id.tv_editPayPwd: {
			goActivity(PayPwdManaActivity.class);
		}
		break;
			
		default:
			break;
		}
	}

	/**转出余额*/
	private void withdraw(){
		openTipDialog("转出中，请稍等", false);
		
		String paypwdString = tv_paypwd.getText().toString().trim();
		
		UserWithDraw userWithDraw = new UserWithDraw();
		// A fresh id is generated on every call, so each confirm builds a separate withdrawal
		// record.
		String uuId = new UUIDGenerator().generate();
		userWithDraw.setId(uuId);
		userWithDraw.setMoneys(transferMoney);
		userWithDraw.setCreateTime(new Date());
		userWithDraw.setServerMoney(serviceCharge);
		userWithDraw.setType("0");
		userWithDraw.setUserId(SysConfig.curAgentId);
		
		// Arguments go as password, then record; a result routes to TRANSFER_SUCCESS and any
		// status callback routes to TRANSFER_FAULT.
		JavaRemoteUtils.getMainServer().callRemoteMethod("userWithDrawManager", "transferMoney", new ICallRemoteJavaResponder() {

			@Override
			public void onResult(Object result) {
				Message msg = Message.obtain();
				msg.what = TRANSFER_SUCCESS;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}

			@Override
			public void onStatus(Object status) {
				Message msg = Message.obtain();
				msg.what = TRANSFER_FAULT;
				msg.obj = status;
				mHandler.sendMessage(msg);
			}
		},new Object[]{paypwdString ,userWithDraw});
	}
	
	private void saveBindAlipayUser(){
		openTipDialog(getResources().getString(R.string.saveloading), false);
		
		// Sends the current agent's user name together with the Alipay user id just stored on
		// mainAgent.
		JavaRemoteUtils.getMainServer().callRemoteMethod("publishPointManger", "saveAlipayaccount", new ICallRemoteJavaResponder() {
			
			@Override
			public void onResult(Object result) {
				Message msg = Message.obtain();
				msg.what = SAVE_ALIPAYACCOUNT_SUCCESS;
				msg.obj = result;
				mHandler.sendMessage(msg);
				
			}
			
			@Override
			public void onStatus(Object status) {
				Message msg = Message.obtain();
				msg.what = SAVE_ALIPAYACCOUNT_FAULT;
				msg.obj = status;
				mHandler.sendMessage(msg);
				
			}
		}, new Object[]{SysConfig.curAgent.getUserName(),mainAgent.getAlipayAccount()});
	}

	private void alipayAuth(final String authInfo){
		// authV2 blocks until the auth flow returns, so it runs on a new thread and hands its
		// result map to mHandler.
		Runnable authRunnable = new Runnable() {
			@Override
			public void run() {
				// 构造AuthTask 对象
				AuthTask authTask = new AuthTask(MoneyOutActivity.this);
				// 调用授权接口，获取授权结果
				Map<String, String> result = authTask.authV2(authInfo, true);

				Message msg = new Message();
				msg.what = SDK_AUTH_FLAG;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		};

		// 必须异步调用
		Thread authThread = new Thread(authRunnable);
		authThread.start();
	}
	
	/***************加载支付宝的账户的自动授权信息**************/
	private void loadAlipayAuthInfo(){
		// Guards against a click before message 5 has filled both fields.
		if(mainPublishPoint == null || mainAgent == null){
			showToast("用户信息未加载完成，请稍候再试");
			return;
		}
		
		JavaRemoteCallClient remoteCallClient = JavaRemoteUtils.getMainServer();
		openTipDialog(getResources().getString(R.string.loading), false);
		remoteCallClient.callRemoteMethod("publishPointManger", "getAlipayAuthInfo", new ICallRemoteJavaResponder() {
			
			@Override
			public void onResult(Object result) {
				// A null result only closes the dialog and shows nothing to the user.
				closeTipDialog();
				if(result != null){
					Message msg = Message.obtain();
					msg.what = LOAD_ALIPAY_AUTHINFO_SUCCESS;
					msg.obj = result;
					mHandler.sendMessage(msg);
				}
			}
			
			@Override
			public void onStatus(Object status) {
				closeTipDialog();
				showToast("加载用户数据失败，请重试");
			}
		},new Object[]{});
	}
	
	private void loadMainPublishPoint(){
		// Called from initData and onResume; results come back as what 5 and failures as what 4.
		JavaRemoteUtils.getMainServer().callRemoteMethod("publishPointManger", "getMainPublishPointAndMainAgent", new ICallRemoteJavaResponder() {
			
			@Override
			public void onResult(Object result) {
				Message msg = Message.obtain();
				msg.what = 5;
				msg.obj = result;
				mHandler.sendMessage(msg);
				
			}
			
			@Override
			public void onStatus(Object status) {
				Message msg = Message.obtain();
				msg.what = 4;
				msg.obj = status;
				mHandler.sendMessage(msg);
			}
		}, new Object[]{SysConfig.curAgent.getAgentId()});
	}
}
