/*
 * Community mall screen that builds its content from two chained remote lookups. initData asks the
 * business server for the mall item of the current community. Handler case 5 stores that item and
 * then asks the community site for the current user's property-user records. Case 7 sets
 * isPropertyUser and calls initUI. initUI attaches the product list fragment once a mall item
 * exists and then sets the header's right-side controls for one of three states. Remote callbacks
 * only post Messages to mHandler, so all view work runs on the main thread. Publishing screens
 * come back through onActivityResult, either adding a product to the list or supplying a newly
 * created mall item and rebuilding.
 */
package com.mobile.pro.prokf.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.mobile.pro.prokf.R;
import com.mobile.pro.prokf.SysConfig;
import com.mobile.pro.prokf.base.BaseActivity;
import com.mobile.pro.prokf.customview.PopuWinList;
import com.mobile.pro.prokf.fragment.FoodMainListFragment;
import com.mobile.pro.prokf.utils.AdapterUtils;
import com.mobile.pro.prokf.utils.DrawInfo;
import com.mobile.pro.prokf.utils.JavaRemoteUtils;
import com.garrotix.biz.service.bean.CmsItem;
import com.garrotix.rpc.ICallRemoteJavaResponder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PropertyMallProductActivity  extends BaseActivity{

	/**
	 * Result code for publishing a product into the existing mall; onActivityResult adds the
	 * returned item to the list.
	 */
	private static final int REQUESTCODE_PUBLISH = 1001;
	/**
	 * Result code for the "business" catalog publish screen; its returned item becomes the new
	 * relationItem.
	 */
	private static final int REQUESTCODE_PUBLISHBUS = 1002;
	
	private TextView mytitle;
	private String serverAddress = SysConfig.businessWebAddress;
	private FoodMainListFragment myfragment;
	private CmsItem relationItem;
	private PopuWinList popuWindown;
	private View ll_title;
	
	private String catalogName="product";
	/**
	 * Stays false until case 7 has an answer, so setMenusUI hides both header controls if the
	 * lookup fails.
	 */
	private boolean isPropertyUser=false;
	/**
	 * Codes 5 (mall item) and 6 (error) come from loadCmsItem, and codes 7 (property-user list)
	 * and 6 come from loadPropertyUser.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 5:
				 relationItem = (CmsItem)msg.obj;
				 // A null item means the community has no mall, but the property-user lookup still
				 // runs, because a property user is then offered the create-mall button.
				 if(relationItem==null){
					 showToast("您所在社区未开通社区商城");
					 mytitle.setVisibility(View.VISIBLE);
				 }
				 loadPropertyUser();
				break;			
			case 6:
				try{
					showToast(getResources().getString(R.string.neterror));
				}catch(Exception e){	
				}
				break;
			case 4:
				try{
					showToast(getResources().getString(R.string.neterror));
				}catch(Exception e){	
				}
			break;
			case 7:
				 List list=(List)msg.obj;
				 // Any returned record, whatever its fields, counts as being a property user.
				 if(list!=null && list.size()>0 ){
					 isPropertyUser=true;
				 }else{
					 isPropertyUser=false;
				 }
				 initUI();
				break;		
			}
		}
	};
	
	@Override
	public void initView() {
		setContentView(R.layout.activity_property_mall_product);
		mytitle = (TextView) findViewById(R.id.mytitle);
		ll_title=findViewById(R.id.ll_title);
	}

	  private void initUI(){
		  // The null check makes sure the fragment is attached at most once, even though initUI
		  // runs again after a mall is created.
		  if (relationItem!=null && myfragment == null) {
				myfragment = new FoodMainListFragment();
				myfragment.setServerAddress(serverAddress);
				myfragment.setCatalogName(catalogName);//类目名称 所有者导航模块
				myfragment.setIcon(R.drawable.producticon);//icon
				myfragment.setRelationItemId(relationItem.getId());
				if(isPropertyUser){
					// Scrolling is only switched on for property users; other users keep the
					// fragment's default.
					myfragment.setCanScroll(true);//设置是否可以滚动
				}
				myfragment.setSortField("createTime");			
				FragmentManager mFragmentManager = getSupportFragmentManager();
				// commitAllowingStateLoss lets the replace go through even if a late remote reply
				// arrives after the state is saved, where a plain commit would throw.
				if(!mFragmentManager.isDestroyed()){
					FragmentTransaction transaction = mFragmentManager.beginTransaction();
					transaction.replace(R.id.fragmentContainer, myfragment).commitAllowingStateLoss();
				}
			}
		  // Runs even when no fragment was attached, so the header is always updated for the
		  // current state.
		  setMenusUI();
	  }
	  
	  
	  private void setMenusUI(){
		  // Three states: a property user with no mall gets the text button, a property user with
		  // a mall gets the menu icon with the popup, and anyone else gets neither.
		  if(isPropertyUser){
			  if(relationItem==null){
				  tv_right.setText("创建商城");
				  tv_right.setVisibility(View.VISIBLE);
				  iv_right.setVisibility(View.GONE);
			  }else{
				  mytitle.setVisibility(View.GONE);
				  tv_right.setVisibility(View.GONE);
				  iv_right.setVisibility(View.VISIBLE);
				  iv_right.setBackgroundResource(R.drawable.iv_menu_selector);
				  // The popup lists the property_mail_items strings and is 150dp wide, converted
				  // to pixels for this screen.
				  popuWindown =new PopuWinList(PropertyMallProductActivity.this,iv_right,AdapterUtils.getStringAdapter(PropertyMallProductActivity.this, getResources().getStringArray(R.array.property_mail_items)),DrawInfo.dip2px(PropertyMallProductActivity.this, 150));
				  popuWindown.setOnItemClickListener(new PopuWinList.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
							popuWindown.dismiss();
							// Item 0 publishes to the "business" catalog under the mall's id and
							// comes back with REQUESTCODE_PUBLISHBUS; item 1 publishes a product
							// with relationItemId and comes back with REQUESTCODE_PUBLISH.
							if(position==0){
								 Intent intent = new Intent(PropertyMallProductActivity.this,PublishFoodActivity.class);
								 intent.putExtra("serverAddress", serverAddress);
								 intent.putExtra("catalogName","business");
								 intent.putExtra("cmsItemId", relationItem.getId());
								 PropertyMallProductActivity.this.startActivityForResult(intent,REQUESTCODE_PUBLISHBUS);
							}else if(position==1){
								Intent intent = new Intent(PropertyMallProductActivity.this,PublishFoodActivity.class);
								intent.putExtra("serverAddress", serverAddress);
								intent.putExtra("catalogName",catalogName);//模块如：公告
								intent.putExtra("relationItemId", relationItem.getId());
								PropertyMallProductActivity.this.goActivityForResult(intent, REQUESTCODE_PUBLISH);
							}	
						}
					});
				  iv_right.setOnClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View view) {
							int[] location = new int[2] ;
							ll_title.getLocationOnScreen(location);
							// Toggles the popup: a click while it is showing dismisses it.
							if(popuWindown!=null && !popuWindown.isShowing()){
								popuWindown.showAsDropDown(ll_title, DrawInfo.sys_width, 0);
							}else{
								popuWindown.dismiss();
							}
						}	
					});
			  }
		  }else{			
			  tv_right.setVisibility(View.GONE);
			  iv_right.setVisibility(View.GONE);
		  }
	  }
	  
	@Override
	public void initData(Bundle savedInstanceState) {
		tv_title.setText("社区商城");
		// Starts the chain loadCmsItem, then case 5, then loadPropertyUser, then case 7, then
		// initUI.
		loadCmsItem();
	}

	@Override
	public void initListener() {
		// tv_right is only made visible in the no-mall state, so this launches mall creation,
		// marked with isPropertyMall "1".
		tv_right.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(PropertyMallProductActivity.this,PublishFoodActivity.class);
				intent.putExtra("serverAddress", serverAddress);
				intent.putExtra("catalogName","business");
				intent.putExtra("isPropertyMall","1");
				PropertyMallProductActivity.this.startActivityForResult(intent,REQUESTCODE_PUBLISHBUS);
			}
		});
		
	}


	/**
	 * 加载社区商城信息
	 */
	private void loadCmsItem() {
		// Asks for the mall item with the current community id as the only argument; a remote
		// failure arrives as code 6.
		JavaRemoteUtils.getFriendRemoteObject(serverAddress).callRemoteMethod(
				"cmsManager", "getPropertyMallCmsItem",
				new ICallRemoteJavaResponder() {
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
						msg.what = 6;
						msg.obj = status;
						mHandler.sendMessage(msg);
					}
				}, new Object[] {SysConfig.communityId});

	}
	
	
	
	/**
	 * 加载是否社区物管
	 */
	private void  loadPropertyUser() {
		// Filters the query by creator, community and a checkStatus of "2".
		Map<String, String> data = new HashMap<String, String>();
		data.put("createrId", SysConfig.curAgent.getUserName());
		data.put("checkStatus", "2");
		data.put("communtyId", SysConfig.communityId);
		String propertyCommunityAddress=SysConfig.communityAppSite.getDomainAddress();
		// This lookup goes to the community app site, not to the business server used for the mall
		// item.
		JavaRemoteUtils.getFriendRemoteObject(propertyCommunityAddress).callRemoteMethod(
				"propertyUserManager", "getCommunityPropertyUsers",
				new ICallRemoteJavaResponder() {
					@Override
					public void onResult(Object result) {
						// A null result is treated like a network error, so initUI is not called
						// and the header keeps its initial state.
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
		// Only the popup's item 1 uses this code, and the popup exists only after initUI attached
		// the fragment, so myfragment is set here.
		if (requestCode == REQUESTCODE_PUBLISH && resultCode == RESULT_OK && data!=null) {
			CmsItem cmsItem=(CmsItem)data.getSerializableExtra("cmsItem");	
			List<CmsItem> cmsItems=new ArrayList<CmsItem>();
			cmsItems.add(cmsItem);
			myfragment.addCmsItems(cmsItems);
		}else if (requestCode == REQUESTCODE_PUBLISHBUS && resultCode == RESULT_OK && data!=null) {
			// With the new mall item, initUI attaches the fragment if there is none yet, and
			// setMenusUI switches a property user's header from the create button to the menu.
			relationItem = (CmsItem)data.getSerializableExtra("cmsItem");	
			initUI();
		}
	}
		@Override
	public Handler getHandler() {
		return null;
	}
}
