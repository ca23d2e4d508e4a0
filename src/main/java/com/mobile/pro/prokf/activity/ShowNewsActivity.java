/*
 * Shows one CMS item, fetched from a remote server by id, with its discussion list paged beneath
 * it and a chat-style input with an emoji panel for posting comments. initView builds the views,
 * and initData then reads the intent extras and calls loadCmsItem. initView must run first because
 * initData uses emojiView and cmsDiscussList. Every remote responder posts a numbered Message to
 * mHandler. Message 5 stores and renders the item and then starts paging discussions through
 * loadCmsDiscuss. Praise, bad, share and publish actions do nothing until the item is loaded, and
 * discussions published or edited in PublishDiscussActivity come back through onActivityResult.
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

import com.mobile.pro.prokf.R;
import com.mobile.pro.prokf.SysConfig;
import com.mobile.pro.prokf.adpter.CmsDiscussAdapter;
import com.mobile.pro.prokf.adpter.CmsForumDiscussAdapter;
import com.mobile.pro.prokf.base.BaseActivity;
import com.mobile.pro.prokf.customview.EmojiView;
import com.mobile.pro.prokf.customview.RobotChatInputView;
import com.mobile.pro.prokf.customview.XListView;
import com.mobile.pro.prokf.db.bean.Favorite;
import com.mobile.pro.prokf.mana.FavoriteManager;
import com.mobile.pro.prokf.model.EmojiIcon;
import com.mobile.pro.prokf.utils.CmsUtil;
import com.mobile.pro.prokf.utils.DateUtil;
import com.mobile.pro.prokf.utils.EmojiDataUtils;
import com.mobile.pro.prokf.utils.EmojiGroupEntityUtils;
import com.mobile.pro.prokf.utils.JavaRemoteUtils;
import com.mobile.pro.prokf.utils.ShareUtil;
import com.garrotix.biz.service.bean.BadUser;
import com.garrotix.biz.service.bean.CmsDiscuss;
import com.garrotix.biz.service.bean.CmsItem;
import com.garrotix.biz.service.bean.PraiseUser;
import com.garrotix.db.jdbc.Paging;
import com.garrotix.rpc.ICallRemoteJavaResponder;
import com.garrotix.rpc.JavaRemoteCallClient;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * CMS信息显示
 */
public class ShowNewsActivity extends BaseActivity {
    /**
     * Read from the intent and passed to every remote call and launched activity; "forum" chooses
     * the forum adapter and "business" hides the title, both compared ignoring case.
     */
    private String catalogName;
    /**
     * Base address for the remote client and for the share and favourite icon URLs built in
     * initListener.
     */
    private String serverAddress;
    private LinearLayout topLinearLayout;
    /**
     * Replaced by the loaded item on message 5 and by a returned item in onActivityResult;
     * showCmsContent reads every displayed value from it.
     */
    private CmsItem cmsItem;
    /**
     * Id from the intent, used as the key for local favourites and in remote calls, so favourite
     * removal works even before cmsItem arrives.
     */
    private String cmsItemId;
    private TextView cms_title;
    private TextView cmsitem_userName;
    private TextView cmsitem_createTime;
    private LinearLayout cmscontent;

    private TextView cmsitem_readcount;
    private TextView cmsitem_praise_button;
    private TextView cmsitem_bad_button;
    private TextView cmsitem_zhuanfa_button;
    private TextView cmsitem_shoucang_button;
    /**
     * Declared as BaseAdapter so that either adapter chosen in initData fits here.
     */
    private BaseAdapter cmsDiscussAdapter;
    /**
     * Shown with an empty-list text only when mItems is still empty after a page arrives; hidden
     * as soon as a discussion is added.
     */
    private TextView nodatatip;

    private TextView praisecount;
    private TextView badcount;

