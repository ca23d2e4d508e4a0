/*
 * Shows the current agent's service plan and offers buy, renew and upgrade actions. Loading runs
 * as a chain: loadMainPublishPoint makes a remote call, its result reaches mHandler as message 5,
 * and case 5 stores both publish points and then calls loadServicePlan, whose result comes back as
 * message 7. Case 7 sets servicePlanInfo and curServicePlan and calls showServicePlan, which needs
 * both curServicePlan and mainPublishPoint to be set. Each button opens a purchase screen with a
 * different buyType under one request code, and a RESULT_OK reply replaces the plan and publish
 * point and redraws the screen.
 */
package com.mobile.pro.prokf.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.mobile.pro.prokf.R;
import com.mobile.pro.prokf.SysConfig;
import com.mobile.pro.prokf.base.BaseActivity;
import com.mobile.pro.prokf.utils.JavaRemoteUtils;
import com.garrotix.biz.service.bean.MainPublishPoint;
import com.garrotix.biz.service.bean.PublishPoint;
import com.garrotix.biz.service.bean.ServicePlan;
import com.garrotix.biz.service.bean.ServicePlanInfo;
import com.garrotix.rpc.ICallRemoteJavaResponder;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 *套餐管理
 */

public class ServicePlanManagerActivity extends BaseActivity {
	private TextView servicePlanName;
	private TextView serviceStatus;
	private TextView servicePlanPrice;
	private TextView agentMax;
	private TextView webMobileEnable;
	private TextView startTime;	
	private TextView endTime;
	private Button buybutton;
	private Button gotobuybutton;
	private Button upgradebutton;
	/**
	 * One request code is shared by all three buttons, so onActivityResult handles every purchase
	 * reply the same way.
	 */
	private static final int BUYSERVICEPLAN_REQUEST_CODE = 0;
	
	private MainPublishPoint mainPublishPoint;
	private PublishPoint publishPoint;
	private ServicePlan curServicePlan;		
	private ServicePlanInfo servicePlanInfo;	
	/**
	 * A currency formatter for the default locale; initView caps it at three fraction digits, and
	 * showServicePlan appends "元" after the formatted amount.
	 */
	private NumberFormat format = NumberFormat.getCurrencyInstance();	
	
	/**
	 * Formats year, month and day with Chinese unit characters after each, with month and day
	 * zero-padded to two digits.
	 */
	@SuppressLint("SimpleDateFormat")
	private SimpleDateFormat sdf = new SimpleDateFormat(
			"yyyy年MM月dd日");
	@Override
	public void initView() {
		setContentView(R.layout.activity_service_plan_manager);   

		servicePlanName=(TextView)findViewById(R.id.servicePlanName);
		serviceStatus=(TextView)findViewById(R.id.serviceStatus);
		servicePlanPrice=(TextView)findViewById(R.id.servicePlanPrice);
		agentMax=(TextView)findViewById(R.id.agentMax);
		webMobileEnable=(TextView)findViewById(R.id.webMobileEnable);
		startTime=(TextView)findViewById(R.id.startTime);
		endTime=(TextView)findViewById(R.id.endTime);
		buybutton=(Button)findViewById(R.id.buybutton);
		gotobuybutton=(Button)findViewById(R.id.gotobuybutton);
		upgradebutton=(Button)findViewById(R.id.upgradebutton);
		// All three buttons start hidden, so none can be clicked before the plan data has loaded;
		// showServicePlan decides which of them to show.
		buybutton.setVisibility(View.GONE);
		gotobuybutton.setVisibility(View.GONE);
		upgradebutton.setVisibility(View.GONE);
		
		format.setMaximumFractionDigits(3);
	}
	
	@Override
	public void initData(Bundle savedInstanceState) {
		tv_title.setText("客服套餐管理");
		// Starts the two-step remote load. The title is set first so it shows while the data is on
		// its way.
		loadMainPublishPoint();
	} 
	
