/*
 * Shows a searchable, paged list of CMS items from a remote server and can insert one ad item into
 * it. loadFoodList builds a search map and a row offset, then calls one of two remote methods. Its
 * responder posts numbered messages to mHandler, which appends pages, prepends refreshed items,
 * removes deleted ones and updates the empty-data tip and the XListView loading state. The handler
 * and searchKeyword use foodList, adapter and nodatatip, so initView must have run first. The ad
 * is fetched once by loadAdCmsItem, and hasAddAd blocks any second fetch or insertion.
 */
package com.mobile.pro.prokf.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mobile.pro.prokf.R;
import com.mobile.pro.prokf.SysConfig;
import com.mobile.pro.prokf.activity.ShowCmsItemActivity;
import com.mobile.pro.prokf.activity.ShowNewsActivity;
import com.mobile.pro.prokf.adpter.NewsAdapter;
import com.mobile.pro.prokf.base.BaseActivity;
import com.mobile.pro.prokf.base.BaseFragment;
import com.mobile.pro.prokf.customview.XListView;
import com.mobile.pro.prokf.utils.JavaRemoteUtils;
import com.garrotix.biz.service.bean.CmsItem;
import com.garrotix.db.jdbc.Paging;
import com.garrotix.rpc.ICallRemoteJavaResponder;
import com.garrotix.rpc.JavaRemoteCallClient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class NewsFragment extends BaseFragment{

	private static final int REQUESTCODE_PUBLISH=1001;
	private XListView foodList;
	private BaseAdapter adapter;
	/**
	 * The adapter built in initView holds this same list, so every change to it is followed by
	 * notifyDataSetChanged. Refreshes prepend newer rows, so index 0 holds the newest item shown.
	 */
	private List<CmsItem> mItems=new ArrayList<CmsItem>(); 
	/**
	 * Used both as the page size sent to the server and as the length below which a returned page
	 * counts as the last one.
	 */
	private int limit = 10;
	/**
	 * When false, initData skips the first load, and the list stays empty until searchKeyword or a
	 * pull gesture.
	 */
	private boolean initData=true;
	/**
	 * When true, initData fetches the ad item, and the first non-empty load-more page after that
	 * gets the ad inserted.
	 */
	private boolean loadAd=false;
	/**
	 * Set once the ad has been placed or the server returned no ad. After that, no further fetch
	 * or insertion happens.
	 */
	private boolean hasAddAd=false;
	/**
	 * Filled asynchronously by the ad call's result. It also lets loadFoodList tell whether the ad
	 * row is in mItems.
	 */
	private CmsItem adCmsItem;
	private TextView nodatatip;
	private String keyword;
	private String serverAddress;
	private String catalogName;
	
	public String getKeyword() {
		return keyword;
	}
	
	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}
	
	public boolean isInitData() {
		return initData;
	}
	
	public void setInitData(boolean initData) {
		this.initData = initData;
	}

	public boolean isLoadAd() {
		return loadAd;
	}
	
	public void setLoadAd(boolean loadAd) {
		this.loadAd = loadAd;
	}

	public String getServerAddress() {
		return serverAddress;
	}

	public void setServerAddress(String serverAddress) {
		this.serverAddress = serverAddress;
	}
	
	public String getCatalogName() {
		return catalogName;
	}

	public void setCatalogName(String catalogName) {
		this.catalogName = catalogName;
	}

	// Message codes: 6 load-more failed, 7 load-more result, 18 item deleted,
	// 19 refresh failed, 21 refresh failed or no data, 22 refresh result
	private android.os.Handler mHandler = new android.os.Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 6:
				foodList.stopLoadMore();
				try {
					((BaseActivity) getActivity()).showToast("" + getResources().getString(R.string.neterror));
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 7:
				try {
					((BaseActivity)getActivity()).closeTipDialog();
				} catch (Exception e) {
					e.printStackTrace();
				}
				Paging cmsList = (Paging) msg.obj;
				List<CmsItem> ds = cmsList.getRecords();
				boolean lastPage = ds == null || ds.size() < limit;
				if (ds != null && ds.size() > 0) {
					if(loadAd&&!hasAddAd){
						hasAddAd=true;
						// The ad goes at a random index in [1, ds.size()]. hasAddAd is set first,
						// so at most one ad is ever placed.
						ds.add(new Random().nextInt(ds.size()) + 1, adCmsItem);
					}
					// Null records are skipped, so mItems never holds null entries from a page.
					for (CmsItem jtModel : ds) {
						if (jtModel != null)
							mItems.add(jtModel);
					}
					adapter.notifyDataSetChanged();
				}
				if (mItems.size() == 0) {
					nodatatip.setText("无搜索数据");
					nodatatip.setVisibility(View.VISIBLE);
				} else {
					nodatatip.setVisibility(View.GONE);
				}
				// A page shorter than limit is taken as the last one. The size is taken before the
				// ad is inserted, so the ad does not count toward it.
				if (lastPage) {
					foodList.setPullLoadEnable(false);
				} else {
					foodList.setPullLoadEnable(true);
				}
				foodList.stopLoadMore();
				break;
			case 19:
				((BaseActivity)getActivity()).showToast("" + getResources().getString(R.string.neterror));
				break;
			case 22:
				Paging ms = (Paging) msg.obj;
				List<CmsItem> db = ms.getRecords();
				if (db != null && db.size() > 0) {
					// The loop walks backwards so that remove(i) never shifts an index not yet
					// visited. It drops records whose id, ignoring case, is already shown. For
					// example, db A,B,C with B shown becomes A,C.
					for (int i = db.size() - 1; i >= 0; i--) {
						for (CmsItem shown : mItems) {
							if (shown.getId().equalsIgnoreCase(db.get(i).getId())) {
								db.remove(i);
								break;
							}
						}
					}
					// Records are sorted by createTime and turned newest first before being placed
					// ahead of the current items.
					sortMsgList(db);
					Collections.reverse(db);
					mItems.addAll(0, db);
					adapter.notifyDataSetChanged();
				}
				if (mItems.size() == 0) {
					nodatatip.setText("无搜索数据");
					nodatatip.setVisibility(View.VISIBLE);
				} else {
					nodatatip.setVisibility(View.GONE);
				}
				foodList.stopRefresh();
				break;
			case 18:
				String id=(String)msg.obj;
				// The loop breaks straight after the removal, which keeps the for-each iterator
				// from being used on a changed list. Only the first matching id is removed.
				for(CmsItem cmsItem:mItems){
					if(cmsItem.getId().equalsIgnoreCase(id)){
						mItems.remove(cmsItem);
						adapter.notifyDataSetChanged();
						break;
					}
				}
				break;
			case 21:
				foodList.stopRefresh();
				try {
					((BaseActivity)getActivity()).closeTipDialog();
					((BaseActivity)getActivity()).showToast("" + getResources().getString(R.string.neterror));
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		}
	};

	public Handler getHandler() {
		return mHandler;
	}
	
	/**
	 * The list is cleared first, so loadFoodList computes offset 0 and the new keyword's results
	 * start from the top.
	 */
	public void searchKeyword(String keyword){
		this.keyword=keyword;
		mItems.clear();
		adapter.notifyDataSetChanged();
		nodatatip.setText("正在努力搜索，请稍等...");
		nodatatip.setVisibility(View.VISIBLE);
		loadFoodList(0);
	}

	@Override
	protected void initView(View rootView) {
		foodList = (XListView) rootView.findViewById(R.id.foodList);
		// Load-more starts enabled. The page-result handler turns it off when a page comes back
		// shorter than limit.
		foodList.setPullLoadEnable(true);
		foodList.setPullRefreshEnable(true);
		nodatatip=(TextView)rootView.findViewById(R.id.nodatatip);
		adapter=new NewsAdapter(getActivity(), mItems);
		foodList.setAdapter(adapter);
	}

	@Override
	protected int setView() {
		return R.layout.news_fragment;
	}

	@Override
	protected void initListener() {
		foodList.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				loadFoodList(1);
			}

			@Override
			public void onLoadMore() {
				loadFoodList(0);
			}
		});

		foodList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The list's click position is treated as one ahead of the mItems index.
				CmsItem cmsItem=mItems.get(position-1);
				BaseActivity foreActivity=(BaseActivity)getActivity();
				Intent intent=null;
				// Ad items, with catalog "communityAd", open in ShowCmsItemActivity against the
				// current site's domain. All other items open in ShowNewsActivity against this
				// fragment's serverAddress.
				if(cmsItem.getCatalogName().equalsIgnoreCase("communityAd")){
					intent=new Intent(foreActivity, ShowCmsItemActivity.class);
					intent.putExtra("serverAddress", SysConfig.curAppSite.getDomainAddress());
				}else{
					intent=new Intent(foreActivity, ShowNewsActivity.class);
					intent.putExtra("serverAddress", serverAddress);
				}
				intent.putExtra("cmsItemId", cmsItem.getId());
				intent.putExtra("catalogName", cmsItem.getCatalogName());
				foreActivity.goActivity(intent);
			}
		});
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		// The first load is a load-more from offset 0, so its result arrives as message 7.
		if(initData){
			loadFoodList(0);
		}
		if(loadAd){
			loadAdCmsItem();
		}
	}
	
	private void loadAdCmsItem(){
		// The fetch is skipped if an ad is already held, or if it was placed or found absent
		// earlier.
		if(adCmsItem==null&&!hasAddAd){
			JavaRemoteCallClient callClient = JavaRemoteUtils.getUserServer();
			Object[] params=new Object[]{SysConfig.communityId};
			callClient.callRemoteMethod("cmsManager", "loadAdCmsItem", new ICallRemoteJavaResponder() {
				@Override
				public void onStatus(Object message) {
				}

				@Override
				public void onResult(Object obj) {
					if(obj!=null){
						adCmsItem=(CmsItem)obj;
					}else{
						// A null result marks the ad as done, so no page ever gets an ad inserted.
						hasAddAd=true;
					}
				}
			}, params);
		}
	}
	
	/**
	 * @param type 0 loads more, 1 refreshes newer items
	 */
	@SuppressWarnings({"rawtypes", "unchecked"})
	private void loadFoodList(final int type) {
		// The base query asks for published items matching keyword for the current agent, newest
		// first by createTime.
		Map sarchMap = new HashMap();
		sarchMap.put("sortField","createTime");
		sarchMap.put("isPublish", "1");
		sarchMap.put("keyword",keyword);
		sarchMap.put("sortType", "desc");
		sarchMap.put("agentNo", SysConfig.curAgent.getUserName());
		// A refresh with rows shown passes the newest row's createTime as startTime and asks for
		// ascending order. Message 22 then dedupes, sorts and reverses that result.
		if (type == 1&&mItems.size()>0) {
			sarchMap.put("startTime", mItems.get(0).getCreateTime());
			sarchMap.put("sortType", "asc");
		}
		//如果租用门户包含了广告贴在新闻线程里，那么不多取一条
		int first_result = mItems.size();
		// The ad row inserted into mItems is not a server record, so the offset drops by one while
		// that row is in mItems. With 11 items that include the ad, the next page starts at 10.
		if(hasAddAd&&mItems.contains(adCmsItem)){
			first_result--;
		}
		// Refresh always starts at offset 0, whatever count the ad adjustment produced.
		if (type == 1) {
			first_result = 0;
		}
		JavaRemoteCallClient callClient=JavaRemoteUtils.getFriendRemoteObject(serverAddress);
		Object[] params=null;
		// Without a catalog name, the query runs across all items through searchAllCmsItemPaging.
		// Otherwise it is limited to that catalog.
		if(catalogName==null){
			params=new Object[]{first_result,limit,sarchMap};
			callClient.callRemoteMethod("cmsManager", "searchAllCmsItemPaging", new ICallRemoteJavaResponder() {
				@Override
				public void onStatus(Object message) {
					// A status callback is handled as a failure: code 6 stops load-more and code
					// 21 stops refresh. Both show the network error toast.
					android.os.Message msg = android.os.Message.obtain();
					if (type == 0) {
						msg.what = 6;
					} else {
						msg.what = 21;
					}
					msg.obj = message;
					mHandler.sendMessage(msg);
				}

				@Override
				public void onResult(Object obj) {
					// A null result is reported with the same failure code as a status callback.
					if(obj!=null){
						android.os.Message msg = android.os.Message.obtain();
						if (type == 0) {
							msg.what = 7;
						} else {
							msg.what = 22;
						}
						msg.obj = obj;
						mHandler.sendMessage(msg);
					}else{
						android.os.Message msg = android.os.Message.obtain();
						if (type == 0) {
							msg.what = 6;
						} else {
							msg.what = 21;
						}
						msg.obj = obj;
						mHandler.sendMessage(msg);
					}
				}
			}, params);
		}else{
			params = new Object[]{catalogName,first_result,limit,sarchMap};
			// Same responder logic as the branch above, with catalogName passed as the first
			// argument.
			callClient.callRemoteMethod("cmsManager", "getCmsItemPaging", new ICallRemoteJavaResponder() {
				@Override
				public void onStatus(Object message) {
					android.os.Message msg = android.os.Message.obtain();
					if (type == 0) {
						msg.what = 6;
					} else {
						msg.what = 21;
					}
					msg.obj = message;
					mHandler.sendMessage(msg);
				}

				@Override
				public void onResult(Object obj) {
					if(obj!=null){
						android.os.Message msg = android.os.Message.obtain();
						if (type == 0) {
							msg.what = 7;
						} else {
							msg.what = 22;
						}
						msg.obj = obj;
						mHandler.sendMessage(msg);
					}else{
						android.os.Message msg = android.os.Message.obtain();
						if (type == 0) {
							msg.what = 6;
						} else {
							msg.what = 21;
						}
						msg.obj = obj;
						mHandler.sendMessage(msg);
					}
				}
			}, params);
		}
	}
	
	/**
	 * 将消息排序(从远到近,field:createTime)
	 */
	private void sortMsgList(List<CmsItem> mList){
		// Sorts ascending by createTime, oldest first. The refresh handler reverses the result
		// afterwards to get newest first.
		Collections.sort(mList, new Comparator<CmsItem>(){
			@Override
			public int compare(CmsItem first, CmsItem second) {
				return first.getCreateTime().compareTo(second.getCreateTime());
			}
		});
	}
}
