/*
 * Shows one property-management staff record with a paged comment list, and lets the user comment,
 * like, complain or open a chat with the record's creator. initData reads the staff id and server
 * address from the Intent, builds the adapter and asks the remote propertyUserManager for the
 * record. Replies to the fetch, comment-page and save calls are posted to mHandler as numbered
 * Messages, and views are updated only there. A successful fetch fills the header through
 * showCmsContent and then requests the first comment page, and the click actions do nothing until
 * propertyUser is set. The emoji panel and the soft keyboard are switched through KPSwitch
 * helpers, so the two do not show at the same time.
 */
package com.mobile.pro.prokf.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dreamtobe.kpswitch.util.KPSwitchConflictUtil;
import cn.dreamtobe.kpswitch.util.KeyboardUtil;
import cn.dreamtobe.kpswitch.widget.KPSwitchPanelLinearLayout;

import com.bumptech.glide.Glide;
import com.mobile.pro.prokf.R;
import com.mobile.pro.prokf.SysConfig;
import com.mobile.pro.prokf.adpter.CmsDiscussAdapter;
import com.mobile.pro.prokf.base.BaseActivity;
import com.mobile.pro.prokf.customview.CycleTransform;
import com.mobile.pro.prokf.customview.EmojiView;
import com.mobile.pro.prokf.customview.RobotChatInputView;
import com.mobile.pro.prokf.customview.XListView;
import com.mobile.pro.prokf.mana.ContactManager;
import com.mobile.pro.prokf.model.EmojiIcon;
import com.mobile.pro.prokf.utils.DateUtil;
import com.mobile.pro.prokf.utils.EmojiDataUtils;
import com.mobile.pro.prokf.utils.EmojiGroupEntityUtils;
import com.mobile.pro.prokf.utils.JavaRemoteUtils;
import com.garrotix.biz.service.bean.Agent;
import com.garrotix.biz.service.bean.BadUser;
import com.garrotix.biz.service.bean.CmsDiscuss;
import com.garrotix.biz.service.bean.PraiseUser;
import com.garrotix.biz.service.bean.PropertyUser;
import com.garrotix.db.jdbc.Paging;
import com.garrotix.rpc.ICallRemoteJavaResponder;
import com.garrotix.rpc.JavaRemoteCallClient;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * propertyUser stays null until handler case 5. mItems holds the listed comments, and saved or
 * returned comments are inserted at index 0.
 */
public class ShowPropertyActivity extends BaseActivity {

	/**
	 * Holds the emoji panel. The KPSwitch helpers toggle it against the soft keyboard, and
	 * dispatchKeyEvent hides it on Back.
	 */
	private KPSwitchPanelLinearLayout mPanelRoot;

	// 显示表情的地方
	private EmojiView emojiView;

    //链接物管人员的id
	private String propertyUserId;
	/**
	 * Base address used for the record fetch, comment paging, saving, likes and complaints. It is
	 * read from the Intent in initData.
	 */
	private String serverAddress;
	/**
	 * Catalog key sent with comment paging and also passed to the adapter and the like-list
	 * screen, so all three address the same comment catalog.
	 */
	private String catalogName = "propertyUser";
	
	//查询物管人员的ID获取物管相关的人员信息
	private void loadPropertyUser() {
		// Asynchronous remote fetch. Results are forwarded to mHandler instead of touching views
		// here. what 5 carries the record, and what 4 signals a null result or a status failure.
		JavaRemoteUtils.getFriendRemoteObject(serverAddress).callRemoteMethod("propertyUserManager", "getPropertyUser", new ICallRemoteJavaResponder() {
			@Override
			public void onResult(Object obj) {
				if (obj != null) {
					Message msg = Message.obtain();
					msg.what = 5;
					msg.obj = obj;
					mHandler.sendMessage(msg);
				} else {
					Message msg = Message.obtain();
					msg.what = 4;
					msg.obj = obj;
					mHandler.sendMessage(msg);
				}
			}

			@Override
			public void onStatus(Object obj) {
				Message msg = Message.obtain();
				msg.what = 4;
				msg.obj = obj;
				mHandler.sendMessage(msg);
			}
		}, new Object[] { propertyUserId });
	}