    /**
     * Handed to the adapter in initData; each change made to it in this class is followed by
     * notifyDataSetChanged.
     */
    private List<CmsDiscuss> mItems = new ArrayList<CmsDiscuss>();
    /**
     * Page size for discussion loading, and also the threshold that decides that the last page has
     * been reached.
     */
    private int limit = 10;
    private XListView cmsDiscussList;

    /**
     * Mirrors whether the local favourite store holds cmsItemId; set in initData and flipped by
     * the favourite button.
     */
    private boolean isFavorite = false;
    private View bad_container;

    //***********redirect start**************
    private static final int REQUESTCODE_PUBLISH = 1001;//发布新闻
    private static final int REQUESTCODE_PUBLISH_DISCUSS = 1002;//发布新闻评论
    //************表情**************
    private RobotChatInputView chat_input;
    /**
     * Panel that hosts the emoji view; dispatchKeyEvent checks whether it is visible.
     */
    private KPSwitchPanelLinearLayout mPanelRoot;
    private EmojiView emojiView;
    private ImageView ivemoji;//表情


    /**
     * 获取表情区域
     * @return
     */
    public KPSwitchPanelLinearLayout getmPanelRoot() {
        return mPanelRoot;
    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_show_cms_item);
        mPanelRoot = (KPSwitchPanelLinearLayout) findViewById(R.id.panel_root);
        // The emoji view is looked up inside the panel root, not the whole layout.
        emojiView = (EmojiView) mPanelRoot.findViewById(R.id.emoji_view);
        //**************聊天输入框**********
        chat_input = (RobotChatInputView) findViewById(R.id.chat_input);
        // The more button is made visible here; its click, set in initListener, opens the full
        // publish screen.
        chat_input.getIv_input_more().setVisibility(View.VISIBLE);
        chat_input.setHandler(mHandler);
        ivemoji = chat_input.getIv_emoji();//表情
        //***************************

        cmsDiscussList = (XListView) findViewById(R.id.cmsDiscussList);
        // The article header is inflated with no parent so that it can be attached to the list as
        // a header view.
        topLinearLayout = (LinearLayout)LayoutInflater.from(this).inflate(R.layout.cms_show_news,null);
        // Added as a non-selectable header, so the article scrolls together with the discussions
        // and takes list position 0.
        cmsDiscussList.addHeaderView(topLinearLayout,null,false);

        cms_title = (TextView)topLinearLayout.findViewById(R.id.cms_title);
        cmsitem_userName = (TextView)topLinearLayout.findViewById(R.id.cmsitem_userName);
        cmsitem_createTime = (TextView)topLinearLayout.findViewById(R.id.cmsitem_createTime);

        cmscontent = (LinearLayout)topLinearLayout.findViewById(R.id.cmscontent);
        cmsitem_readcount = (TextView)topLinearLayout.findViewById(R.id.cmsitem_readcount);
        cmsitem_praise_button = (TextView)topLinearLayout.findViewById(R.id.cmsitem_praise_button);
        cmsitem_zhuanfa_button = (TextView)topLinearLayout.findViewById(R.id.cmsitem_zhuanfa_button);
        cmsitem_shoucang_button = (TextView)topLinearLayout.findViewById(R.id.cmsitem_shoucang_button);
        nodatatip = (TextView)topLinearLayout.findViewById(R.id.nodatatip);

        praisecount = (TextView)topLinearLayout.findViewById(R.id.praisecount);
        badcount = (TextView)topLinearLayout.findViewById(R.id.badcount);
        bad_container = topLinearLayout.findViewById(R.id.bad_container);
        cmsitem_bad_button = (TextView)topLinearLayout.findViewById(R.id.cmsitem_bad_button);

