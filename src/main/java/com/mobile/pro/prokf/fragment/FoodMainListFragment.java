/*
 * Shows a pull-to-refresh list of CMS items that are loaded page by page from a remote
 * "cmsManager" service, with an optional ad row and a swipe menu for edit, delete and extra
 * actions. loadFoodList builds a filter map from the fragment's fields and calls getCmsItemPaging.
 * The callbacks post message codes to mHandler, and mHandler changes mItems, the adapter and the
 * empty-data tip. Set showModel, canScroll, icon and the menu flags before initView, because the
 * adapter, the swipe menu and the click targets are chosen from them there. mItems is shared by
 * the handler, the adapter, both listeners and the public add and search methods.
 */
package com.mobile.pro.prokf.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.mobile.pro.prokf.R;
import com.mobile.pro.prokf.SysConfig;
import com.mobile.pro.prokf.activity.AdPublishActivity;
import com.mobile.pro.prokf.activity.BusnessPublishActivity;
import com.mobile.pro.prokf.activity.PublishFoodActivity;
import com.mobile.pro.prokf.activity.ShowCmsItemActivity;
import com.mobile.pro.prokf.adpter.CmsExAlbumAdapter;
import com.mobile.pro.prokf.adpter.CmsVolunteerAdapter;
import com.mobile.pro.prokf.adpter.FoodAdapter;
import com.mobile.pro.prokf.adpter.ForumAdapter;
import com.mobile.pro.prokf.base.BaseActivity;
import com.mobile.pro.prokf.base.BaseFragment;
import com.mobile.pro.prokf.dialog.CommAlertDialog;
import com.mobile.pro.prokf.dialog.DialogListener;
import com.mobile.pro.prokf.utils.DrawInfo;
import com.mobile.pro.prokf.utils.JavaRemoteUtils;
import com.garrotix.biz.service.bean.CmsItem;
import com.garrotix.biz.service.bean.CmsItemEx;
import com.garrotix.db.jdbc.Paging;
import com.garrotix.rpc.ICallRemoteJavaResponder;