	// 物管的评论列表
	private XListView cmsDiscussList;
	/**
	 * Wraps mItems, so it must be notified after every change to that list.
	 */
	private BaseAdapter cmsDiscussAdapter;
	
    /**
     * Comments already shown. Its size is also the offset sent for the next page request.
     */
    private List<CmsDiscuss> mItems = new ArrayList<CmsDiscuss>();
    /**
     * Page size. A returned page shorter than this ends load-more.
     */
    private int limit = 10;

    /**
     * List header holding the creator row, the counts, the like and complain buttons and the
     * no-comment tip. Those views are looked up through this layout.
     */
    private LinearLayout topLinearLayout;
	
	//物管信息
	private ImageView cmsitem_iv_image;
	private TextView cmsitem_userName;
	private TextView cmsitem_createTime;
	private TextView cmsitem_praise_button;
	
	//显示名字和内容
	private  TextView name;
	private  TextView phoneNumber;
	private  TextView postion;
	private  TextView companyName;
	private  TextView content;
	
	//无评论提示
	private TextView nodatatip;
	
	//显示点赞和吐槽数字
	private TextView praisecount;
	private TextView badcount;
	
	private View bad_container;
	private TextView cmsitem_bad_button;
	
	private View userlayout;
	
	public KPSwitchPanelLinearLayout getmPanelRoot() {
		return mPanelRoot;
	}
	
    @Override
    public void initView() {
    	
        setContentView(R.layout.activity_show_property);
        
        mPanelRoot = (KPSwitchPanelLinearLayout) this.findViewById(R.id.panel_root);
        emojiView =(EmojiView) mPanelRoot.findViewById(R.id.emoji_view);
        chat_input = (RobotChatInputView) findViewById(R.id.chat_input);
        chat_input.setHandler(this.mHandler);
        ivemoji = chat_input.getIv_emoji();
        
        cmsDiscussList = (XListView) findViewById(R.id.cmsDiscussList);
		// Inflated with a null parent so it can be added as a list header below.
		topLinearLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.property_show_view, null);
		// Added as a non-selectable header before the adapter is set in initData. Older Android
		// versions require that order. Because the header is list position 0, scrolling to 0
		// brings it into view.
		cmsDiscussList.addHeaderView(topLinearLayout,null,false);
		
		cmsitem_iv_image = (ImageView) topLinearLayout.findViewById(R.id.cmsitem_iv_image);
		cmsitem_userName = (TextView) topLinearLayout.findViewById(R.id.cmsitem_userName);
		cmsitem_createTime = (TextView) topLinearLayout.findViewById(R.id.cmsitem_createTime);
		cmsitem_praise_button = (TextView) topLinearLayout.findViewById(R.id.cmsitem_praise_button);
		
		name=(TextView) findViewById(R.id.name);
		phoneNumber=(TextView) findViewById(R.id.phoneNumber);
		postion=(TextView) findViewById(R.id.postion);
		content=(TextView) findViewById(R.id.content);
		companyName =(TextView) findViewById(R.id.companyName);
	    nodatatip =(TextView) topLinearLayout.findViewById(R.id.nodatatip);
	    praisecount=(TextView)topLinearLayout.findViewById(R.id.praisecount);
	    badcount=(TextView)topLinearLayout.findViewById(R.id.badcount);
	    bad_container=topLinearLayout.findViewById(R.id.bad_container);
	    cmsitem_bad_button=(TextView)topLinearLayout.findViewById(R.id.cmsitem_bad_button);
	    
	    userlayout = findViewById(R.id.userlayout);
		
		// Only load-more paging is used. Pull-to-refresh is disabled, which matches the empty
		// onRefresh.
		cmsDiscussList.setPullRefreshEnable(false);
		cmsDiscussList.setPullLoadEnable(true);
		cmsDiscussList.setXListViewListener(new XListView.IXListViewListener(){
			@Override
			public void onRefresh() {
			}

			@Override
			public void onLoadMore() {
				// Each load-more requests the next page, starting at mItems.size().
				loadCmsDiscuss();
			}
			
		});
		
