/*
 * Community property-manager screen. initView attaches a PropertyFragment bound to the community
 * app site and the current community. initData then loads the current user's property-user
 * records. Handler case 7 shows a "create" text button if there are no records. If there are, it
 * builds a popup for editing, deleting or managing community ads, all acting on the first record.
 * A confirmed delete calls the remote delete, and case 18 removes the returned id from the
 * fragment. Results from the create or edit screen add the returned record to the fragment and
 * reload.
 */
package com.mobile.pro.prokf.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.mobile.pro.prokf.R;
import com.mobile.pro.prokf.SysConfig;
import com.mobile.pro.prokf.base.BaseActivity;
import com.mobile.pro.prokf.customview.PopuWinList;
import com.mobile.pro.prokf.dialog.CommAlertDialog;
import com.mobile.pro.prokf.dialog.DialogListener;
import com.mobile.pro.prokf.fragment.IOnDataListener;
import com.mobile.pro.prokf.fragment.PropertyFragment;
import com.mobile.pro.prokf.utils.AdapterUtils;
import com.mobile.pro.prokf.utils.DrawInfo;
import com.mobile.pro.prokf.utils.JavaRemoteUtils;
import com.garrotix.biz.service.bean.PropertyUser;
import com.garrotix.rpc.ICallRemoteJavaResponder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PropertyUserActivity  extends BaseActivity{
	private static final int REQUESTCODE_PUBLISH = 1001;
	private View ll_title;
	/**
	 * Read once when the activity object is created, so SysConfig must already hold the community
	 * site.
	 */
	private String serverAddress = SysConfig.communityAppSite.getDomainAddress();
	private PropertyFragment myfragment;
	private PopuWinList popuWindown;
	/**
	 * Code 7 carries the record list, 18 the id returned by a delete, and 6 or 19 a failed call.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 7:
				final List<PropertyUser> list=(List<PropertyUser>)msg.obj;
				// A null or empty list offers creation through CreatePropertyActivity under the
				// shared request code.
				if(list==null || list.size()<=0){
					tv_right.setText("我是物管");
					tv_right.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							Intent intent = new Intent(PropertyUserActivity.this,CreatePropertyActivity.class);
							PropertyUserActivity.this.goActivityForResult(intent,REQUESTCODE_PUBLISH);
						}
					});
				}else{
					iv_right.setBackgroundResource(R.drawable.iv_menu_selector);
					iv_right.setVisibility(View.VISIBLE);
					// The popup lists the property_items strings and is 180dp wide in pixels.
					popuWindown =new PopuWinList(PropertyUserActivity.this,iv_right,AdapterUtils.getStringAdapter(PropertyUserActivity.this, getResources().getStringArray(R.array.property_items)),DrawInfo.dip2px(PropertyUserActivity.this, 180));
					popuWindown.setOnItemClickListener(new PopuWinList.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
							popuWindown.dismiss();
							// Only the first returned record is edited or deleted, even when the
							// list holds several.
							final PropertyUser propertyUser=list.get(0);
							if(position==0){//编辑物管信息
								Intent intent = new Intent(PropertyUserActivity.this,CreatePropertyActivity.class);	
								intent.putExtra("propertyUser", propertyUser);
								PropertyUserActivity.this.goActivityForResult(intent, REQUESTCODE_PUBLISH);									
							}else if(position==1){//删除物管
								final CommAlertDialog commAlertDialog=new CommAlertDialog();
								commAlertDialog.setAlertMsg("确信要删除吗？");
								commAlertDialog.setDialogListener(new DialogListener(){
									@Override
									public void onCancel(DialogFragment dialog) {									
									}
									@Override
									public void onConfirm(DialogFragment dialog) {
										// The delete is only sent after the dialog's confirm; its
										// sole argument is the record id.
										JavaRemoteUtils.getFriendRemoteObject(serverAddress).callRemoteMethod(
												"propertyUserManager", "deletePropertyUser",
												new ICallRemoteJavaResponder() {
													@Override
													public void onResult(Object result) {
														// A non-null result is passed on as code 18, and its
														// object is then cast to the String id to remove.
														if(result!=null){
															Message msg = Message.obtain();
															msg.what = 18;
															msg.obj = result;
															mHandler.sendMessage(msg);
														}else{						
															Message msg = Message.obtain();
															msg.what = 19;
															msg.obj = result;
															mHandler.sendMessage(msg);
														}
													}
													@Override
													public void onStatus(Object status) {
														Message msg = Message.obtain();
														msg.what = 19;
														msg.obj = status;
														mHandler.sendMessage(msg);
													}
												}, new Object[] {propertyUser.getId() });	
									}

									@Override
									public void onClose(DialogFragment dialog) {									
									}									
								});
								// The dialog is shown through the fragment's manager, which relies
								// on the fragment having been attached in initView.
								commAlertDialog.show(myfragment.getFragmentManager(),"commAlertDialog");
								
							}else if(position==2){//社区广告
								// The ad screen shares REQUESTCODE_PUBLISH, so an OK result from
								// it that carries data is handled by the same branch in
								// onActivityResult.
								Intent intent = new Intent(PropertyUserActivity.this,CommunityAdActivity.class);
								PropertyUserActivity.this.goActivityForResult(intent, REQUESTCODE_PUBLISH);	
							}
							
						}
					});
					iv_right.setOnClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View view) {
							int[] location = new int[2] ;
							ll_title.getLocationOnScreen(location);
							if(popuWindown!=null && !popuWindown.isShowing()){
								popuWindown.showAsDropDown(ll_title, DrawInfo.sys_width, 0);
							}else{
								popuWindown.dismiss();
							}
						}	
					});
				}
				break;
			case 18:
				String id=(String)msg.obj;
				// Removes the deleted record from the fragment's list by id.
				myfragment.removeItem(id);
				 break;
			case 6:
				showToast(getResources().getString(R.string.neterror));
				break;
			case 19:
				showToast(getResources().getString(R.string.neterror));
				break;
			}
		}
	};
	
	@Override
	public void initView() {
		setContentView(R.layout.activity_property_user);
		ll_title=findViewById(R.id.ll_title);
		// The fragment is attached before any data is loaded; its delete callback puts the header
		// back into the "create" state.
		myfragment = new PropertyFragment();
		myfragment.setServerAddress(serverAddress);
		myfragment.setCommunityId(SysConfig.communityId);
		myfragment.setOnDataListener(new IOnDataListener() {
			@Override
			public void onDataDelete(Object data) {
				iv_right.setVisibility(View.GONE);
				tv_right.setVisibility(View.VISIBLE);
				tv_right.setText("我是物管");
				tv_right.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Intent intent = new Intent(PropertyUserActivity.this,CreatePropertyActivity.class);
						PropertyUserActivity.this.goActivityForResult(intent,REQUESTCODE_PUBLISH);
					}
				});
			}
			@Override
			public void onDataEdit(Object data) {
			}
			@Override
			public void onDataAdd(Object data) {
			}	
		});	
		FragmentManager mFragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = mFragmentManager.beginTransaction();
		transaction.replace(R.id.fragmentContainer, myfragment).commit();
	}
	
	@Override
	public void initData(Bundle savedInstanceState) {
		tv_title.setText("社区物管");
		// Starts the lookup whose reply, as code 7, decides which header controls appear.
		loadData();
	} 
	
	@Override
	public void initListener() {
		
	}

	private void loadData() {
		// Queries the records this user created in the current community, with no status filter.
		Map<String, String> data = new HashMap<String, String>();
		data.put("createrId", SysConfig.curAgent.getUserName());
		data.put("communtyId", SysConfig.communityId);
		JavaRemoteUtils.getFriendRemoteObject(serverAddress).callRemoteMethod(
				"propertyUserManager", "getCommunityPropertyUsers",
				new ICallRemoteJavaResponder() {
					@Override
					public void onResult(Object result) {
						// A null result is sent as code 6, which only shows the network-error
						// toast.
						if(result!=null){
							Message msg = Message.obtain();
							msg.what = 7;
							msg.obj = result;
							mHandler.sendMessage(msg);
						}else{
							Message msg = Message.obtain();
							msg.what = 6;
							msg.obj = result;
							mHandler.sendMessage(msg);
						}
					}
					@Override
					public void onStatus(Object status) {
						Message msg = Message.obtain();
						msg.what = 6;
						msg.obj = status;
						mHandler.sendMessage(msg);
					}
				}, new Object[] {null, data });	
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Hides the create button, shows the returned record at once, then reloads so case 7
		// rebuilds the popup around the current first record.
		if (requestCode == REQUESTCODE_PUBLISH && resultCode == RESULT_OK && data!=null) {
			tv_right.setVisibility(View.GONE);
			PropertyUser propertyUser=(PropertyUser)data.getSerializableExtra("propertyUser");
			myfragment.addProperty(propertyUser);
			loadData();
		}
	}
		
	@Override
	public Handler getHandler() {
		return null;
	}

}