	/**
	 * Precondition: curServicePlan and mainPublishPoint are non-null. The only callers are case 7
	 * of mHandler and onActivityResult.
	 */
	private void showServicePlan(){
		// A trial plan (isTry "1", any case) shows only the buy button, whatever its end time.
		if(curServicePlan.getIsTry().equalsIgnoreCase("1")){
			buybutton.setVisibility(View.VISIBLE);
			gotobuybutton.setVisibility(View.GONE);
			upgradebutton.setVisibility(View.GONE);
		}else{
			
			// For a paid plan whose end time has passed, only buy is offered; while the plan is
			// still running, renew and upgrade are offered instead.
			if(mainPublishPoint.getEndTime().getTime()<new Date().getTime()){
				buybutton.setVisibility(View.VISIBLE);
				gotobuybutton.setVisibility(View.GONE);
				upgradebutton.setVisibility(View.GONE);
			}else{
				buybutton.setVisibility(View.GONE);
				gotobuybutton.setVisibility(View.VISIBLE);
				upgradebutton.setVisibility(View.VISIBLE);
			}
			
		}
		servicePlanName.setText(curServicePlan.getServiceName());
		if(mainPublishPoint.getEndTime().getTime()<new Date().getTime()){
			serviceStatus.setText("已过期");
		}else{
			serviceStatus.setText("服务中");
		}
		// The trial suffix is added after the status, so an expired trial reads "已过期(试用期)".
		if(curServicePlan.getIsTry().equalsIgnoreCase("1")){
			serviceStatus.setText(serviceStatus.getText().toString()+"(试用期)");
		}
		
		// The price goes through the currency formatter first, so a price of 12.5 shows the
		// locale's currency form of 12.5 followed by "元".
		servicePlanPrice.setText(format.format(curServicePlan.getPrice())+"元");
		agentMax.setText(String.valueOf(curServicePlan.getAgentMax()));
		// A flag of "1" (any case) shows as available; any other value shows as unavailable.
		webMobileEnable.setText(curServicePlan.getWebMobileEnable().equalsIgnoreCase("1")?"可用":"不可用");
		startTime.setText(sdf.format(mainPublishPoint.getStartTime()));
		endTime.setText(sdf.format(mainPublishPoint.getEndTime()));
	}
	@Override
	public void initListener() {
		// Buy sends the full loaded plan list with buyType "0".
		buybutton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) { 		
				Intent intent = new Intent(ServicePlanManagerActivity.this, ServicePlanListActivity.class); 
				intent.putExtra("servicePlanInfo", servicePlanInfo);
				intent.putExtra("mainPublishPoint", mainPublishPoint); 	
				intent.putExtra("publishPoint", publishPoint); 	
				intent.putExtra("buyType", "0");
				goActivityForResult(intent,BUYSERVICEPLAN_REQUEST_CODE);  
			}});
		
		
		// Renew sends only the current plan with buyType "1".
		gotobuybutton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(ServicePlanManagerActivity.this, GotoBuyServicePlanActivity.class); 
				intent.putExtra("servicePlan", curServicePlan);
				intent.putExtra("mainPublishPoint", mainPublishPoint); 	
				intent.putExtra("publishPoint", publishPoint); 	
				intent.putExtra("buyType", "1");
				goActivityForResult(intent,BUYSERVICEPLAN_REQUEST_CODE);
			}
			
		});
		
		upgradebutton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				// Keeps only the plans priced strictly higher than the current one. With a current
				// price of 100 and a list of 50, 100 and 200, only the plan at 200 remains.
				List<ServicePlan> servicePlanList=new ArrayList<ServicePlan>();
				ServicePlan tmpPlan;
				for(int i=0;i<servicePlanInfo.getServicePlanList().size();i++){
					tmpPlan=servicePlanInfo.getServicePlanList().get(i);
					if(tmpPlan.getPrice()>curServicePlan.getPrice()){
						servicePlanList.add(tmpPlan);
					}
				}
				
				// When there is no higher-priced plan, a toast is shown and no screen opens.
				if(servicePlanList.size()==0){
					showToast("无法再升级套餐，请与我公司客服联系");
				}else{
					// A fresh ServicePlanInfo wraps the current plan and the filtered list, so the
					// list screen sees only upgrades while the loaded servicePlanInfo field stays
					// unchanged.
					ServicePlanInfo servicePlanInfo_tmp=new ServicePlanInfo();
					servicePlanInfo_tmp.setCurServicePlan(curServicePlan);
					servicePlanInfo_tmp.setServicePlanList(servicePlanList);
					
					Intent intent = new Intent(ServicePlanManagerActivity.this, ServicePlanListActivity.class); 
					intent.putExtra("servicePlanInfo", servicePlanInfo_tmp);
					intent.putExtra("mainPublishPoint", mainPublishPoint); 	
					intent.putExtra("publishPoint", publishPoint); 	
					intent.putExtra("buyType", "2");
					goActivityForResult(intent,BUYSERVICEPLAN_REQUEST_CODE);
				}
			}
			
		});
	} 
	
	private void loadMainPublishPoint(){
		// The responder callbacks only post messages, and every field update happens inside
		// mHandler.
		ICallRemoteJavaResponder listener=new ICallRemoteJavaResponder() {

			@Override
			public void onStatus(Object arg0) {	
				 // The status argument is forwarded, but case 4 does not read it.
				 Message message = Message.obtain();
		         message.what = 4;
		         message.obj=arg0;
		         mHandler.sendMessage(message); 
			}

			@Override
			public void onResult(Object arg0) {
			
				Message message = Message.obtain();
				message.what = 5;					
				message.obj = arg0;		
				mHandler.sendMessage(message);      
			}};	
			
		// Keyed by the current agent's publish point id, so SysConfig.curAgent must already be
		// set.
		JavaRemoteUtils.getUserServer().callRemoteMethod("agentService", "getPublishPointAndMain", listener, new Object[]{SysConfig.curAgent.getPublishPointId()});
	}
	private void loadServicePlan(){
		ICallRemoteJavaResponder listener=new ICallRemoteJavaResponder() {

			@Override
			public void onStatus(Object arg0) { 
				Message message = Message.obtain();
		         message.what = 6;
		         mHandler.sendMessage(message); 				
			}

			@Override
			public void onResult(Object arg0) {
			
				Message message = Message.obtain();
				message.what = 7;					
				message.obj = arg0;		
				mHandler.sendMessage(message);      
			}};	
		
		JavaRemoteUtils.getUserServer().callRemoteMethod("sysManage", "getServicePlanInfo", listener, new Object[]{SysConfig.curAgent.getPublishPointId()});
	}
	/**
	 * Message codes: 4 and 6 are load failures, 5 carries the publish point map and 7 carries the
	 * plan info.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			
			Map map;
			switch (msg.what) {
			case 4: 
			showToast("加载客服套餐失败");	
				break;
			case 5: 
				
				// A null result stops the chain without a toast, and the buttons stay hidden.
				if(msg.obj==null){
					return;}
				
				// Expects a Map holding the keys "mainPublishPoint" and "publishPoint".
				map=(Map)msg.obj;
				mainPublishPoint=(MainPublishPoint) map.get("mainPublishPoint");
				publishPoint=(PublishPoint) map.get("publishPoint");
				// The plan is requested only after mainPublishPoint is stored, because
				// showServicePlan reads it.
				loadServicePlan();
				break;
			case 6: 
				showToast("加载客服套餐失败");	
					break;
			case 7: 
				servicePlanInfo=(ServicePlanInfo) msg.obj;
				
				if(servicePlanInfo==null){
					showToast("加载客服套餐失败");	
					return;}
				
				curServicePlan=servicePlanInfo.getCurServicePlan();
				
				showServicePlan();
				break;
			}
		}
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data); 
		// A cancelled reply or one without data leaves the display as it was.
		if (resultCode == RESULT_OK && data != null) {
			if(requestCode==BUYSERVICEPLAN_REQUEST_CODE){
				// The reply must carry both extras. servicePlanInfo and publishPoint are not
				// refreshed here.
				curServicePlan=(ServicePlan)data.getSerializableExtra("servicePlan");	
				mainPublishPoint=(MainPublishPoint)data.getSerializableExtra("mainPublishPoint");
				showServicePlan();
			}
			
		 }
	}
	/**
	 * Returns null; the remote callbacks post to mHandler directly.
	 */
	public Handler getHandler() {
		return null;
	}
}