		// 显示表情
        KeyboardUtil.attach(this,
        		mPanelRoot,
        		new KeyboardUtil.OnKeyboardShowingListener() {
            @Override
            public void onKeyboardShowing(boolean isShowing) {
                // Scrolls back to the top whenever the keyboard appears.
                if (isShowing) {
                	scrollToTop();
                }
            }
        });
		
		// Links the emoji button ivemoji to emojiView inside mPanelRoot, so tapping it swaps
		// between the panel and the keyboard. Focus is cleared when the panel opens and requested
		// again when switching back to typing.
		KPSwitchConflictUtil.attach(mPanelRoot,
				chat_input.getEt_input(),
				new KPSwitchConflictUtil.SwitchClickListener() {
					@Override
					public void onClickSwitch(View switchPanel,
							boolean switchToPanel) {
						scrollToTop();
						if (switchToPanel) {
							chat_input.getEt_input().clearFocus();
						} else {
							chat_input.getEt_input().requestFocus();
						}
					}
				}, new KPSwitchConflictUtil.SubPanelAndTrigger(emojiView, ivemoji));
	}

	/**
	 * Forces a layout, then posts setSelection(0) so the selection runs after that layout pass
	 * rather than against stale measurements.
	 */
	private void scrollToTop() {
		cmsDiscussList.requestLayout();
		cmsDiscussList.post(new Runnable() {
			@Override
			public void run() {
				cmsDiscussList.setSelection(0);
			}
		});
	}
    
    private RobotChatInputView chat_input;
    private ImageView ivemoji;
    
    
    @Override
    public void initData(Bundle bundle) {

		tv_title.setText("联系物管人员");
		// Both extras feed every remote call on this screen, and no default is applied if either
		// is absent.
		propertyUserId = getIntent().getStringExtra("propertyUserId");
		serverAddress = getIntent().getStringExtra("serverAddress");

		// 添加表情数据
		emojiView.initData(EmojiGroupEntityUtils.getEmojiGroupEntities(this));
		// The adapter is given mItems itself, so the handler changes that list and then calls
		// notifyDataSetChanged.
		cmsDiscussAdapter = new CmsDiscussAdapter(this, mItems, serverAddress, catalogName);
		cmsDiscussList.setAdapter(cmsDiscussAdapter);
		// Starts the load chain. On success, case 5 fills the header and then fetches the first
		// comment page.
		loadPropertyUser();
    }
    
    /**
     * Inserts the text at position 0 of the input, ahead of any existing text rather than at the
     * cursor, then focuses the field.
     */
    public void insertMsgText(String str) {
        chat_input.getEt_input().getText().insert(0,str);
        chat_input.getEt_input().requestFocus();
	}
    
    /**
     * Set only by handler case 5, which is why each listener checks it for null.
     */
    private PropertyUser propertyUser;

    /**
     * 显示物管信息
     */
    private void showCmsContent() {
		// The avatar URL is the creator's host address plus getHeadIcon with the creator id. It is
		// cropped by CycleTransform and falls back to default_head while loading or on error. An
		// exception thrown while building the request is printed, and the text fields below are
		// still filled.
		try {
			Glide.with(ShowPropertyActivity.this).load(propertyUser.getCreaterHostAddress()+"/getHeadIcon?userId="+propertyUser.getCreaterId())  
		     .asBitmap()
		     .transform(new CycleTransform(this))
		     .placeholder(R.drawable.default_head)
		     .error(R.drawable.default_head)
	         .into(cmsitem_iv_image);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		cmsitem_userName.setText(propertyUser.getCreaterName());
		cmsitem_createTime.setText(DateUtil.getTimestampString(propertyUser.getCreateTime()));
		// For example, a praise count of 3 gives 共3人赞过.
		praisecount.setText("共"+propertyUser.getPraiseCount()+"人赞过");
		badcount.setText("共"+propertyUser.getBadCount()+"人吐槽");
		
		// The count becomes a link to the liker list only if there was at least one like when the
		// record loaded. A like added later on this screen does not attach the link.
		if(propertyUser.getPraiseCount()>0)
		praisecount.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ShowPropertyActivity.this, CmsPraiseListActivity.class);
				intent.putExtra("relationId", propertyUser.getId());
				intent.putExtra("serverAddress", serverAddress);
				intent.putExtra("catalogName", catalogName);
				goActivity(intent);
			}
		});
		
		// The button text is one of two icon-font glyphs, chosen by whether the current user has
		// already liked. The click handler sets the same glyph used for the liked state.
		String praiseIcon = propertyUser.getIsPraise()? "\ue63e" : "\ue60f";
		cmsitem_praise_button.setText(praiseIcon);
		
		// Same scheme for the complaint button, chosen by getIsBad.
		String formatText = propertyUser.getIsBad()? "\ue631" : "\ue618";
		cmsitem_bad_button.setText(formatText);
		
		name.setText(propertyUser.getName());
		companyName.setText(propertyUser.getCompanyName());
		phoneNumber.setText(propertyUser.getPhoneNumber());
		postion.setText(propertyUser.getPostion());
		content.setText(propertyUser.getContent());
    }

    @Override
    public void initListener() {
    	
    	// Tapping the creator row opens a chat with the creator, or the user's own profile when
    	// the creator is the logged-in agent.
    	userlayout.setOnClickListener(new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			if (propertyUser == null) {
				return;
			}
			// The creator id is compared with the current agent's user name, ignoring case.
			if (!propertyUser.getCreaterId().equalsIgnoreCase(SysConfig.curAgent.getUserName())) {
				openTipDialog(getResources().getString(R.string.loading));
				
				// The creator is looked up on the creator's own host address, not on
				// serverAddress.
				JavaRemoteCallClient friendRemoteObject = JavaRemoteUtils.getFriendRemoteObject(propertyUser.getCreaterHostAddress());
				friendRemoteObject.callRemoteMethod("agentService", "getAgentByUserName", new ICallRemoteJavaResponder() {
					@Override
					public void onResult(Object obj) {
						closeTipDialog();
						// A null result means no such user. A status failure shows the network
						// error instead. The returned Agent is given the creator's host address
						// and host id before being passed on.
						if (obj == null) {
							showToast("无此用户");
						} else {
							Agent contactAgent = (Agent)obj;
							contactAgent.setHttpAdd(propertyUser.getCreaterHostAddress());
							contactAgent.setHostId(propertyUser.getCreaterHostId());
							//根据agentId获取当前登陆人和当前这个人的聊天框
							if (contactAgent != null) {
								// An existing local contact with this agent id is preferred.
								// Otherwise the fetched Agent is sent as the chat object under the
								// same key.
								Object contact = ContactManager.findContact(contactAgent.getId());
								Intent intent = new Intent(ShowPropertyActivity.this, ChatActivity.class);
								if (contact != null) {
									intent.putExtra("key_chat_object", (Serializable)contact);
									goActivity(intent);
								} else {
									intent.putExtra("key_chat_object", contactAgent);
									goActivity(intent);
								}
							}
						}
					}

					@Override
					public void onStatus(Object obj) {
						closeTipDialog();
						showToast(getResources().getString(R.string.neterror));
					}
				}, new Object[]{propertyUser.getCreaterId()});
				
			} else {
				// For the user's own record, the profile screen opens with the creator id instead
				// of a chat.
				Intent intent = new Intent(ShowPropertyActivity.this, UserInfoActivity.class);
				intent.putExtra("agentNo", propertyUser.getCreaterId());
				goActivity(intent);
			}
		}
		});
    	//文字表情绑定管理器
    	chat_input.initClick();
    	//输入监听事件
    	chat_input.setInputListener(new RobotChatInputView.InputListener() {
			@Override
			public void sendTxtMsg(String et_input) {
				// Whitespace-only input is dropped, and nothing is sent until the record has
				// loaded.
				String trim = et_input.trim();
				if (!TextUtils.isEmpty(trim) && propertyUser != null) {
					openTipDialog(getResources().getString(R.string.saveloading));
					JavaRemoteCallClient rpcClient = JavaRemoteUtils.getFriendRemoteObject(serverAddress);
					CmsDiscuss cmsDiscuss = new CmsDiscuss();
					// The creator fields come from the logged-in agent and current app site in
					// SysConfig, and the device model goes into the phone field. The comment is
					// tied to this record by item id and community id.
					cmsDiscuss.setCreaterId(SysConfig.curAgent.getAgentId());
					cmsDiscuss.setCreaterPublishPointId(SysConfig.curAgent.getPublishPointId());
					cmsDiscuss.setCreaterAgentNo(SysConfig.curAgent.getUserName());
					cmsDiscuss.setCreaterHostId(SysConfig.curAppSite.getAppSiteId());
					cmsDiscuss.setCreaterHostAddress(SysConfig.curAppSite.getDomainAddress());
					cmsDiscuss.setCreatePhone(Build.MODEL);
					cmsDiscuss.setCreaterName(SysConfig.curAgent.getAgentName());
					cmsDiscuss.setContext(trim);
					cmsDiscuss.setCommuntyId(propertyUser.getCommuntyId());
					cmsDiscuss.setItemId(propertyUser.getId());
					// A saved comment returns as what 8 and is placed at the top of the list. A
					// status failure is what 9. mHandler closes the tip dialog opened above.
					rpcClient.callRemoteMethod("propertyUserManager", "saveDiscuss", new ICallRemoteJavaResponder() {
						@Override
						public void onResult(Object obj) {
							if (obj != null) {
								Message msg = Message.obtain();
								msg.what = 8;
								msg.obj = obj;
								mHandler.sendMessage(msg);
							}
						}

						@Override
						public void onStatus(Object obj) {
							Message msg = Message.obtain();
							msg.what = 9;
							mHandler.sendMessage(msg);
						}
					}, new Object[] { cmsDiscuss });
				}
			}
    	});
    	
		// Normal emoji items either act as a backspace or insert their text. GIF items insert
		// nothing.
		emojiView.setOnEmojiItemListener(new EmojiView.OnEmojiItemListener() {
			@Override
			public void itemClick(EmojiIcon item) {
				if (item == null) {
					return;
				}
				if (item.getType() == EmojiIcon.Type.NORMAL) {
					// The delete item sends a synthetic KEYCODE_DEL key-down to the input, so one
					// character is removed the same way the keyboard would remove it.
					if (item.getIconText().equals(EmojiDataUtils.DELETE_ICON)) {
						KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN,
								KeyEvent.KEYCODE_DEL);
						chat_input.getEt_input().onKeyDown(KeyEvent.KEYCODE_DEL,
								event);
					} else {
						String emojiString = item.getIconText();
						if (TextUtils.isEmpty(emojiString)) {
							return;
						}
						// Inserted at the selection start. Empty icon text was skipped above.
						int start = chat_input.getEt_input().getSelectionStart();
						chat_input.getEt_input().getText().insert(start, emojiString);
					}
				} else if (item.getType() == EmojiIcon.Type.GIF) {
					item.getIconText();
				}
			}
		});
    	
    	
    	// 物管点赞
    	cmsitem_praise_button.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if (propertyUser == null) {
					return;
				}
				// Liking is optimistic. The glyph, count and isPraise flag change locally whatever
				// the remote reply, and the responder ignores both result and status. For example,
				// a count of 4 shows 5 at once. Once isPraise is true, later taps only show a
				// toast.
				if (!propertyUser.getIsPraise()) {
					cmsitem_praise_button.setText("\ue63e");
					propertyUser.setPraiseCount(propertyUser.getPraiseCount() + 1);
					praisecount.setText("共"+propertyUser.getPraiseCount()+"人赞过");
					
					// 添加点赞记录
					PraiseUser praiseUser = new PraiseUser();
					praiseUser.setCreaterName(SysConfig.curAgent.getAgentName());
					praiseUser.setCreatePhone(Build.MODEL);
					praiseUser.setCreaterId(SysConfig.curAgent.getAgentId());
					praiseUser.setCreaterAgentNo(SysConfig.curAgent.getUserName());
					praiseUser.setCreaterPublishPointId(SysConfig.curAgent.getPublishPointId());
					praiseUser.setCreaterHostAddress(SysConfig.curAppSite.getDomainAddress());
					praiseUser.setCreaterHostId(SysConfig.curAppSite.getAppSiteId());
					// relationId ties the like to this record. The server call receives the record
					// id and this PraiseUser.
					praiseUser.setRelationId(propertyUser.getId());
					
					JavaRemoteCallClient rpcClient = JavaRemoteUtils.getFriendRemoteObject(serverAddress);
					rpcClient.callRemoteMethod("propertyUserManager", "addPraiseCount", new ICallRemoteJavaResponder() {
						@Override
						public void onResult(Object obj) {
						}
						@Override
						public void onStatus(Object obj) {
							
						}
					}, new Object[] { propertyUser.getId(), praiseUser});
					
					propertyUser.setIsPraise(true);
				}else{
					showToast("已经赞过了");
				}
			}
    	});
		// 物管吐槽
		cmsitem_bad_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (propertyUser == null) {
					return;
				}
				// Complaints follow the same optimistic, one-time pattern as likes, using
				// addBadCount and the isBad flag. For example, a count of 2 shows 3 at once.
				if (!propertyUser.getIsBad()) {
					cmsitem_bad_button.setText("\ue631");
					propertyUser.setBadCount(propertyUser.getBadCount() + 1);
					badcount.setText("共" + propertyUser.getBadCount() + "人吐槽");

					// 添加吐槽记录
					BadUser badUser = new BadUser();
					badUser.setCreaterName(SysConfig.curAgent.getAgentName());
					badUser.setCreatePhone(Build.MODEL);
					badUser.setCreaterId(SysConfig.curAgent.getAgentId());
					badUser.setCreaterAgentNo(SysConfig.curAgent.getUserName());
					badUser.setCreaterPublishPointId(SysConfig.curAgent.getPublishPointId());
					badUser.setCreaterHostAddress(SysConfig.curAppSite.getDomainAddress());
					badUser.setCreaterHostId(SysConfig.curAppSite.getAppSiteId());
					badUser.setRelationId(propertyUser.getId());

					JavaRemoteCallClient rpcClient = JavaRemoteUtils.getFriendRemoteObject(serverAddress);
					rpcClient.callRemoteMethod("propertyUserManager", "addBadCount", new ICallRemoteJavaResponder() {
						@Override
						public void onResult(Object obj) {
						}

						@Override
						public void onStatus(Object obj) {

						}
					}, new Object[]{propertyUser.getId(), badUser});

					propertyUser.setIsBad(true);
				} else {
					showToast("已经吐槽过了");
				}
			}
		});
	}

    /**
     * 处理远程调用返回的消息
     */
    private Handler mHandler = new Handler() {
    	@Override
    	public void handleMessage(Message msg) {
    		// Every message first closes any tip dialog, so a loading dialog opened before a
    		// remote call ends on any reply routed here.
    		closeTipDialog();
    		switch (msg.what) {
    		//获取物管基本人员
    		case 5:
    			// Case 5 stores the record, fills the header, and only then requests the first
    			// comment page.
    			propertyUser = (PropertyUser) msg.obj;
    			showCmsContent();
    			loadCmsDiscuss();
    			break;
    		// 获取物管人员失败
    		case 4:
				// Case 4: without the record nothing on this screen can work, so the activity
				// closes after the error toast.
				showToast(getResources().getString(R.string.neterror));
				finish();
				break;
			// 评论列表加载成功
			case 7:
				// Case 7 appends a page. With limit 10, a page of 10 keeps load-more on, while a
				// page of 7 or none turns it off, and it is not turned back on here.
				Paging paging = (Paging) msg.obj;
				List<CmsDiscuss> discussList = paging.getRecords();
				if (null != discussList && discussList.size() > 0) {
					mItems.addAll(discussList);
					cmsDiscussAdapter.notifyDataSetChanged();
				}
				if (null == discussList || discussList.size() < limit) {
					cmsDiscussList.setPullLoadEnable(false);
				}
				// The load-more spinner always stops. The empty tip shows only when no comment is
				// listed at all.
				cmsDiscussList.stopLoadMore();
				if (mItems.size() ==0){
					nodatatip.setText("暂无评论");
					nodatatip.setVisibility(View.VISIBLE);
				}else {
					nodatatip.setVisibility(View.GONE);
				}
				
				break;
			// 评论列表加载失败
			case 6:
				// Case 6 stops the spinner so the user can try loading more again.
				cmsDiscussList.stopLoadMore();
				showToast(getResources().getString(R.string.neterror));
				break;
			// 评论保存成功
			case 8:
        		CmsDiscuss discuss = (CmsDiscuss)msg.obj;
        		// Case 8 puts the new comment at index 0 and hides the empty tip.
        		mItems.add(0, discuss);
				nodatatip.setVisibility(View.GONE);
				cmsDiscussAdapter.notifyDataSetChanged();
        		break;
			// 评论保存失败
			case 9:
				// Case 9: the save failed, and only a toast is shown.
				showToast(getResources().getString(R.string.neterror));
				break;
			default:
				break;
    		}
    	}
    };
    
    @Override
    public Handler getHandler() {
        return mHandler;
    }
    
	/**
	 * 获取客户评论列表
	 */
    private void loadCmsDiscuss() {
		// The sort field and current agent id travel in a parameter map, alongside the catalog,
		// staff id, offset (mItems.size()) and limit.
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("sortField", "createTime");
		parameters.put("curAgentNo", SysConfig.curAgent.getAgentId());
    	JavaRemoteCallClient rpcClient = JavaRemoteUtils.getFriendRemoteObject(serverAddress);
		// A non-null result goes to case 7 as a Paging. A null result or a status failure goes to
		// case 6.
		rpcClient.callRemoteMethod("cmsManager", "getCmsDiscussPaging", new ICallRemoteJavaResponder() {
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

			@Override
			public void onStatus(Object obj) {
				Message msg = Message.obtain();
				msg.what = 6;
				msg.obj = obj;
				mHandler.sendMessage(msg);
			}
		}, new Object[] { catalogName, propertyUserId, mItems.size(), limit, parameters });
    }
	

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// A Back release while the emoji panel is visible hides the panel and keyboard and is
		// consumed, so the screen stays open. Any other key event is handled normally.
		if (event.getAction() == KeyEvent.ACTION_UP
				&& event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& mPanelRoot.getVisibility() == View.VISIBLE) {
			KPSwitchConflictUtil.hidePanelAndKeyboard(mPanelRoot);
			return true;
		}
		return super.dispatchKeyEvent(event);
	}
	
	private static final int REQUESTCODE_PUBLISH=1001;
	private static final int REQUESTCODE_PUBLISH_DISCUSS=1002;
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only REQUESTCODE_PUBLISH_DISCUSS results with RESULT_OK are handled. The returned
		// comment updates the text of a listed comment with the same id (ignoring case), or is
		// added at the top if no match is found.
		if (requestCode == REQUESTCODE_PUBLISH_DISCUSS && resultCode == RESULT_OK) {
			if (data != null) {
				CmsDiscuss cmsDiscuss = (CmsDiscuss) data.getSerializableExtra("cmsDiscuss");
				if (cmsDiscuss != null) {
					boolean isIncludeDisCuss = false;
					for (CmsDiscuss discuss : mItems) {
						if (discuss.getId().equalsIgnoreCase(cmsDiscuss.getId())) {
							isIncludeDisCuss = true;
							discuss.setContext(cmsDiscuss.getContext());
							break;
						}
					}
					if (!isIncludeDisCuss) {
						mItems.add(0, cmsDiscuss);
						nodatatip.setVisibility(View.GONE);
					}
					// Notified in both branches, since either one may change what the adapter
					// shows.
					cmsDiscussAdapter.notifyDataSetChanged();
				}
			}
		}
	}
}