import edu.swu.pulltorefreshswipemenulistview.library.PullToRefreshSwipeMenuListView;
import edu.swu.pulltorefreshswipemenulistview.library.pulltorefresh.interfaces.IXListViewListener;
import edu.swu.pulltorefreshswipemenulistview.library.swipemenu.bean.SwipeMenu;
import edu.swu.pulltorefreshswipemenulistview.library.swipemenu.bean.SwipeMenuItem;
import edu.swu.pulltorefreshswipemenulistview.library.swipemenu.interfaces.OnMenuItemClickListener;
import edu.swu.pulltorefreshswipemenulistview.library.swipemenu.interfaces.SwipeMenuCreator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class FoodMainListFragment extends BaseFragment{

	/**
	 * Shared by the edit and ad-publish launches, so onActivityResult treats both replies the same
	 * way.
	 */
	private static final int REQUESTCODE_PUBLISH = 1001;

	private PullToRefreshSwipeMenuListView foodList;
	/**
	 * One of four adapters chosen by showModel in initView; each one is built on the same mItems
	 * list.
	 */
	private CmsBaseAdapter adapter;
	/**
	 * Backing list of the adapter; any change to it must be followed by notifyDataSetChanged. Its
	 * size is the next load-more offset.
	 */
	private List<CmsItemEx> mItems = new ArrayList<CmsItemEx>();
	/**
	 * Page size sent to the server; a reply with fewer records is treated as the last page.
	 */
	private int limit = 10;
	private TextView nodatatip;
	/**
	 * Also chooses the refresh anchor: praiseCount sends the top row's praise count, and any other
	 * value sends its createTime as startTime.
	 */
	private String sortField = "praiseCount";
	private String serverAddress;
	private String catalogName;
	private Class editActivity;
	private String keyword;
	private List<String> typeKeyWords;
	private String communtyId;
	/**
	 * When false, no first page is fetched, so rows only come from addCmsItems, searches or a
	 * refresh.
	 */
	private boolean initData = true;
	private String createId;
	private String isPublish;
	private String[] typeId;
	private String relationItemId;
	/**
	 * Set once the ad slot has been used or the ad is known to be missing; both searches reset it.
	 */
	private boolean hasAddAd = false;
	private CmsItem adCmsItem;
	private boolean canScroll = false;
	private boolean showProductManaMenu = false;
	private boolean showPublishManaMenu =false;
	private boolean limitTime = false;
	private boolean loadAd=false;
	private int icon = R.drawable.chatrobot;
	private int showModel = 0; //0~文章 1~相册 2~志愿行动 3论坛
	private Class showActivity;
	/**
	 * The location filter is sent only when latitude, longitude and radius are all positive.
	 */
	private double latitude = 0;
	private double longitude = 0;
	private double radius = 0;

	/**
	 * Codes posted by the remote callbacks: 18 and 19 are delete success and failure, 7 and 6 are
	 * load-more success and failure, 22 and 21 are refresh success and failure.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg)
		{
			switch(msg.what)
			{
			case 18:
				
				// A successful delete reply is read as the deleted item's id, and the first row
				// matching it case-insensitively is removed.
				String id = (String)msg.obj;
				for(CmsItemEx item : mItems)
			   {
				  if(item.getId().equalsIgnoreCase(id))
				  {
					  mItems.remove(item);
					  
					  adapter.notifyDataSetChanged();
					  
					  if(onDataListener != null)
						  onDataListener.onDataDelete(item);
					  
					  // The loop must end right after remove; going on with the for-each over the
					  // changed ArrayList would throw ConcurrentModificationException.
					  break;
				  }
			    }
				break;
			case 19:
				
				// getActivity() returns null once the fragment is detached, and the catch stops
				// the toast from crashing in that case.
				try {
					((BaseActivity)getActivity()).showToast(getResources().getString(R.string.neterror));
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 6:
				
				// Ends the load-more footer before the error toast so the list does not stay in
				// the loading state.
				foodList.stopLoadMore();
				try {
					((BaseActivity)getActivity()).showToast(getResources().getString(R.string.neterror));
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 7:

				Paging paging = (Paging)msg.obj;
				List<CmsItem> items = paging.getRecords();
				// Example: with limit 10, a reply of 7 records sets lastPage, and a reply of 10
				// keeps load-more on.
				boolean lastPage = items == null || items.size() < limit;
				if(items != null && items.size() >0)
		        {  	
			        	 // The ad is inserted at most once per list (a search starts a new one), at a
			        	 // random index in [1, size] of the first non-empty page that arrives after
			        	 // loadAd is set, so the top row stays a server row for refresh.
			        	 if(loadAd && !hasAddAd){
			        		 
			        		 hasAddAd = true;
		               	     
			        		 Random rd = new Random();
			        		 // Example: with 5 records, nextInt(5) gives 0 to 4, so the ad lands
			        		 // at index 1 to 5, and index 5 appends it at the end.
			        		 int i = rd.nextInt(items.size()) + 1;
			        		 items.add(i,adCmsItem);
			        	 }
			        	 
			        	 for(CmsItem item : items){	
			        		 
			        		  // A null entry is skipped; this covers an ad slot that was used
			        		  // before adCmsItem arrived.
			        		  if(item == null)
			        			  continue;
			        		  
			        		  // Each record is wrapped with this list's serverAddress and appended
			        		  // in server order.
			        		  CmsItemEx itx = new CmsItemEx(serverAddress,item);
							  mItems.add(itx);
			        	 }
			        	 
		                 adapter.notifyDataSetChanged();
		        }
				
				// The tip is shown only when no rows exist at all, not when a single page came
				// back empty.
				if(mItems.size() == 0)
				{
				    nodatatip.setText("无搜索数据");
			        nodatatip.setVisibility(View.VISIBLE);
				}
				else
				{
					nodatatip.setVisibility(View.GONE);
				}	
				
				// A page shorter than limit is taken as the last one, so pull-to-load is turned
				// off. The size is taken before the ad is inserted.
				if(lastPage)
		        	 foodList.setPullLoadEnable(false);
		         else
		        	 foodList.setPullLoadEnable(true);
		         
				foodList.stopLoadMore();
				
				break;
				
			case 22:
				
				// Refresh results are placed above the current top row in reverse of the ascending
				// order the server returned them, with no check for ids already in the list. A
				// refresh of an empty list already comes newest first and keeps its order.
				Paging pg = (Paging)msg.obj;
				List<CmsItem> itl = pg.getRecords();
				if(itl != null && itl.size() >0)
		        {  	
					List<CmsItemEx> itux = new ArrayList<CmsItemEx>();
					for(CmsItem item: itl) {
						
						 // Example: with rows [X] and a reply A, B, C, itux becomes C, B, A and
						 // the list becomes C, B, A, X.
						 itux.add(mItems.size() > 0 ? 0 : itux.size(), new CmsItemEx(serverAddress,item));
					}
					
					mItems.addAll(0,itux);
					
			        adapter.notifyDataSetChanged();
			    }
				
				if(mItems.size() == 0)
				{
					 nodatatip.setText("无搜索数据");
				     nodatatip.setVisibility(View.VISIBLE);
				}
				else
				{
					 nodatatip.setVisibility(View.GONE);
				}
				
				foodList.stopRefresh();
				
				break;
			case 21:
				
				// Ends the refresh header before the error toast.
				foodList.stopRefresh();
				
				try {
					((BaseActivity)getActivity()).showToast(getResources().getString(R.string.neterror));
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				 break;
			}
		}
	};
	
	public boolean isLimitTime() {
		return limitTime;
	}

	public void setLimitTime(boolean limitTime) {
		this.limitTime = limitTime;
	}
	
	public boolean isLoadAd() {
		return loadAd;
	}

	/**
	 * Must be true before initData runs, or the ad is never requested or inserted.
	 */
	public void setLoadAd(boolean loadAd) {
		this.loadAd = loadAd;
	}

	public boolean isShowPublishManaMenu() {
		return showPublishManaMenu;
	}

	public void setShowPublishManaMenu(boolean showPublishManaMenu) {
		this.showPublishManaMenu = showPublishManaMenu;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getRadius() {
		return radius;
	}

	public void setRadius(double radius) {
		this.radius = radius;
	}

	/**
	 * Target for clicks on rows that are not ads; null falls back to ShowCmsItemActivity.
	 */
	public void setShowActivity(Class showActivity) {
		this.showActivity = showActivity;
	}

	/**
	 * Read only in initView, so a change after the view exists keeps the old adapter.
	 */
	public void setShowModel(int showModel) {
		this.showModel = showModel;
	}

	/**
	 * Notified only of rows removed by a swipe-menu delete.
	 */
	private IOnDataListener onDataListener;
	
	public void setOnDataListener(IOnDataListener onDataListener) {
		this.onDataListener = onDataListener;
	}

	public int getIcon() {
		return icon;
	}

	public void setIcon(int icon) {
		this.icon = icon;
	}

	public String[] getTypeId() {
		return typeId;
	}

	/**
	 * The ids are joined with ';' into a single typeId filter.
	 */
	public void setTypeId(String[] typeId) {
		this.typeId = typeId;
	}

	public String getRelationItemId() {
		return relationItemId;
	}

	public void setRelationItemId(String relationItemId) {
		this.relationItemId = relationItemId;
	}

	public boolean isShowProductManaMenu() {
		return showProductManaMenu;
	}

	public void setShowProductManaMenu(boolean showProductManaMenu) {
		this.showProductManaMenu = showProductManaMenu;
	}

	public String getIsPublish() {
		return isPublish;
	}

	public void setIsPublish(String isPublish) {
		this.isPublish = isPublish;
	}

	public String getCreateId() {
		return createId;
	}

	public void setCreateId(String createId) {
		this.createId = createId;
	}

	public String getServerAddress() {
		return serverAddress;
	}

	public boolean isInitData() {
		return initData;
	}

	public void setInitData(boolean initData) {
		this.initData = initData;
	}

	public void setServerAddress(String serverAddress) {
		this.serverAddress = serverAddress;
	}

	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}


	public List<String> getTypeKeyWords() {
		return typeKeyWords;
	}

	public boolean isCanScroll() {
		return canScroll;
	}

	public void setCanScroll(boolean canScroll) {
		this.canScroll = canScroll;
	}

	public void setTypeKeyWords(List<String> typeKeyWords) {
		this.typeKeyWords = typeKeyWords;
	}

	public String getCatalogName() {
		return catalogName;
	}

	public Class getEditActivity() {
		return editActivity;
	}

	/**
	 * Null makes the edit menu open PublishFoodActivity.
	 */
	public void setEditActivity(Class editActivity) {
		this.editActivity = editActivity;
	}

	public void setCatalogName(String catalogName) {
		this.catalogName = catalogName;
	}

	public String getSortField() {
		return sortField;
	}

	public void setSortField(String sortField) {
		this.sortField = sortField;
	}
	

	public String getCommuntyId() {
		return communtyId;
	}

	public void setCommuntyId(String communtyId) {
		this.communtyId = communtyId;
	}

	
	/**
	 * Lets other code post the same message codes to drive this list.
	 */
	public Handler getHandler() {
		return mHandler;
	}

	/**
	 * For each item, the first row with the same id is removed, then the item is inserted at the
	 * top, so the last input item ends up first. Example: rows [A, B] plus input [B, C] gives [B,
	 * A], then [C, B, A]. The tip is hidden even when the input is empty.
	 */
	public void addCmsItems(List<CmsItem> items)
	{
		for(CmsItem itr : items)
		{
			for (CmsItemEx itx : mItems)
			{
				if(itr.getId().equalsIgnoreCase(itx.getId()))
				{
					mItems.remove(itx);
					// Leaving the loop right after remove prevents a
					// ConcurrentModificationException.
					break;
				}
			}
			
			CmsItemEx itx = new CmsItemEx(serverAddress,itr);
			mItems.add(0,itx);
		}
		
		adapter.notifyDataSetChanged();
		
		nodatatip.setVisibility(View.GONE);
	}
	
	public void searchKeyword(String keyword)
	{
		this.keyword = keyword;
		// Keyword and type-keyword searches exclude each other; each one clears the other filter.
		this.typeKeyWords = null;
		mItems.clear();
		// Lets the ad be inserted again into the first page of the new result.
		hasAddAd = false;
		adapter.notifyDataSetChanged();
		
		nodatatip.setText("正在努力搜索...");
		nodatatip.setVisibility(View.VISIBLE);
		// The list was just emptied, so this load starts at offset 0.
		loadFoodList(0);
	}
	
	/**
	 * Like searchKeyword, this empties the list before loading, so the load-more request starts
	 * from offset 0.
	 */
	public void searchTypeKeyword(List<String> typeKeyWords)
	{
		this.keyword = null;
		// The keyword is cleared so that only the type keywords filter this load.
		this.typeKeyWords = typeKeyWords;
		mItems.clear();
		hasAddAd = false;
		adapter.notifyDataSetChanged();
		
		nodatatip.setText("正在努力搜索...");
		nodatatip.setVisibility(View.VISIBLE);
		loadFoodList(0);
	}
	
	@Override
	protected int setView() {
		return R.layout.food_main_list_fragment;
	}

	@Override
	protected void initView(View rootView) {

		foodList = (PullToRefreshSwipeMenuListView)rootView.findViewById(R.id.foodList);
		foodList.setPullLoadEnable(true);
		foodList.setPullRefreshEnable(true);
		nodatatip = (TextView)rootView.findViewById(R.id.nodatatip);
        
		// Only values 0 to 3 create an adapter; the album adapter is the only one built without
		// serverAddress.
		if(showModel == 0)
			adapter = new FoodAdapter(getActivity(), mItems, serverAddress, icon);
		else if(showModel == 2)
			adapter = new CmsVolunteerAdapter(getActivity(), mItems, serverAddress, icon, catalogName, this);
		else if(showModel == 1)
			adapter = new CmsExAlbumAdapter(getActivity(), mItems, icon, catalogName);
		else if(showModel == 3)
			adapter = new ForumAdapter(getActivity(), mItems, serverAddress, icon);
		
		// canScroll goes to the adapter and also decides whether the swipe menu is installed
		// below.
		adapter.setCanScroll(canScroll);
        foodList.setAdapter(adapter);
        
        if(canScroll)
        {
        	// The order of the menu items fixes the indices the click listener switches on: 0 is
        	// edit, 1 is delete, and 2 is whichever extra item was added first.
        	SwipeMenuCreator creator = new SwipeMenuCreator() {

    			@Override
    			public void create(SwipeMenu menu) {

    				SwipeMenuItem yellowItem = new SwipeMenuItem(
    						getContext());
    				yellowItem.setBackground(new ColorDrawable(ContextCompat.getColor(getContext(), R.color.orange)));
    				yellowItem.setWidth(DrawInfo.dip2px(getContext(), 90));
    				yellowItem.setTitle("编辑");
    				yellowItem.setTitleSize(16);
    				yellowItem.setTitleColor(Color.WHITE);
    				menu.addMenuItem(yellowItem);

    				SwipeMenuItem redItem = new SwipeMenuItem(
    						getContext());
    				redItem.setBackground(new ColorDrawable(Color.rgb(249,
    						63, 37)));
    				redItem.setWidth(DrawInfo.dip2px(getContext(), 90));
    				redItem.setTitle("删除");
    				redItem.setTitleSize(16);
    				redItem.setTitleColor(Color.WHITE);
    				menu.addMenuItem(redItem);
    				
    				if(showProductManaMenu)
    				{
    					SwipeMenuItem grayItem = new SwipeMenuItem(
        						getContext());
        				grayItem.setBackground(new ColorDrawable(Color.rgb(201,
        						201, 206)));
        				grayItem.setWidth(DrawInfo.dip2px(getContext(), 90));
        				grayItem.setTitle("续费");
        				grayItem.setTitleSize(16);
        				grayItem.setTitleColor(Color.WHITE);
        				menu.addMenuItem(grayItem);
    				}
    				
    				if(showPublishManaMenu)
    				{
    					
    					SwipeMenuItem grayItem = new SwipeMenuItem(
        						getContext());
        				grayItem.setBackground(new ColorDrawable(Color.rgb(201,
        						201, 206)));
        				grayItem.setWidth(DrawInfo.dip2px(getContext(), 90));
        				grayItem.setTitle("广告发布");
        				grayItem.setTitleSize(16);
        				grayItem.setTitleColor(Color.WHITE);
        				menu.addMenuItem(grayItem);
    				}
    			}
    		};
    		
    		foodList.setMenuCreator(creator);
    		
       
    		foodList.setOnMenuItemClickListener(new OnMenuItemClickListener()
    		{

    			@Override
    			public void onMenuItemClick(int position, SwipeMenu menu,
    					int index) {
    				
    				// The menu position is used as an index into mItems directly.
    				CmsItem item = mItems.get(position);
    				switch (index) {
    				case 0:
    					
    					Intent intent;
    					// A null editActivity falls back to PublishFoodActivity, and the item is
    					// passed by id.
    					if(editActivity == null)
    						intent = new Intent(getContext(),PublishFoodActivity.class);
    					else 
    						intent = new Intent(getContext(),editActivity);
    					
    					intent.putExtra("serverAddress",serverAddress);
    					intent.putExtra("catalogName",catalogName);
    					intent.putExtra("cmsItemId", item.getId());
    					// The edited item comes back through onActivityResult under
    					// REQUESTCODE_PUBLISH.
    					startActivityForResult(intent, REQUESTCODE_PUBLISH);
    					break;
    				case 1:
    					
    					CommAlertDialog alertdialog= new CommAlertDialog();
    					alertdialog.setAlertMsg("确信要删除吗？");
    					alertdialog.setDialogListener(new DialogListener(){

    						@Override
    						public void onConfirm(DialogFragment dialog) {
    							
    							// The delete runs only on confirm; a non-null reply posts 18 with
    							// the reply as the id, and a null reply or a status posts 19.
    							JavaRemoteUtils.getFriendRemoteObject(serverAddress).callRemoteMethod("cmsManager", "deleteCmsItem", new ICallRemoteJavaResponder(){

    								@Override
    								public void onResult(Object result) {
    									
    									if(result != null)
    									{
    										Message msg = Message.obtain();
    										msg.what = 18;
    										msg.obj = result;
    										mHandler.sendMessage(msg);
    									}
    									else
    									{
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
    								
    							}, new Object[]{catalogName, item.getId()});
    						}

    						@Override
    						public void onCancel(DialogFragment dialog) {
    							
    						}

    						@Override
    						public void onClose(DialogFragment dialog) {
    							
    						}});
    					
    					alertdialog.show(getFragmentManager(), "commAlertDialog");
    					
    					break;
    				case 2:
    					
    					// Index 2 can hold either extra item, depending on the flags, so its title
    					// decides which one was tapped.
    					if(menu.getMenuItem(index).getTitle().equalsIgnoreCase("续费")){	
    						
    						Intent bintent = new Intent(getContext(),BusnessPublishActivity.class);
        					bintent.putExtra("serverAddress",serverAddress);
        					bintent.putExtra("cmsItemId", item.getId());
        					((BaseActivity) getActivity()).goActivity(bintent);
    					}
    					else if(menu.getMenuItem(index).getTitle().equalsIgnoreCase("广告发布")){
    						Intent bintent = new Intent(getContext(),AdPublishActivity.class);
        					bintent.putExtra("serverAddress",serverAddress);
        					bintent.putExtra("cmsItemId", item.getId());
        					// Unlike the renewal branch, this one starts for a result, so the
        					// returned item can move the row to the top.
        					startActivityForResult(bintent, REQUESTCODE_PUBLISH);
    					}
    					break;
    				}
    			}
    		}); 
    		
        }
        
	}

	@Override
	protected void initListener() {

		// A refresh loads in style 1, above the top row; load-more loads in style 0, after the
		// current rows.
		foodList.setXListViewListener(new IXListViewListener() {
            @Override
            public void onRefresh() {
            	
            	loadFoodList(1);
            	
            }

            @Override
            public void onLoadMore() {
                
            	loadFoodList(0);
            	
            }
        });
		
		foodList.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// position includes the list header
				CmsItem item = mItems.get(position-1);
				
				BaseActivity act = (BaseActivity)getActivity();
				
				Intent intent;
				// Ad rows open ShowCmsItemActivity against the current app site's domain, not this
				// list's serverAddress.
				if(item.getCatalogName().equalsIgnoreCase("communityAd"))
				{
					intent = new Intent(act,ShowCmsItemActivity.class);
					intent.putExtra("serverAddress", SysConfig.curAppSite.getDomainAddress());
				}
				else
				{
					if(showActivity == null)
						intent = new Intent(act,ShowCmsItemActivity.class);
					else
						intent = new Intent(act,showActivity);
					
					intent.putExtra("serverAddress", serverAddress);
				}				
				// The item's own catalog name is passed, which can differ from this list's
				// catalogName for an ad row.
				intent.putExtra("cmsItemId", item.getId());
				intent.putExtra("catalogName", item.getCatalogName());
				act.goActivity(intent);
				
			}});
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		
		// The page and ad requests are sent together, so the ad is inserted only if it arrives
		// before the first non-empty page.
		if(initData){
			loadFoodList(0);
		    
		    if(loadAd)
		    {
		    	   loadAdCmsItem();
		    }
		}
		else
		{
			// With no initial load, load-more stays off until a later load reports a full page.
			foodList.setPullLoadEnable(false);
		}
	}

	/**
	 * style 0 asks for the next page after the current rows, and style 1 asks for items beyond the
	 * top row. Fields that are null are still put into the map with a null value.
	 */
	private void loadFoodList(int style)
	{
		Map<String,Object> orderBy = new HashMap<String,Object>();
		orderBy.put("sortField", sortField);
		
		orderBy.put("createrId", createId);
		
		orderBy.put("communtyId", communtyId);
		
		orderBy.put("isPublish",isPublish);
		
		orderBy.put("keyword", keyword);
		
		if(limitTime)
			orderBy.put("limitTime", "1");
		
		// Latitude is sent as x and longitude as y; a zero or negative coordinate drops the
		// location filter entirely.
		if(latitude > 0 && longitude > 0 && radius > 0)
		{
			orderBy.put("x", String.valueOf(latitude));
			orderBy.put("y", String.valueOf(longitude));
			orderBy.put("radius", String.valueOf(radius));
		}
		
		orderBy.put("relationItemId", relationItemId);
		
		if(typeId != null && typeId.length > 0)
		{
			 // Example: {"a", "b", "c"} becomes "a;b;c".
			 String id = "";
		     for(int i = 0;i < typeId.length;i++)
		     {
		    	 if(i == typeId.length - 1)
		    		 id = id + typeId[i];
		    	 else
		    		 id = id + typeId[i] + ";";
		     }
		     
		     orderBy.put("typeId", id);
		}
		
		if(typeKeyWords != null)
		{
			// Keywords are joined with commas; an empty list still sends an empty typeKeywords
			// value.
			String keyStr = "";
			for(int i = 0; i < typeKeyWords.size(); i++)
			{
				if(i == typeKeyWords.size() -  1)
					keyStr = keyStr + typeKeyWords.get(i);
				else
					keyStr = keyStr + typeKeyWords.get(i) + ",";
			}
			
			orderBy.put("typeKeywords", keyStr);
		}
		
		// SysConfig.curAgent must be set before any load, or this line throws.
		orderBy.put("curAgentNo", SysConfig.curAgent.getAgentId());
		orderBy.put("sortType", "desc");
		
		int pos = 0;
		
		if(style == 1)
		{  
			// A refresh of an empty list sends no anchor and keeps the desc order at offset 0, so
			// it fetches the first page.
			if(mItems.size() >0)
			{
				if(sortField.equalsIgnoreCase("praiseCount"))
				{
					// The top row's praise count or createTime is sent as the anchor, with
					// ascending order.
					orderBy.put("praiseCount", mItems.get(0).getPraiseCount());
					orderBy.put("sortType", "asc");
				}
				else
				{
					orderBy.put("startTime", mItems.get(0).getCreateTime());
					orderBy.put("sortType", "asc");
				}
			}
		}
		else
		{
			// the inserted ad item is not part of the server's paging
			int count = mItems.size();
			if(hasAddAd && adCmsItem != null)
				count = count -1;
			
			// Example: 11 rows that include an inserted ad give offset 10.
			pos = count;
		}
		
		final int start = pos;
		// Results are handed to mHandler instead of being applied here, so the list and view
		// changes run on the handler's thread.
		JavaRemoteUtils.getFriendRemoteObject(serverAddress).callRemoteMethod("cmsManager","getCmsItemPaging", new ICallRemoteJavaResponder(){

			@Override
			public void onResult(Object result) {
				
				if(result != null)
				{
					Message msg = Message.obtain();
					if(style == 0)
						msg.what = 7;
					else
						msg.what = 22;
					msg.obj = result;
					mHandler.sendMessage(msg);
				}
				else
				{
					Message msg = Message.obtain();
					if(style == 0)
				    	msg.what = 6;
				    else
					    msg.what = 21;
					msg.obj = result;
					mHandler.sendMessage(msg);
				}
			}

			@Override
			public void onStatus(Object status) {
				
				Message msg = Message.obtain();
				if(style == 0)
			    	msg.what = 6;
			    else
				    msg.what = 21;
				msg.obj = status;
				mHandler.sendMessage(msg);
				
			}
			
		}, new Object[]{catalogName,start,limit,orderBy});
		
	}

    private void loadAdCmsItem()
    {
    	// The ad is fetched from the user server only once. A null reply sets hasAddAd so that no
    	// insertion is attempted. A status reply is ignored and leaves adCmsItem null. An ad that
    	// arrives after its slot was already used is not kept, since no row holds it.
    	if(adCmsItem == null && !hasAddAd)
    	{
    		// Asks the user server with SysConfig.communityId rather than this list's
    		// serverAddress and communtyId.
    		JavaRemoteUtils.getUserServer().callRemoteMethod("cmsManager", "loadAdCmsItem", new ICallRemoteJavaResponder(){

				@Override
				public void onResult(Object result) {
					if(result != null && !hasAddAd)
			    	{
						adCmsItem = (CmsItem)result;
		    		}
					else
			    	{
						hasAddAd = true;
			    	}
					
				}

				@Override
				public void onStatus(Object status) {
					
				}
				
			}, new Object[]{SysConfig.communityId});
    	}
    }
	
	/**
	 * Handles replies from both edit and ad publishing: the returned item replaces its matching
	 * row and moves to the top. An item with no matching row is not added.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);
		
		if(requestCode ==REQUESTCODE_PUBLISH && resultCode == Activity.RESULT_OK && data !=null)
		 {
			 // The reply must carry a "cmsItem" extra; the loop ends after the first match so that
			 // the removal does not break the for-each.
			 CmsItem item = (CmsItem)data.getSerializableExtra("cmsItem");
			 for(CmsItemEx itx : mItems)
			 {
				 if(item.getId().equalsIgnoreCase(itx.getId()))
				 {
					 mItems.remove(itx);
					 
					 CmsItemEx itm = new CmsItemEx(serverAddress,item);
					 
					 mItems.add(0, itm);
					 adapter.notifyDataSetChanged();
					 break;
				 }
			 }
		 }
	}


}
