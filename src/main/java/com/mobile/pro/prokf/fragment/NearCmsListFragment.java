/*
 * Shows CMS records gathered from the nearby communities in SysConfig.nearCommunitys, one
 * community at a time, in a pull-to-load-more list. loadFoodList queries the server of the
 * community at currentCommunityIndex, starting after the records already cached for that
 * community. Its remote callbacks post message 7 (a Paging result) or 6 (failure) to mHandler. The
 * handler appends the page, may splice in one ad record, and moves on to the next community once a
 * page comes back shorter than limit. The search methods reset the index and the cache so a new
 * query starts again at the first community, offset 0.
 */
package com.mobile.pro.prokf.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.mobile.pro.prokf.R;
import com.mobile.pro.prokf.SysConfig;
import com.mobile.pro.prokf.activity.ShowCmsItemActivity;
import com.mobile.pro.prokf.adpter.CmsExAlbumAdapter;
import com.mobile.pro.prokf.adpter.FoodCmsItemExAdapter;
import com.mobile.pro.prokf.base.BaseActivity;
import com.mobile.pro.prokf.base.BaseFragment;
import com.mobile.pro.prokf.utils.JavaRemoteUtils;
import com.garrotix.biz.service.bean.AppSite;
import com.garrotix.biz.service.bean.CmsItem;
import com.garrotix.biz.service.bean.CmsItemEx;
import com.garrotix.biz.service.bean.Community;
import com.garrotix.db.jdbc.Paging;
import com.garrotix.rpc.ICallRemoteJavaResponder;

import edu.swu.pulltorefreshswipemenulistview.library.PullToRefreshSwipeMenuListView;
import edu.swu.pulltorefreshswipemenulistview.library.pulltorefresh.interfaces.IXListViewListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * 用于列表显示附近社区的记录
 */
public class NearCmsListFragment extends BaseFragment {

	/**
	 * 数据列表
	 */
	private List<CmsItemEx> mItems = new ArrayList<CmsItemEx>();
	/**
	 * 美食信息列表控件
	 */
	private PullToRefreshSwipeMenuListView foodList;

	/**
	 * 没有可用数据的提示信息
	 */
	private TextView nodatatip;
	/**
	 * 查询数据的个数
	 */
	private int limit = 10;
	/**
	 * 记录排序字段
	 */
	private String sortField = "createTime";
	/**
	 * 记录的catalogName
	 */
	private String catalogName;

	/**
	 * 记录的分类ID
	 */
	private String[] typeId;
	/**
	 * 标记是否初始化表格数据
	 */
	private boolean initData = true;
	/**
	 * 包含查询记录的关键字
	 */
	private String keyword;
	/**
	 * 包含查询记录的关键字列表
	 */
	private List<String> typeKeyWords;
	/**
	 * 是否加载广告
	 */
	private boolean loadAd = false;
	/**
	 * 是否只查询今日信息
	 */
	private boolean limitTime = false;
	/**
	 * 启动新的页面
	 */
	private Class showActivity;
	/**
	 * 列表适配器使用的ICON图片<br>
	 * 默认为R.drawable.newsicon
	 */
	private int icon = R.drawable.newsicon;

	/**
	 * 发布信息
	 */
	private static final int REQUESTCODE_PUBLISH = 1001;

	/**
	 * Ad record loaded by loadAdCmsItem from the main server; the handler inserts it into mItems
	 * at most once.
	 */
	private CmsItemEx adCmsItem;

	/**
	 * Built in initView from showModel; the search methods and the handler call
	 * notifyDataSetChanged on it, so they rely on initView having run first.
	 */
	private CmsBaseAdapter adapter;
	/**
	 * 是否已经添加广告记录
	 */
	private boolean hasAddAd = false;

	/**
	 * 当前访问的服务的索引
	 */
	private int currentCommunityIndex = 0;

	/**
	 * 用于保存不同社区返回的数据
	 */
	private Map<Integer, List<CmsItemEx>> allCmsItemEx = new HashMap<Integer, List<CmsItemEx>>();

	/**
	 * Read only in initView, so it must be set before the view is created.
	 */
	private int showModel = 0;// 0：使用FoodCmsItemExAdapter，1：使用CmsExAlbumAdapter

	public boolean isLimitTime() {
		return limitTime;
	}

	public void setLimitTime(boolean limitTime) {
		this.limitTime = limitTime;
	}

	public boolean isLoadAd() {
		return loadAd;
	}

	public void setLoadAd(boolean loadAd) {
		this.loadAd = loadAd;
	}