        // Only paging at the bottom is used: pull-to-refresh stays off and load-more starts on.
        cmsDiscussList.setPullRefreshEnable(false);
        cmsDiscussList.setPullLoadEnable(true);
        cmsDiscussList.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {
                // Each load-more request fetches the next page, offset by how many discussions are
                // already held.
                loadCmsDiscuss();
            }
        });



        //********表情************
        KeyboardUtil.attach(this, mPanelRoot, new KeyboardUtil.OnKeyboardShowingListener() {
            @Override
            public void onKeyboardShowing(boolean isShowing) {
                // When the soft keyboard appears, the list jumps back to the article header.
                if (isShowing) {
                    scrollToTop();
                }
            }
        });
        //********表情************
        KPSwitchConflictUtil.attach(mPanelRoot, chat_input.getEt_input(), new KPSwitchConflictUtil.SwitchClickListener() {
            @Override
            public void onClickSwitch(View view, boolean switchToPanel) {
                // On a panel/keyboard switch the list scrolls to the top; switching to the emoji
                // panel drops focus from the input, and switching back requests focus so the
                // keyboard can return.
                scrollToTop();
                if (switchToPanel) {
                    chat_input.getEt_input().clearFocus();
                } else {
                    chat_input.getEt_input().requestFocus();
                }
            }
        },new KPSwitchConflictUtil.SubPanelAndTrigger(emojiView, ivemoji));
        //********表情************

    }

    /**
     * 插入消息
     */
    public void insertMsgText(String point)
    {
        // Inserts the text at the very start of the input, not at the cursor, and then focuses the
        // input.
        chat_input.getEt_input().getText().insert(0, point);
        chat_input.getEt_input().requestFocus();
    }

    // 滑动到开始
    private void scrollToTop() {
        // The layout is requested first and setSelection is posted, so the jump to position 0 runs
        // after the pending layout pass.
        cmsDiscussList.requestLayout();
        cmsDiscussList.post(new Runnable() {
            @Override
            public void run() {
                cmsDiscussList.setSelection(0);
            }
        });
    }

    /**
     * 修改自己的评论内容
     * @param cmsDiscuss
     */
    public void onEditDiscuss(CmsDiscuss cmsDiscuss)
    {
        // Opens the publish screen in edit mode with the existing discussion; the edited result
        // comes back under REQUESTCODE_PUBLISH_DISCUSS and is matched by id in onActivityResult.
        Intent intent = new Intent(this,PublishDiscussActivity.class);
        intent.putExtra("relationItem",cmsItem);
        intent.putExtra("cmsDiscuss",cmsDiscuss);
        intent.putExtra("serverAddress",serverAddress);
        intent.putExtra("catalogName",catalogName);
        goActivityForResult(intent, REQUESTCODE_PUBLISH_DISCUSS);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // These three extras drive the rest of the screen; catalogName is dereferenced below, so
        // it must be present.
        catalogName = getIntent().getStringExtra("catalogName");
        serverAddress = getIntent().getStringExtra("serverAddress");
        cmsItemId = getIntent().getStringExtra("cmsItemId");

      //************表情**************
        emojiView.initData(EmojiGroupEntityUtils.getEmojiGroupEntities(this));
      //************************

        if(catalogName.equalsIgnoreCase("forum")) {
            cmsDiscussAdapter = new CmsForumDiscussAdapter(this,mItems,serverAddress,catalogName);
        }else {
            cmsDiscussAdapter = new CmsDiscussAdapter(this,mItems,serverAddress,catalogName);
        }
        cmsDiscussList.setAdapter(cmsDiscussAdapter);

        // Favourite state comes from the local store, not from the server, so it is known before
        // the item loads.
        isFavorite = FavoriteManager.getFavorite(cmsItemId)!=null;
        if(!isFavorite)
        {
            // The two icon-font glyphs mark the not-favourite and favourite states; the favourite
            // click handler switches between the same two.
            cmsitem_shoucang_button.setText("\ue619");
        }else{
            cmsitem_shoucang_button.setText("\ue605");
        }

        if(catalogName.equalsIgnoreCase("business"))
        {
            this.cms_title.setVisibility(View.GONE);
        }

       // The item request is sent last, after the adapter and header state are ready for its
       // reply.
       loadCmsItem();
    }

    private void showCmsContent()
    {
        tv_title.setText("新闻");
        this.cms_title.setText(cmsItem.getTitle());
        cmsitem_userName.setText("来源:"+cmsItem.getSource());

        // Creation time is formatted by DateUtil before display.
        cmsitem_createTime.setText(DateUtil.getTimestampString(cmsItem.getCreateTime()));

        // Counts come from the item as loaded and are rewritten locally when the praise or bad
        // buttons are pressed.
        praisecount.setText("共"+cmsItem.getPraiseCount()+"人赞过");
        badcount.setText("共"+cmsItem.getBadCount()+"人吐槽");

        // The praise-list link is attached only if the count is above zero when this method runs.
        if(cmsItem.getPraiseCount()>0)
        {
            praisecount.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ShowNewsActivity.this,CmsPraiseListActivity.class);
                    intent.putExtra("relationId",cmsItem.getId());
                    intent.putExtra("serverAddress",serverAddress);
                    intent.putExtra("catalogName",catalogName);

                    goActivity(intent);
                }
            });
        }

        // Each button shows one glyph when the current agent has already acted on the item and
        // another glyph otherwise.
        String praiseBtnCode = cmsItem.getIsPraise() ? "\ue63e":"\ue60f";
        cmsitem_praise_button.setText(praiseBtnCode);
        String badBtnCode = cmsItem.getIsBad() ? "\ue631":"\ue618";
        cmsitem_bad_button.setText(badBtnCode);

        cmsitem_readcount.setText("浏览"+cmsItem.getReadCount()+"次");
        // The item body is rendered into the cmscontent container of the header.
        CmsUtil.showCmsContent(this,cmscontent,cmsItem.getContext(),true,16);
    }

    @Override
    public void initListener() {
        //************表情**************
        chat_input.initClick();
        chat_input.setInputListener(new RobotChatInputView.InputListener() {
            @Override
            public void sendTxtMsg(String txt) {
                // Text is trimmed first, so input that is only whitespace sends nothing; nothing
                // is sent while cmsItem is still null either.
                String content = txt.trim();
                if(!TextUtils.isEmpty(content) && cmsItem != null) {
                    // The progress dialog opened here is closed by mHandler when message 8 or 9
                    // arrives.
                    openTipDialog(getResources().getString(R.string.saveloading));
                    JavaRemoteCallClient friendRemoteObject = JavaRemoteUtils.getFriendRemoteObject(serverAddress);
                    CmsDiscuss cmsDiscuss = new CmsDiscuss();
                    // Author fields come from the current agent and app site in SysConfig, and the
                    // device model is recorded as the phone.
                    cmsDiscuss.setCreaterId(SysConfig.curAgent.getAgentId());
                    cmsDiscuss.setCreaterAgentNo(SysConfig.curAgent.getUserName());
                    cmsDiscuss.setCreaterPublishPointId(SysConfig.curAgent.getPublishPointId());
                    cmsDiscuss.setCreaterHostId(SysConfig.curAppSite.getAppSiteId());
                    cmsDiscuss.setCreaterHostAddress(SysConfig.curAppSite.getDomainAddress());
                    cmsDiscuss.setCreatePhone(android.os.Build.MODEL);
                    cmsDiscuss.setCreaterName(SysConfig.curAgent.getAgentName());

                    cmsDiscuss.setContext(content);
                    // The discussion is tied to the item's id and to its community id.
                    cmsDiscuss.setCommuntyId(cmsItem.getCommuntyId());
                    cmsDiscuss.setItemId(cmsItem.getId());

                    // A non-null result posts message 8 with the saved discussion, and a status
                    // callback posts message 9, which shows a network error.
                    ICallRemoteJavaResponder responder = new ICallRemoteJavaResponder() {
                        @Override
                        public void onResult(Object result) {
                            if (null != result) {
                                Message msg = Message.obtain();
                                msg.what = 8;
                                msg.obj = result;
                                mHandler.sendMessage(msg);
                            }
                        }

                        @Override
                        public void onStatus(Object result) {
                            Message msg = Message.obtain();
                            msg.what = 9;
                            mHandler.sendMessage(msg);
                        }
                    };
                    friendRemoteObject.callRemoteMethod("cmsManager", "saveDiscuss", responder, new Object[]{catalogName,cmsDiscuss});
                }
            }
        });

        emojiView.setOnEmojiItemListener(new EmojiView.OnEmojiItemListener() {
            @Override
            public void itemClick(EmojiIcon emojiIcon) {
                // A null icon is ignored. Normal icons either delete or insert text, and for GIF
                // icons only the path is read.
                if(emojiIcon==null)
                    return;
                if(emojiIcon.getType() == EmojiIcon.Type.NORMAL) {
                    if(emojiIcon.getIconText().equals(EmojiDataUtils.DELETE_ICON))
                    {
                        // The delete icon sends a DEL key-down to the input, which removes text
                        // the way the backspace key does.
                        KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN,
                                KeyEvent.KEYCODE_DEL);
                        chat_input.getEt_input().onKeyDown(KeyEvent.KEYCODE_DEL, event);
                    }else{
                        String emojiDesc = emojiIcon.getIconText();
                        if(TextUtils.isEmpty(emojiDesc))
                            return;
                        // Emoji text is inserted at the cursor; for example, with the cursor at 3
                        // in "abcdef" the emoji lands between "c" and "d".
                        int curPos = chat_input.getEt_input().getSelectionStart();
                        chat_input.getEt_input().getText().insert(curPos,emojiDesc);
                    }
                }else  if(emojiIcon.getType() == EmojiIcon.Type.GIF)
                {
                    String gifPath = emojiIcon.getIconText();
                }
            }
        });
        //************表情**************

        cmsitem_praise_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored until the item has loaded.
                if(cmsItem==null)
                    return;
                // The icon and count update locally before the remote call is made, and isPraise
                // is set right after the call is sent; the responder acts on no reply. A second
                // press only shows a toast.
                if(!cmsItem.getIsPraise()) {
                    cmsitem_praise_button.setText("\ue63e");
                    cmsItem.setPraiseCount(cmsItem.getPraiseCount()+1);
                    praisecount.setText("共"+cmsItem.getPraiseCount()+"人赞过");

                    PraiseUser praiseUser = new PraiseUser();
                    praiseUser.setCreaterName(SysConfig.curAgent.getAgentName());
                    praiseUser.setCreatePhone(android.os.Build.MODEL);
                    praiseUser.setCreaterId(SysConfig.curAgent.getAgentId());
                    praiseUser.setCreaterAgentNo(SysConfig.curAgent.getUserName());
                    praiseUser.setCreaterPublishPointId(SysConfig.curAgent.getPublishPointId());
                    praiseUser.setCreaterHostAddress(SysConfig.curAppSite.getDomainAddress());
                    praiseUser.setCreaterHostId(SysConfig.curAppSite.getAppSiteId());
                    // The relation id is the id from the intent, not cmsItem.getId().
                    praiseUser.setRelationId(cmsItemId);
                    JavaRemoteCallClient friendRemoteObject = JavaRemoteUtils.getFriendRemoteObject(serverAddress);
                    ICallRemoteJavaResponder responder = new ICallRemoteJavaResponder() {
                        @Override
                        public void onResult(Object result) {
                            if (null != result) {

                            }
                        }

                        @Override
                        public void onStatus(Object result) {

                        }
                    };
                    friendRemoteObject.callRemoteMethod("cmsManager", "addItemPraiseCount", responder, new Object[]{catalogName, cmsItemId, praiseUser});
                    cmsItem.setIsPraise(true);
                }else{
                    showToast("已经赞过了");
                }
            }
        });

        cmsitem_bad_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(cmsItem==null)
                    return;
                // Same flow as praise: local icon and count first, then the remote call, then the
                // flag that blocks a second press.
                if(!cmsItem.getIsBad()) {
                    cmsitem_bad_button.setText("\ue631");
                    cmsItem.setBadCount(cmsItem.getBadCount()+1);

                    badcount.setText("共"+cmsItem.getBadCount()+"人吐槽");

                    BadUser userObj = new BadUser();
                    userObj.setCreaterName(SysConfig.curAgent.getAgentName());
                    userObj.setCreatePhone(android.os.Build.MODEL);
                    userObj.setCreaterId(SysConfig.curAgent.getAgentId());
                    userObj.setCreaterAgentNo(SysConfig.curAgent.getUserName());
                    userObj.setCreaterPublishPointId(SysConfig.curAgent.getPublishPointId());
                    userObj.setCreaterHostAddress(SysConfig.curAppSite.getDomainAddress());
                    userObj.setCreaterHostId(SysConfig.curAppSite.getAppSiteId());
                    userObj.setRelationId(cmsItemId);

                    JavaRemoteCallClient friendRemoteObject = JavaRemoteUtils.getFriendRemoteObject(serverAddress);
                    ICallRemoteJavaResponder responder = new ICallRemoteJavaResponder() {
                        @Override
                        public void onResult(Object result) {
                            if (null != result) {

                            }
                        }

                        @Override
                        public void onStatus(Object result) {

                        }
                    };
                    friendRemoteObject.callRemoteMethod("cmsManager", "addItemBadCount", responder, new Object[]{catalogName, cmsItemId, userObj});
                    cmsItem.setIsBad(true);
                }else{
                    showToast("已经吐槽过了");
                }
            }
        });

        cmsitem_shoucang_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Adding needs the loaded item for its title and image; removing needs only
                // cmsItemId.
                if(!isFavorite) {
                    if(cmsItem==null)
                        return;
                    Favorite favorite = new Favorite();
                    favorite.setUserId(SysConfig.curAgent.getAgentId());
                    // The saved catalog is fixed to "news", and the real catalog goes into
                    // subCatalogName.
                    favorite.setType(1);
                    favorite.setSubCatalogName(catalogName);
                    favorite.setCatalogName("news");
                    favorite.setRelationId(cmsItemId);
                    favorite.setCreateTime(new Date());
                    favorite.setServerAddress(serverAddress);
                    // The icon is set only when the item has images; it is built from the first
                    // image, as serverAddress + "/getCommonFile/" + that image's saved file name.
                    if(cmsItem.getImages()!=null&&cmsItem.getImages().size()>0)
                    {
                        favorite.setIcon(serverAddress + "/getCommonFile/"+cmsItem.getImages().get(0).getSaveFileName());
                    }
                    favorite.setTitle(cmsItem.getTitle());

                    // Stored locally; the icon and flag change only after the save call returns.
                    favorite.save();
                    cmsitem_shoucang_button.setText("\ue605");
                    isFavorite = true;
                }else{
                    // Removes the favourite by relation id and restores the not-favourite glyph.
                    FavoriteManager.deleteFavorite(cmsItemId);
                    cmsitem_shoucang_button.setText("\ue619");
                    isFavorite = false;
                }
            }
        });

        cmsitem_zhuanfa_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(cmsItem==null)
                    return;
                String title = cmsItem.getTitle();
                // If encoding fails the URL stays empty and sharing still goes ahead with it.
                String url = "";
                try {
                    // Only catalogName is URL-encoded; the id and server address are joined as
                    // they are.
                    url = serverAddress+"/cmsshow.jsp?id="+cmsItemId+"&catalogName="+java.net.URLEncoder.encode(catalogName, "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                String imageurl = "";
                // The share image is the first entry of the semicolon-separated imgs string, so
                // "a.png;b.png" gives "a.png"; if the string is null or empty, the server's
                // default image is used.
                if(cmsItem.getImgs() !=null && cmsItem.getImgs().length()>0)
                {
                    imageurl = cmsItem.getImgs().split(";")[0];
                }else{
                    imageurl = serverAddress+"/defautImage.png";
                }
                String content = cmsItem.getTitle();
                // The title is used both as the share title and as the share text.
                ShareUtil.showShare(getBaseContext(),title,url,imageurl,content);
            }
        });

        chat_input.getIv_input_more().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the full publish screen for a new discussion, but only once the item has
                // loaded; its result is handled in onActivityResult.
                if(cmsItem==null)
                    return;
                Intent intent = new Intent(ShowNewsActivity.this,PublishDiscussActivity.class);
                intent.putExtra("relationItem",cmsItem);
                intent.putExtra("serverAddress",serverAddress);
                intent.putExtra("catalogName",catalogName);
                goActivityForResult(intent, REQUESTCODE_PUBLISH_DISCUSS);
            }
        });
    }

    @Override
    public Handler getHandler() {
        return mHandler;
    }

    /**
     * Asks the server for the item and the current agent's view of it; a non-null reply posts
     * message 5, a null reply posts 4 and closes the screen, and a status callback posts 6.
     */
    private void loadCmsItem() {
        JavaRemoteCallClient friendRemoteObject = JavaRemoteUtils.getFriendRemoteObject(serverAddress);
        ICallRemoteJavaResponder responder = new ICallRemoteJavaResponder() {
            @Override
            public void onResult(Object result) {
                if (null != result) {
                    Message msg = Message.obtain();
                    msg.what = 5;
                    msg.obj = result;
                    mHandler.sendMessage(msg);
                }else{
                    Message msg = Message.obtain();
                    msg.what = 4;
                    msg.obj = result;
                    mHandler.sendMessage(msg);
                }
            }

            @Override
            public void onStatus(Object result) {
                Message msg = Message.obtain();
                msg.what = 6;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };
        friendRemoteObject.callRemoteMethod("cmsManager", "getCmsItem", responder, new Object[]{catalogName,cmsItemId, SysConfig.curAgent.getAgentId()});
    }

    /**
     * Requests the next page sorted by createTime. The offset is mItems.size(), so after two full
     * pages of 10 the next call starts at 20.
     */
    private void loadCmsDiscuss() {
        Map<String,Object> filter = new HashMap<String,Object>();
        filter.put("sortField","createTime");
        filter.put("curAgentNo", SysConfig.curAgent.getAgentId());
        JavaRemoteCallClient friendRemoteObject = JavaRemoteUtils.getFriendRemoteObject(serverAddress);
        ICallRemoteJavaResponder responder = new ICallRemoteJavaResponder() {
            @Override
            public void onResult(Object result) {
                // A null reply and a status callback both post message 6, which stops the
                // load-more footer and shows a network error.
                if (null != result) {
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
            public void onStatus(Object result) {
                Message msg = Message.obtain();
                msg.what = 6;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };
        friendRemoteObject.callRemoteMethod("cmsManager", "getCmsDiscussPaging", responder, new Object[]{catalogName,cmsItemId,mItems.size(),limit,filter});
    }

    /**
     * Created without a looper argument while the activity is constructed, so handleMessage runs
     * on the main thread and may touch views.
     */
    private Handler mHandler = new Handler(){
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            // Every message closes the progress dialog first, whichever request it answers.
            closeTipDialog();
            switch (msg.what)
            {
                case 4:
                    // A missing item closes the screen and a toast tells the user the data does
                    // not exist.
                    finish();
                    showToast("不存在请求的数据");
                    break;
                case 5:
                    // cmsItem stays null until this message arrives. The praise, bad and favourite
                    // click handlers do nothing with it until it is set.
                    cmsItem = (CmsItem) msg.obj;
                    showCmsContent();
                    // Discussions are requested only after the item is shown, so each page's
                    // remote call goes out with a loaded item.
                    loadCmsDiscuss();
                    break;
                case 6:
                    // Stops the load-more footer so that the user can try again.
                    cmsDiscussList.stopLoadMore();
                    showToast(getResources().getString(R.string.neterror));
                    break;
                case 7:
                   // The reply is a Paging whose records are the discussions of one page.
                   Paging discussPaging =  (Paging)msg.obj;
                   List<CmsDiscuss> records = discussPaging.getRecords();
                    if(records!=null&&records.size()>0)
                    {
                        mItems.addAll(records);
                        cmsDiscussAdapter.notifyDataSetChanged();
                    }
                    // A short or missing page ends paging; for example, 4 records with a limit of
                    // 10 turns load-more off for good.
                    if(records==null||records.size()<limit)
                    {
                        cmsDiscussList.setPullLoadEnable(false);
                    }
                    cmsDiscussList.stopLoadMore();
                    if(mItems.size()==0)
                    {
                        nodatatip.setText("暂无评论");
                        nodatatip.setVisibility(View.VISIBLE);
                    }else{
                        nodatatip.setVisibility(View.GONE);
                    }
                    break;
                case 8:
                    // The newly saved discussion goes to the top of the list, ahead of the older
                    // ones.
                    CmsDiscuss cmsDiscussRet = (CmsDiscuss)msg.obj;
                    mItems.add(0,cmsDiscussRet);
                    nodatatip.setVisibility(View.GONE);
                    cmsDiscussAdapter.notifyDataSetChanged();
                    // When a community site is configured, a scoring call goes to that site's
                    // server with no responder, so its result is not handled.
                    if(SysConfig.communityAppSite!=null) {
                        //发布到所属的社区服务器上
                        JavaRemoteCallClient friendRemoteObject = JavaRemoteUtils.getFriendRemoteObject(SysConfig.communityAppSite.getDomainAddress());
                        friendRemoteObject.callRemoteMethod("cmsManager", "addDiscussScore", null, new Object[]{SysConfig.curAgent.getUserName(), SysConfig.communityId,catalogName});
                    }
                    break;
                case 9:
                    // A status callback from the save shows a network error.
                    showToast(getResources().getString(R.string.neterror));
                    break;
            }
        }
    };

    /**
     * 发布结果返回
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result from REQUESTCODE_PUBLISH replaces the displayed item and redraws the header.
        if (requestCode == REQUESTCODE_PUBLISH && resultCode == RESULT_OK) {
            if (data != null) {
                CmsItem cmsItem = (CmsItem)data.getSerializableExtra("cmsItem");
                 if(cmsItem !=null)
                {
                    this.cmsItem = cmsItem;
                    showCmsContent();
                }
            }
        }else
        if (requestCode == REQUESTCODE_PUBLISH_DISCUSS && resultCode == RESULT_OK) {
            if (data != null) {
                CmsDiscuss cmsDiscuss = (CmsDiscuss)data.getSerializableExtra("cmsDiscuss");
                if(cmsDiscuss !=null)
                {
                    // Discussion ids are compared ignoring case. A match, such as an edited
                    // discussion already in the list, gets only its text replaced and keeps its
                    // place.
                    boolean isHave = false;
                    for (CmsDiscuss discuss:mItems)
                    {
                        if(discuss.getId().equalsIgnoreCase(cmsDiscuss.getId()))
                        {
                            discuss.setContext(cmsDiscuss.getContext());
                            isHave = true;
                            break;
                        }
                    }
                    // An unmatched discussion is new and is added at the top, which also hides the
                    // empty-list tip.
                    if(!isHave) {
                        mItems.add(0, cmsDiscuss);
                        nodatatip.setVisibility(View.GONE);
                    }
                    cmsDiscussAdapter.notifyDataSetChanged();
                }
            }
        }
    }


    //*************表情***************


    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back is handled on key-up: an open emoji panel is closed together with the keyboard and
        // the event is consumed; otherwise the default back handling runs.
        if (event.getAction() == KeyEvent.ACTION_UP
                && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (mPanelRoot.getVisibility() == View.VISIBLE) {
                KPSwitchConflictUtil.hidePanelAndKeyboard(mPanelRoot);
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