	public void setShowActivity(Class showActivity) {
		this.showActivity = showActivity;
	}

	public void setShowModel(int showModel) {
		this.showModel = showModel;
	}

	@Override
	protected int setView() {

		return R.layout.food_main_list_fragment;
	}

	public int getIcon() {
		return icon;
	}

	/**
	 * 用于变更图片ID
	 * 
	 * @param icon
	 */
	public void setIcon(int icon) {
		this.icon = icon;
	}

	public String[] getTypeId() {
		return typeId;
	}

	public void setTypeId(String[] typeId) {
		this.typeId = typeId;
	}

	public boolean isInitData() {
		return initData;
	}

	public void setInitData(boolean initData) {
		this.initData = initData;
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

	public void setTypeKeyWords(List<String> typeKeyWords) {
		this.typeKeyWords = typeKeyWords;
	}

	public String getCatalogName() {
		return catalogName;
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

	/**
	 * Messages sent here must follow the handler's protocol: what 7 with a Paging in obj, or what
	 * 6 for a failure.
	 */
	public Handler getHandler() {
		return mHandler;
	}

	/**
	 * 查询包含关键字的记录
	 * 
	 * @param keyword
	 */
	public void searchKeyword(String keyword) {

		// keyword and typeKeyWords are kept exclusive, so only one kind of text filter reaches
		// loadFoodList.
		this.keyword = keyword;
		typeKeyWords = null;
		// 清除记录，方便统计是否存在结果
		mItems.clear();
		// Resetting the index and the per-community cache makes the next request start at the
		// first community with offset 0.
		currentCommunityIndex = 0;
		allCmsItemEx.clear();
		adapter.notifyDataSetChanged();
		nodatatip.setText("正在努力搜索，请稍等...");
		nodatatip.setVisibility(View.VISIBLE);

		loadFoodList();

	}

	/**
	 * 查询包含关键字列表的记录
	 * 
	 * @param typeKeyWords
	 */
	public void searchTypeKeyword(List<String> typeKeyWords) {

		// Mirror of searchKeyword: the keyword filter is cleared and the list filter set, with the
		// same reset of index, cache and list.
		this.keyword = null;
		this.typeKeyWords = typeKeyWords;
		mItems.clear();
		currentCommunityIndex = 0;
		allCmsItemEx.clear();
		adapter.notifyDataSetChanged();
		nodatatip.setText("正在努力搜索，请稍等...");
		nodatatip.setVisibility(View.VISIBLE);
		loadFoodList();

	}

	@Override
	protected void initView(View view) {
		// 获得页面中的美食列表
		foodList = view.findViewById(R.id.foodList);
		// 添加加载更多事件
		foodList.setPullLoadEnable(true);
		// Pull-to-refresh stays off, so the empty onRefresh never has work to do; only load-more
		// drives paging.
		foodList.setPullRefreshEnable(false);

		// 标识无数据的TextView
		nodatatip = view.findViewById(R.id.nodatatip);
		// 0 gives the icon-based list adapter, 1 the album adapter, which also receives
		// catalogName.
		if (showModel == 0) {
			// 美食列表的适配器
			adapter = new FoodCmsItemExAdapter(getActivity(), mItems, icon);
		} else if (showModel == 1) {
			adapter = new CmsExAlbumAdapter(getActivity(), mItems, icon, this.catalogName);
		}
		foodList.setAdapter(adapter);
	}

	/**
	 * 处理本地消息
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 7:
				// The page belongs to the community at currentCommunityIndex, which only changes
				// further down this case.
				Paging paging = (Paging) msg.obj;
				@SuppressWarnings("unchecked")
				List<CmsItem> resultItems = (List<CmsItem>) paging.getRecords();

				// 取出社区和中心信息
				Map<String, Object> communtiyMap = SysConfig.nearCommunitys
						.get(currentCommunityIndex);
				Community community = (Community) communtiyMap.get("community");
				AppSite appSite = (AppSite) communtiyMap.get("appSite");

				// An empty page adds nothing but still runs the tip, load-more and advance checks
				// below.
				if (resultItems != null && resultItems.size() > 0) {
					List<CmsItemEx> cmsItemExs = new ArrayList<CmsItemEx>();
					for (CmsItem cmsItem : resultItems) {
						if (cmsItem == null) {
							continue;
						}

						// Each record keeps its own community's server address; the click handler
						// sends it to the detail page.
						CmsItemEx cmsItemEx = new CmsItemEx(appSite.getDomainAddress(), cmsItem);
						cmsItemEx.setCommunityName(community.getCommunityName());
						cmsItemExs.add(cmsItemEx);
					}

					// 记录当前社区记录到缓存中
					List<CmsItemEx> communityCmsItemExs = allCmsItemEx.get(currentCommunityIndex);
					// The cache size becomes the offset of the next request for this community,
					// e.g. two pages of 10 give offset 20.
					if (communityCmsItemExs != null) {
						communityCmsItemExs.addAll(cmsItemExs);
					} else {
						allCmsItemEx.put(currentCommunityIndex, cmsItemExs);
					}

					mItems.addAll(cmsItemExs);

					// 判断是否添加广告
					if (loadAd && !hasAddAd && adCmsItem != null) {
						// Set before inserting so the ad appears only once across every later
						// page.
						hasAddAd = true;
						// 生成0~list.size-1随机数
						Random rand = new Random();
						// nextInt(size) gives 0..size-1, so with 10 items the ad goes before one
						// of them and never at the end. The ad lives only in mItems, so it does
						// not shift the cached offsets.
						int randInt = rand.nextInt(mItems.size());
						mItems.add(randInt, adCmsItem);
					}

					// 通知数据变更
					adapter.notifyDataSetChanged();
				}

				// 如果是最后一个社区就显示数据为空的提醒
				if (currentCommunityIndex == SysConfig.nearCommunitys.size() - 1 && mItems.size() == 0) {
					nodatatip.setText("无搜索数据");
					nodatatip.setVisibility(View.VISIBLE);
				} else {
					nodatatip.setVisibility(View.GONE);
				}

				// 判断是否允许加载更多
				if (currentCommunityIndex == SysConfig.nearCommunitys.size() - 1 && resultItems.size() < limit) {
					// 最后一个社区数量不足
					foodList.setPullLoadEnable(false);
				} else {
					foodList.setPullLoadEnable(true);
				}

				// 停止刷新事件
				foodList.stopLoadMore();

				// 判断是否获取下一个社区的信息
				if (currentCommunityIndex < SysConfig.nearCommunitys.size() - 1 && resultItems.size() < limit) {
					// 当前值小于社区列表的最后一个
					currentCommunityIndex = currentCommunityIndex + 1;
					// 提出加载下一个记录的请求
					loadFoodList();
				}

				break;
			// Failure path: the load-more spinner stops and a network error toast shows. Any
			// exception, such as from getResources while the fragment is detached, is caught and
			// printed.
			case 6:
				// 停止下拉加载
				foodList.stopLoadMore();
				try {
					BaseActivity baseActivity = (BaseActivity) getActivity();
					baseActivity.showToast(getResources().getString(R.string.neterror));
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}

	};

	@Override
	protected void initListener() {

		foodList.setXListViewListener(new IXListViewListener() {
			@Override
			public void onRefresh() {
			}

			@Override
			public void onLoadMore() {
				// Continues paging the current community, from the offset given by its cache.
				loadFoodList();
			}
		});
		foodList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int i, long l) {

				// The click position is shifted down by one to index mItems.
				CmsItemEx cmsItemEx = mItems.get(i - 1);
				Intent intent;
				BaseActivity activity = (BaseActivity) getActivity();
				// Records in the "communityAd" catalog open on the current app site's server; any
				// other record opens on the server it came from, in showActivity if one was set.
				if (cmsItemEx.getCatalogName().equalsIgnoreCase("communityAd")) {
					// 行栏广告，需要跳转到ShowCmsItemActivity
					intent = new Intent(activity, ShowCmsItemActivity.class);
					intent.putExtra("serverAddress", SysConfig.curAppSite.getDomainAddress());
				} else {
					// 跳转到广告类型对应页面
					if (showActivity == null) {
						intent = new Intent(activity, ShowCmsItemActivity.class);
					} else {
						intent = new Intent(activity, showActivity);
					}
					intent.putExtra("serverAddress", cmsItemEx.getServerAddress());
				}

				// 启动详情页面
				intent.putExtra("cmsItemId", cmsItemEx.getId());
				intent.putExtra("catalogName", cmsItemEx.getCatalogName());
				activity.goActivity(intent);

			}
		});

	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		// With initData false nothing loads and load-more is off, so records arrive only through
		// the search methods.
		if (initData) {
			loadFoodList();
			if (loadAd) {
				// 加载广告数据
				loadAdCmsItem();
			}
		} else {
			// 关闭加载更多功能
			foodList.setPullLoadEnable(false);
		}
	}

	/**
	 * 加载美食记录
	 */
	private void loadFoodList() {
		// 获取社区和服务中心信息
		Map<String, Object> communtiyMap = SysConfig.nearCommunitys.get(currentCommunityIndex);
		Community community = (Community) communtiyMap.get("community");
		AppSite appSite = (AppSite) communtiyMap.get("appSite");

		// 处理检索信息
		Map<String, Object> foodParams = new HashMap<String, Object>();
		// The query is tied to the current community and limited to published records.
		foodParams.put("communtyId", community.getId());
		// 动态添加排序字段
		foodParams.put("sortField", sortField);
		// 条件是发布状态，即为1
		foodParams.put("isPublish", "1");
		// 查询条件keyword
		foodParams.put("keyword", keyword);

		if (limitTime) {
			// 仅查询今日的记录
			foodParams.put("limitTime", "1");
		}

		// 对cms数据进行类型进行查询
		String typeId = "";
		// Type IDs are joined with ";", e.g. {"3","7"} becomes "3;7"; the key is left out for a
		// null or empty array.
		if (this.typeId != null && this.typeId.length > 0) {
			for (int i = 0; i < this.typeId.length; i++) {
				if (i == this.typeId.length - 1) {
					typeId += this.typeId[i];
				} else {
					typeId += this.typeId[i] + ";";
				}
			}
			foodParams.put("typeId", typeId);
		}
		// Keywords are joined with ",", e.g. ["a","b"] becomes "a,b"; an empty list still sends an
		// empty string.
		if (null != this.typeKeyWords) {
			String typeKeywordsStr = "";
			for (int i = 0; i < this.typeKeyWords.size(); i++) {
				if (i == this.typeKeyWords.size() - 1) {
					typeKeywordsStr = typeKeywordsStr + this.typeKeyWords.get(i);
				} else {
					typeKeywordsStr = typeKeywordsStr + this.typeKeyWords.get(i) + ",";
				}
			}
			foodParams.put("typeKeywords", typeKeywordsStr);
		}

		foodParams.put("curAgentNo", SysConfig.curAgent.getAgentId());
		// 降序排序
		foodParams.put("sortType", "desc");
		// 获取了当前记录的MAP
		List<CmsItemEx> currentCmsItemExs = allCmsItemEx.get(currentCommunityIndex);
		// 判断是否存在值，防止查询已经获取过的数据
		int offset = 0;
		// Skips records already fetched from this community, so load-more never requests a page
		// twice.
		if (currentCmsItemExs != null && currentCmsItemExs.size() > 0) {
			offset = currentCmsItemExs.size();
		}
		// The arguments are catalogName, offset, limit and the filter map. Both callbacks only
		// post to mHandler, so the list is changed on the handler's thread, and a null result
		// counts as a failure.
		JavaRemoteUtils.getFriendRemoteObject(appSite.getDomainAddress()).callRemoteMethod("cmsManager", "getCmsItemPaging", new ICallRemoteJavaResponder() {
			@Override
			public void onStatus(Object obj) {
				Message msg = Message.obtain();
				msg.what = 6;
				msg.obj = obj;
				mHandler.sendMessage(msg);
			}

			@Override
			public void onResult(Object obj) {
				if (obj != null) {
					Message msg = Message.obtain();
					msg.what = 7;
					msg.obj = obj;
					mHandler.sendMessage(msg);
				} else {
					Message msg = Message.obtain();
					msg.what = 6;
					msg.obj = obj;
					mHandler.sendMessage(msg);
				}
			}
		},  new Object[]{catalogName, offset, limit, foodParams});

	}

	/**
	 * 加载显示的广告数据 <br>
	 * 从本应用软件自带的服务器获取数据 <br>
	 */
	private void loadAdCmsItem() {
		// The ad is requested at most once. It may arrive after the first page, in which case it
		// is inserted with a later page.
		if (adCmsItem == null && !hasAddAd) {
			JavaRemoteUtils.getUserServer().callRemoteMethod("cmsManager", "loadAdCmsItem", new ICallRemoteJavaResponder() {
				@Override
				public void onStatus(Object obj) {
				}

				@Override
				public void onResult(Object obj) {
					if (obj != null) {

						// The ad uses the main server's address, unlike community records.
						adCmsItem = new CmsItemEx(SysConfig.mainServerAddress, (CmsItem) obj);
					} else {
						// 如果广告信息获取错误，就设hasAddAd为true，避免重复发起新的请求
						hasAddAd = true;
					}
				}
			}, new Object[]{SysConfig.communityId});
		}
	}
}
