/*
 * Shows one content item fetched from a remote server, with its discussion thread paged underneath
 * it and a chat-style input for posting replies. initView builds the screen and a header view for
 * the item. initData picks the list adapter, reads the local favorite state and starts the item
 * request. Every remote reply is posted as a numbered Message to mHandler, which fills the header
 * and then asks for the first discussion page. Praise, dislike, favorite, share, chat and edit
 * actions all work on the shared cmsItem field, which stays null until the item has loaded.
 */
package com.mobile.pro.prokf.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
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
import cn.jzvd.JZVideoPlayer;

import com.bumptech.glide.Glide;
import com.mobile.pro.prokf.R;
import com.mobile.pro.prokf.SysConfig;
import com.mobile.pro.prokf.adpter.CmsDiscussAdapter;
import com.mobile.pro.prokf.adpter.CmsForumDiscussAdapter;
import com.mobile.pro.prokf.base.BaseActivity;
import com.mobile.pro.prokf.bean.CmsMsg;
import com.mobile.pro.prokf.customview.CycleTransform;
import com.mobile.pro.prokf.customview.EmojiView;
import com.mobile.pro.prokf.customview.RobotChatInputView;
import com.mobile.pro.prokf.customview.XListView;
import com.mobile.pro.prokf.db.bean.Favorite;
import com.mobile.pro.prokf.dialog.SendRedPackageDialog;
import com.mobile.pro.prokf.mana.ContactManager;
import com.mobile.pro.prokf.mana.FavoriteManager;
import com.mobile.pro.prokf.model.EmojiIcon;
import com.mobile.pro.prokf.utils.CmsUtil;
import com.mobile.pro.prokf.utils.DateUtil;
import com.mobile.pro.prokf.utils.EmojiDataUtils;
import com.mobile.pro.prokf.utils.EmojiGroupEntityUtils;
import com.mobile.pro.prokf.utils.JavaRemoteUtils;
import com.mobile.pro.prokf.utils.ShareUtil;
import com.mobile.pro.prokf.utils.StringUtil;
import com.garrotix.biz.service.bean.Agent;
import com.garrotix.biz.service.bean.BadUser;
import com.garrotix.biz.service.bean.CmsDiscuss;
import com.garrotix.biz.service.bean.CmsItem;
import com.garrotix.biz.service.bean.CmsType;
import com.garrotix.biz.service.bean.PraiseUser;
import com.garrotix.biz.service.bean.RedPackage;
import com.garrotix.db.jdbc.Paging;
import com.garrotix.rpc.ICallRemoteJavaResponder;
import com.garrotix.rpc.JavaRemoteCallClient;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The item and its discussions arrive asynchronously, so most click handlers return early while
 * cmsItem is still null. List state lives in mItems, which the adapter reads directly.
 */
public class ShowCmsItemActivity extends BaseActivity {

    private LinearLayout cmscontent;
    private TextView cmsitem_userName;
    private TextView cmsitem_createTime;
    private ImageView cmsitem_iv_image;
    private TextView cmsitem_praise_button;
    private TextView cmsitem_shoucang_button;
    private TextView cmsitem_zhuanfa_button;
    private TextView cmsitem_readcount;
    private TextView cmsitem_bad_button;
    private TextView praisecount;
    private TextView cmsTypetitle;
    private TextView badcount;
    private TextView address;
    private TextView cms_title;
    private TextView price;
    private TextView oldprice;
    private View cmsTypeLayout;
    private View title_layout;

    private View userlayout;
    private View bad_container;
    private View gislayout;
    private View pricelayout;

    private XListView cmsDiscussList;
    private LinearLayout topLinearLayout;
    /**
     * The same list object is handed to the adapter. Changes here appear on screen only after
     * notifyDataSetChanged. Its size is also the offset for the next page request.
     */
    private List<CmsDiscuss> mItems = new ArrayList<CmsDiscuss>();
    /**
     * Set in initData to one of two adapter classes, chosen by catalogName.
     */
    private BaseAdapter cmsDiscussAdapter;
    /**
     * Page size for discussion requests. A page with fewer records than this turns off load-more.
     */
    private int limit = 10;
    /**
     * Placeholder inside the header, shown only when the discussion list is empty after a page
     * load.
     */
    private TextView nodatatip;
    private TextView redpackagebutton;

    private String catalogName;
    private KPSwitchPanelLinearLayout mPanelRoot;
    private RobotChatInputView chat_input;
    private EmojiView emojiView;
    private ImageView ivemoji;

    /**
     * Derived from catalogName in initView. Its showTitle, showSelectGis and showPrice flags
     * decide which header sections are visible and whether the price click handler is attached.
     */
    private CmsUtil.CmsCatalogInfo cmsCatalogInfo;


    private String serverAddress;
    /**
     * Taken from the launching Intent. It is the key for the item request, favorites, praise,
     * dislike and share links, and it is used even before cmsItem exists.
     */
    private String cmsItemId;
    /**
     * Null until message 5 arrives, and replaced when the edit screen returns a new copy.
     */
    private CmsItem cmsItem;


    /**
     * Request codes that onActivityResult uses to tell a returned edited item from a returned new
     * or edited discussion.
     */
    private static final int REQUESTCODE_PUBLISH = 1001;
    private static final int REQUESTCODE_PUBLISH_DISCUSS = 1002;

    /**
     * Gives other code access to the container that holds the emoji panel.
     */
    public KPSwitchPanelLinearLayout getmPanelRoot() {
        return mPanelRoot;
    }

    /**
     * The video player gets the back key first, so a playing or enlarged video is handled before
     * the activity closes.
     */
    @Override
    public void onBackPressed() {
        if (JZVideoPlayer.backPress()) {
            return;
        }
        super.onBackPressed();
    }

    /**
     * Reads the three Intent extras this screen depends on, then looks up every view. The item
     * header is a separate inflated layout added as the list header, which is why most fields are
     * found on topLinearLayout rather than on the activity.
     */
    @Override
    public void initView() {
        setContentView(R.layout.activity_show_cms_item);
        catalogName = getIntent().getStringExtra("catalogName");
        serverAddress = getIntent().getStringExtra("serverAddress");
        cmsItemId = getIntent().getStringExtra("cmsItemId");
        // Every visibility flag used below comes from this lookup. It must run before any of those
        // checks.
        cmsCatalogInfo = CmsUtil.getCmsCatalogInfo(catalogName);

        mPanelRoot = (KPSwitchPanelLinearLayout) findViewById(R.id.panel_root);
        emojiView = (EmojiView) mPanelRoot.findViewById(R.id.emoji_view);
        chat_input = (RobotChatInputView) findViewById(R.id.chat_input);
        // The extra button is made visible here. Its click handler, attached in initListener,
        // opens the full discussion editor instead of sending inline text.
        chat_input.getIv_input_more().setVisibility(View.VISIBLE);
        // The input view receives the same handler that processes remote replies.
        chat_input.setHandler(mHandler);
        ivemoji = chat_input.getIv_emoji();

        cmsDiscussList = (XListView) findViewById(R.id.cmsDiscussList);
        // The header is inflated without a parent and added as a non-selectable header, so the
        // item body scrolls together with the discussions and cannot be clicked as a list row.
        topLinearLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.cms_show_view, null);
        cmsDiscussList.addHeaderView(topLinearLayout, null, false);

        cmsTypeLayout = topLinearLayout.findViewById(R.id.cmsTypeLayout);
        cmsTypetitle = (TextView) topLinearLayout.findViewById(R.id.cmsTypetitle);

        cms_title = (TextView) topLinearLayout.findViewById(R.id.cms_title);
        title_layout = topLinearLayout.findViewById(R.id.title_layout);
        if (!cmsCatalogInfo.showTitle) {
            title_layout.setVisibility(View.GONE);
        }

        cmsitem_iv_image = (ImageView) topLinearLayout.findViewById(R.id.cmsitem_iv_image);
        cmsitem_userName = (TextView) topLinearLayout.findViewById(R.id.cmsitem_userName);
        cmsitem_createTime = (TextView) topLinearLayout.findViewById(R.id.cmsitem_createTime);
        cmscontent = (LinearLayout) topLinearLayout.findViewById(R.id.cmscontent);

        cmsitem_readcount = (TextView) topLinearLayout.findViewById(R.id.cmsitem_readcount);
        cmsitem_praise_button = (TextView) topLinearLayout.findViewById(R.id.cmsitem_praise_button);
        cmsitem_zhuanfa_button = (TextView) topLinearLayout.findViewById(R.id.cmsitem_zhuanfa_button);
        cmsitem_shoucang_button = (TextView) topLinearLayout.findViewById(R.id.cmsitem_shoucang_button);
        redpackagebutton = (TextView) topLinearLayout.findViewById(R.id.redpackagebutton);
        nodatatip = (TextView) topLinearLayout.findViewById(R.id.nodatatip);
        praisecount = (TextView) topLinearLayout.findViewById(R.id.praisecount);
        badcount = (TextView) topLinearLayout.findViewById(R.id.badcount);
        bad_container = topLinearLayout.findViewById(R.id.bad_container);
        cmsitem_bad_button = (TextView) topLinearLayout.findViewById(R.id.cmsitem_bad_button);


        userlayout = topLinearLayout.findViewById(R.id.userlayout);
        gislayout = topLinearLayout.findViewById(R.id.gislayout);
        address = (TextView) topLinearLayout.findViewById(R.id.address);
        if (cmsCatalogInfo.showSelectGis) {
            gislayout.setVisibility(View.VISIBLE);
        } else {
            gislayout.setVisibility(View.GONE);
        }
        pricelayout = topLinearLayout.findViewById(R.id.pricelayout);
        price = (TextView) topLinearLayout.findViewById(R.id.price);
        oldprice = (TextView) topLinearLayout.findViewById(R.id.oldprice);
        // The old price is drawn with a strike-through so it reads as a former price next to the
        // current one.
        oldprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        if (cmsCatalogInfo.showPrice) {
            pricelayout.setVisibility(View.VISIBLE);
        } else {
            pricelayout.setVisibility(View.GONE);
        }
        // Only load-more is enabled. Each time the user pulls past the end, loadCmsDiscuss
        // requests the next page, starting at mItems.size().
        cmsDiscussList.setPullRefreshEnable(false);
        cmsDiscussList.setPullLoadEnable(true);
        cmsDiscussList.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {
                loadCmsDiscuss();
            }
        });

        // When the soft keyboard opens, the list is moved back to its first row so the header
        // stays in view while the user types.
        KeyboardUtil.attach(this, mPanelRoot, new KeyboardUtil.OnKeyboardShowingListener() {
            @Override
            public void onKeyboardShowing(boolean isShowing) {
                if(isShowing){
                    scrollToTop();
                }
            }
        });


        // Clicking the emoji trigger switches between the emoji panel and the keyboard. Focus is
        // cleared when the panel is shown and requested again when switching back, so the keyboard
        // and panel don't both claim the input.
        KPSwitchConflictUtil.attach(mPanelRoot, chat_input.getEt_input(), new KPSwitchConflictUtil.SwitchClickListener() {
            @Override
            public void onClickSwitch(View v, boolean switchToPanel) {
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
     * Places the given text at position 0 of the input, not at the caret, and then focuses the
     * input.
     */
    public void insertMsgText(String msgText) {
        chat_input.getEt_input().getText().insert(0, msgText);
        chat_input.getEt_input().requestFocus();
    }

    /**
     * Requests a layout first and then posts the selection. Posting runs setSelection(0) only
     * after the pending layout pass, so it applies to the new list size and is not overwritten by
     * the relayout.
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

    /**
     * Opens the discussion editor for an existing discussion. The result comes back under
     * REQUESTCODE_PUBLISH_DISCUSS, where onActivityResult matches it by id and updates the text in
     * place.
     */
    public void onEditDiscuss(CmsDiscuss cmsDiscuss) {
        Intent intent = new Intent(ShowCmsItemActivity.this, PublishDiscussActivity.class);
        intent.putExtra("relationItem", cmsItem);
        intent.putExtra("cmsDiscuss", cmsDiscuss);
        intent.putExtra("serverAddress", serverAddress);
        intent.putExtra("catalogName", catalogName);
        goActivityForResult(intent, REQUESTCODE_PUBLISH_DISCUSS);
    }

    /**
     * Depends on views found in initView: emojiView, cmsDiscussList and cmsitem_shoucang_button
     * must already be set.
     */
    @Override
    public void initData(Bundle paramBundle) {
        emojiView.initData(EmojiGroupEntityUtils.getEmojiGroupEntities(this));
        // The forum catalog gets its own adapter class. Both adapters share mItems, serverAddress
        // and catalogName, so the handler code that updates the list works the same for either.
        if (catalogName.equalsIgnoreCase("forum")) {
            cmsDiscussAdapter = new CmsForumDiscussAdapter(this, mItems, serverAddress, catalogName);
        } else {
            cmsDiscussAdapter = new CmsDiscussAdapter(this, mItems, serverAddress, catalogName);
        }
        cmsDiscussList.setAdapter(cmsDiscussAdapter);

        // Favorite state comes only from the local store keyed by cmsItemId, not from the server,
        // and it is known before the item loads.
        boolean isExists = false;
        Favorite favorite = FavoriteManager.getFavorite(cmsItemId);
        if (favorite != null) {
            isExists = true;
        }
        isFavorite = isExists;
        if (!isFavorite) {
            // The two glyph strings mark the not-favorite and favorite states. The click handler
            // below switches between exactly these two values.
            cmsitem_shoucang_button.setText("\uE619");
        } else {
            cmsitem_shoucang_button.setText("\uE605");
        }

        // Business items hide the title text even if the catalog info allows a title.
        if (catalogName.equalsIgnoreCase("business")) {
            cms_title.setVisibility(View.GONE);
        }
        // Returns immediately. The header is filled only when the reply arrives as message 5.
        loadCmsItem();
    }

    /**
     * Copies cmsItem into the header and toolbar. It is called when the item first loads and again
     * after the edit screen returns a new copy, so cmsItem must be non-null here. Click listeners
     * set here are replaced each time it runs.
     */
    private void showCmsContent() {
        // The red-package button appears only for these seven catalog names, matched without
        // regard to case. Every other catalog hides it.
        if (this.cmsItem.getCatalogName().equalsIgnoreCase("album")
                || this.cmsItem.getCatalogName().equalsIgnoreCase("forum")
                || this.cmsItem.getCatalogName().equalsIgnoreCase("notice")
                || this.cmsItem.getCatalogName().equalsIgnoreCase("relellion")
                || this.cmsItem.getCatalogName().equalsIgnoreCase("repair")
                || this.cmsItem.getCatalogName().equalsIgnoreCase("volunteer")
                || this.cmsItem.getCatalogName().equalsIgnoreCase("food")) {
            redpackagebutton.setVisibility(View.VISIBLE);
            redpackagebutton.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            SendRedPackageDialog sendRedPackageDialog = new SendRedPackageDialog();
                            // The recipient fields come from the item's creator and the sender
                            // fields from the current agent and app site. The sender phone field
                            // holds the device model string, not a phone number.
                            RedPackage rp = new RedPackage();
                            rp.setCatalogName(cmsItem.getCatalogName());
                            rp.setAcceptRedPackageAgentHostAddress(cmsItem.getCreaterHostAddress());
                            rp.setAcceptRedPackageAgentHostId(cmsItem.getCreaterHostId());
                            rp.setAcceptRedPackageAgentId(cmsItem.getCreaterId());
                            rp.setAcceptRedPackageAgentName(cmsItem.getCreaterName());
                            rp.setAcceptRedPackageAgentPublishPointId(cmsItem.getCreaterPublishPointId());
                            rp.setAcceptRedPackageAgentNo(cmsItem.getCreaterAgentNo());
                            rp.setRelationId(cmsItem.getId());
                            rp.setSenderPublishPointId(SysConfig.curAgent.getPublishPointId());
                            rp.setSenderHostId(SysConfig.curAppSite.getAppSiteId());
                            rp.setSenderAgentNo(SysConfig.curAgent.getUserName());
                            rp.setSenderHostAddress(SysConfig.curAppSite.getDomainAddress());
                            rp.setSenderId(SysConfig.curAgentId);
                            rp.setSenderName(SysConfig.curAgent.getAgentName());
                            rp.setSenderPhone(android.os.Build.MODEL);
                            sendRedPackageDialog.setRedPackage(rp);
                            String cmsTitle = cmsItem.getTitle();
                            // For album items, the title shown in the dialog is built from the
                            // text blocks of the item body. For example, text "a", an image, then
                            // text "b" gives "a\nb\n", and trimming leaves "a\nb". The result is
                            // then passed to StringUtil.subStirng with 20.
                            if (cmsItem.getCatalogName().equalsIgnoreCase("album")) {
                                String text = "";
                                List<Map<String, String>> mapList = CmsUtil.analyzeCms(cmsItem.getContext());
                                for (Map<String, String> map : mapList) {
                                    if (map.get("type").equalsIgnoreCase("text")) {
                                        text += map.get("result") + "\n";
                                    }
                                }
                                cmsTitle = text.trim();
                            }
                            sendRedPackageDialog.setRelationTitle(StringUtil.subStirng(cmsTitle, 20));
                            sendRedPackageDialog.setServerAddress(serverAddress);
                            sendRedPackageDialog.show(getSupportFragmentManager(), "SendRedPackageDialog");
                        }
                    }
            );
        } else {
            redpackagebutton.setVisibility(View.GONE);
        }
        cms_title.setText(cmsItem.getTitle());
        // Forum items show a type breadcrumb. Type group 0 is used when serverAddress equals
        // SysConfig.forumWebAddress, otherwise group 1. Group 0 shows the app name. Group 1 shows
        // the community name, or a fixed word when no community is set. If no type is found, the
        // layout stays hidden.
        if (catalogName.equalsIgnoreCase("forum")) {
            CmsType cmsType = null;
            int entityType = 0;
            if (serverAddress.equalsIgnoreCase(SysConfig.forumWebAddress)) {
                cmsType = SysConfig.findCmsType(0, cmsItem.getTypeId());
                entityType = 0;
            } else {
                cmsType = SysConfig.findCmsType(1, cmsItem.getTypeId());
                entityType = 1;
            }
            if (cmsType != null) {
                cmsTypeLayout.setVisibility(View.VISIBLE);
                if (entityType == 0) {
                    cmsTypetitle.setText("龙门阵>" + getResources().getString(R.string.app_name) + ">" + cmsType.getTypeName());
                } else {
                    if (SysConfig.community != null) {
                        cmsTypetitle.setText("龙门阵>" + SysConfig.community.getCommunityName() + ">" + cmsType.getTypeName());
                    } else {
                        cmsTypetitle.setText("龙门阵>" + "社区" + ">" + cmsType.getTypeName());
                    }

                }
            }
        }
        // Shows at most two decimal places, using the default locale's grouping and rounding. For
        // example, 3.456 becomes "3.46" and 12.5 stays "12.5". In an English locale, 1234.5
        // becomes "1,234.5".
        if (cmsCatalogInfo.showPrice) {
            NumberFormat nf = NumberFormat.getInstance();
            nf.setMaximumFractionDigits(2);
            price.setText("￥" + nf.format(cmsItem.getPrice()));
            oldprice.setText("原价:" + nf.format(cmsItem.getOldPrice()));
        }
        // The address line comes from the item's source field, run through StringUtil.getString.
        this.address.setText("地址:" + StringUtil.getString(cmsItem.getSource()));
        // The item's x value is sent as longitude and its y value as latitude.
        this.gislayout.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(ShowCmsItemActivity.this, MapLookActivity.class);
                        intent.putExtra("longitude", cmsItem.getX());
                        intent.putExtra("latitude", cmsItem.getY());
                        goActivity(intent);
                    }
                }
        );

        // The toolbar depends on the catalog. Business items get a product-list action. Forum
        // items created by the current agent get an edit action. All other items show the title or
        // a generic caption, following showTitle.
        if (catalogName.equalsIgnoreCase("business")) {
            tv_title.setText("商家介绍");
            tv_right.setText("查看商品");
            tv_right.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(ShowCmsItemActivity.this, SellerProductActivity.class);
                            intent.putExtra("serverAddress", serverAddress);
                            intent.putExtra("cmsItem", cmsItem);
                            goActivity(intent);
                        }
                    }
            );
        } else if (catalogName.equalsIgnoreCase("forum") && cmsItem.getCreaterId().equalsIgnoreCase(SysConfig.curAgent.getAgentId())) {
            tv_right.setText("编辑");
            tv_title.setText(cmsItem.getTitle());
            tv_right.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(ShowCmsItemActivity.this, PublishFoodActivity.class);
                            intent.putExtra("serverAddress", serverAddress);
                            intent.putExtra("cmsItemId", cmsItem.getId());
                            intent.putExtra("catalogName", "forum");
                            // The editor's result returns under REQUESTCODE_PUBLISH.
                            // onActivityResult then replaces cmsItem and calls this method again.
                            goActivityForResult(intent, REQUESTCODE_PUBLISH);
                        }
                    }
            );
        } else {
            if (cmsCatalogInfo.showTitle) {
                tv_title.setText(cmsItem.getTitle());
            } else {
                tv_title.setText("详情");
            }
        }

        // The avatar URL is the creator's host address plus the getHeadIcon path with the creator
        // id. It is drawn as a circle, and the default head image is used while loading and on
        // failure. Any exception while building the request is printed and then ignored.
        try {
            Glide.with(this)
                    .load(cmsItem.getCreaterHostAddress() + "/getHeadIcon?userId=" + cmsItem.getCreaterId())
                    .asBitmap()
                    .transform(new CycleTransform(this))
                    .placeholder(R.drawable.default_head)
                    .error(R.drawable.default_head)
                    .into(cmsitem_iv_image);
        } catch (Exception e) {
            e.printStackTrace();
        }
        cmsitem_userName.setText(cmsItem.getCreaterName());
        cmsitem_createTime.setText(DateUtil.getTimestampString(cmsItem.getCreateTime()));
        // The counts come from the loaded item. The praise and dislike handlers later raise them
        // locally by one without reloading.
        praisecount.setText("共" + cmsItem.getPraiseCount() + "人赞过");
        badcount.setText("共" + cmsItem.getBadCount() + "人吐槽");
        // The praise list can be opened only if the item had at least one praise when it was
        // displayed.
        if (cmsItem.getPraiseCount() > 0) {
            praisecount.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(ShowCmsItemActivity.this, CmsPraiseListActivity.class);
                            intent.putExtra("relationId", cmsItem.getId());
                            intent.putExtra("serverAddress", serverAddress);
                            intent.putExtra("catalogName", catalogName);
                            goActivity(intent);
                        }
                    }
            );
        }
        // Each button shows one of two glyphs depending on whether the current user has already
        // reacted. The click handlers switch to the second glyph.
        String praiseButtonValue = null;
        if (!cmsItem.getIsPraise()) {
            praiseButtonValue = "\uE60F";
        } else {
            praiseButtonValue = "\uE63E";
        }
        cmsitem_praise_button.setText(praiseButtonValue);

        String badButtonValue = null;
        if (!cmsItem.getIsBad()) {
            badButtonValue = "\uE618";
        } else {
            badButtonValue = "\uE631";
        }
        cmsitem_bad_button.setText(badButtonValue);

        cmsitem_readcount.setText("浏览" + cmsItem.getReadCount() + "次");
        // Renders the item body from its context string into the cmscontent layout.
        CmsUtil.showCmsContent(this, cmscontent, cmsItem.getContext(), true, 15);

    }

    /**
     * Attaches all user actions. The handlers read cmsItem when they run, not when they are
     * attached, so they work once the item has loaded, and most return early before that.
     */
    @Override
    public void initListener() {
        // The price row can be clicked only in catalogs that show a price.
        if (cmsCatalogInfo.showPrice) {
            this.pricelayout.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (cmsItem == null) return;
                            // Two outcomes. If another user created a business or product item,
                            // that creator is looked up remotely by agent number and a chat opens
                            // with an order template already filled in. In every other case the
                            // user info screen opens for the creator id.
                            if (!cmsItem.getCreaterId().equalsIgnoreCase(SysConfig.curAgentId) &&
                                    (cmsItem.getCatalogName().equalsIgnoreCase("business")
                                            || cmsItem.getCatalogName().equalsIgnoreCase("product"))) {
                                openTipDialog(getResources().getString(R.string.loading));
                                JavaRemoteCallClient javaRemoteCallClient = JavaRemoteUtils.getFriendRemoteObject(cmsItem.getCreaterHostAddress());
                                // Arguments are service name, method name, reply callback, then
                                // the parameter array. This call passes only the creator's agent
                                // number.
                                javaRemoteCallClient.callRemoteMethod("agentService", "getAgentByUserName", new ICallRemoteJavaResponder() {
                                    @Override
                                    public void onResult(Object obj) {
                                        closeTipDialog();
                                        if (obj == null) {
                                            showToast("无此用户");
                                        } else {
                                            Agent agent = (Agent) obj;
                                            agent.setHttpAdd(cmsItem.getCreaterHostAddress());
                                            agent.setHostId(cmsItem.getCreaterHostId());
                                            if (agent != null) {
                                                // A locally known contact is used as the chat target
                                                // when one exists. Otherwise the agent fetched from
                                                // the server is used, with its address and host id
                                                // taken from the item.
                                                Object contact = ContactManager.findContact(agent.getId());
                                                Intent _intent = new Intent(ShowCmsItemActivity.this, ChatActivity.class);
                                                // Order template for the chat input: the item title
                                                // followed by blank lines for the buyer to fill in.
                                                String tipStr = "我要定购以下商品:\n名称:" + cmsItem.getTitle() + "\n数量:\n联系电话:\n收货地址:\n备注:";
                                                if (contact != null) {
                                                    _intent.putExtra("key_chat_object", (Serializable) contact);
                                                    _intent.putExtra("key_chat_prewords", tipStr);
                                                    goActivity(_intent);
                                                } else {
                                                    _intent.putExtra("key_chat_object", agent);
                                                    _intent.putExtra("key_chat_prewords", tipStr);
                                                    goActivity(_intent);
                                                }
                                            }
                                        }
                                    }

                                    @Override
                                    public void onStatus(Object obj) {
                                        closeTipDialog();
                                        // A network failure closes the loading dialog and shows
                                        // the generic network error message.
                                        showToast(getResources().getString(R.string.neterror));
                                    }
                                }, new Object[]{cmsItem.getCreaterAgentNo()});
                            } else {
                                Intent intent = new Intent(ShowCmsItemActivity.this, UserInfoActivity.class);
                                intent.putExtra("agentNo", cmsItem.getCreaterId());
                                goActivity(intent);
                            }
                        }
                    }
            );
        }

        // Same lookup as the price row, but the chat opens with no prefilled text.
        this.userlayout.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (cmsItem == null) return;
                        if (!cmsItem.getCreaterId().equalsIgnoreCase(SysConfig.curAgentId) &&
                                (cmsItem.getCatalogName().equalsIgnoreCase("business")
                                        || cmsItem.getCatalogName().equalsIgnoreCase("product"))) {
                            openTipDialog(getResources().getString(R.string.loading));
                            JavaRemoteCallClient javaRemoteCallClient = JavaRemoteUtils.getFriendRemoteObject(cmsItem.getCreaterHostAddress());
                            javaRemoteCallClient.callRemoteMethod("agentService", "getAgentByUserName", new ICallRemoteJavaResponder() {
                                @Override
                                public void onResult(Object obj) {
                                    closeTipDialog();
                                    if (obj == null) {
                                        showToast("无此用户");
                                    } else {
                                        Agent agent = (Agent) obj;
                                        agent.setHttpAdd(cmsItem.getCreaterHostAddress());
                                        agent.setHostId(cmsItem.getCreaterHostId());
                                        if (agent != null) {
                                            Object contact = ContactManager.findContact(agent.getId());
                                            Intent _intent = new Intent(ShowCmsItemActivity.this, ChatActivity.class);
                                            if (contact != null) {
                                                _intent.putExtra("key_chat_object", (Serializable) contact);
                                                goActivity(_intent);
                                            } else {
                                                _intent.putExtra("key_chat_object", agent);
                                                goActivity(_intent);
                                            }
                                        }
                                    }
                                }

                                @Override
                                public void onStatus(Object obj) {
                                    closeTipDialog();
                                    showToast(getResources().getString(R.string.neterror));
                                }
                            }, new Object[]{cmsItem.getCreaterAgentNo()});
                        } else {
                            Intent intent = new Intent(ShowCmsItemActivity.this, UserInfoActivity.class);
                            intent.putExtra("agentNo", cmsItem.getCreaterId());
                            goActivity(intent);
                        }
                    }
                }
        );

        chat_input.initClick();
        chat_input.setInputListener(new RobotChatInputView.InputListener() {
            @Override
            public void sendTxtMsg(String inputText) {
                // Input is trimmed, so whitespace-only text is ignored. Nothing is sent until the
                // item has loaded, because the discussion needs the item's id and community id.
                inputText = inputText.trim();
                if (!TextUtils.isEmpty(inputText) && cmsItem != null) {
                    // The loading dialog is closed by mHandler, which closes it first for every
                    // message it handles.
                    openTipDialog(getResources().getString(R.string.saveloading));
                    JavaRemoteCallClient javaRemoteCallClient = JavaRemoteUtils.getFriendRemoteObject(serverAddress);
                    // The new discussion records the current agent, app site and device model as
                    // its creator, and links to the item by id and community id.
                    CmsDiscuss cmsDiscuss = new CmsDiscuss();
                    cmsDiscuss.setCreaterId(SysConfig.curAgent.getAgentId());
                    cmsDiscuss.setCreaterAgentNo(SysConfig.curAgent.getUserName());
                    cmsDiscuss.setCreaterPublishPointId(SysConfig.curAgent.getPublishPointId());
                    cmsDiscuss.setCreaterHostId(SysConfig.curAppSite.getAppSiteId());
                    cmsDiscuss.setCreaterHostAddress(SysConfig.curAppSite.getDomainAddress());
                    cmsDiscuss.setCreatePhone(android.os.Build.MODEL);
                    cmsDiscuss.setCreaterName(SysConfig.curAgent.getAgentName());
                    cmsDiscuss.setContext(inputText);
                    cmsDiscuss.setCommuntyId(cmsItem.getCommuntyId());
                    cmsDiscuss.setItemId(cmsItem.getId());
                    // A non-null saved discussion returns as message 8 and is inserted at the top.
                    // A failure returns as message 9.
                    javaRemoteCallClient.callRemoteMethod("cmsManager", "saveDiscuss", new ICallRemoteJavaResponder() {
                        @Override
                        public void onResult(Object obj) {
                            if (obj != null) {
                                Message message = Message.obtain();
                                message.what = 8;
                                message.obj = obj;
                                mHandler.sendMessage(message);
                            }
                        }

                        @Override
                        public void onStatus(Object obj) {
                            Message message = Message.obtain();
                            message.what = 9;
                            mHandler.sendMessage(message);
                        }
                    }, new Object[]{catalogName, cmsDiscuss});
                }
            }
        });
        // The emoji delete icon sends a KEYCODE_DEL key-down to the input, so it removes one
        // character the same way the keyboard does. Other normal icons insert their text at the
        // current selection start.
        emojiView.setOnEmojiItemListener(new EmojiView.OnEmojiItemListener() {
            @Override
            public void itemClick(EmojiIcon icon) {
                if (icon == null) {
                    return;
                }
                if (icon.getType() == EmojiIcon.Type.NORMAL) {
                    if (icon.getIconText().equals(EmojiDataUtils.DELETE_ICON)) {
                        KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
                        chat_input.getEt_input().onKeyDown(KeyEvent.KEYCODE_DEL, event);
                    } else {
                        String emoji = icon.getIconText();
                        if (TextUtils.isEmpty(emoji)) {
                            return;
                        }
                        int index = chat_input.getEt_input().getSelectionStart();
                        Editable editable = chat_input.getEt_input().getText();
                        editable.insert(index, emoji);
                    }
                } else if (icon.getType() == EmojiIcon.Type.GIF) {
                    icon.getIconText();
                }

            }
        });

        // The praise is counted on screen right away, before the server replies, and isPraise is
        // set right after the call is sent, so a second tap only shows the already-praised toast.
        // When the server returns the saved record, a type 1 notification naming this item is sent
        // to its creator.
        cmsitem_praise_button.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (cmsItem == null) return;
                        if (cmsItem.getIsPraise()) {
                            showToast("已经赞过了");
                            return;
                        }
                        cmsitem_praise_button.setText("\uE63E");
                        cmsItem.setPraiseCount(cmsItem.getPraiseCount() + 1);
                        praisecount.setText("共" + cmsItem.getPraiseCount() + "人赞过");
                        PraiseUser praiseUser = new PraiseUser();
                        praiseUser.setCreaterName(SysConfig.curAgent.getAgentName());
                        praiseUser.setCreatePhone(android.os.Build.MODEL);
                        praiseUser.setCreaterId(SysConfig.curAgent.getAgentId());
                        praiseUser.setCreaterAgentNo(SysConfig.curAgent.getUserName());
                        praiseUser.setCreaterPublishPointId(SysConfig.curAgent.getPublishPointId());
                        praiseUser.setCreaterHostAddress(SysConfig.curAppSite.getDomainAddress());
                        praiseUser.setCreaterHostId(SysConfig.curAppSite.getAppSiteId());
                        // The relation uses the item id from the Intent, not cmsItem.getId().
                        praiseUser.setRelationId(cmsItemId);
                        JavaRemoteCallClient callClient = JavaRemoteUtils.getFriendRemoteObject(serverAddress);
                        callClient.callRemoteMethod("cmsManager", "addItemPraiseCount", new ICallRemoteJavaResponder() {
                            @Override
                            public void onResult(Object obj) {
                                if (obj != null) {
                                    PraiseUser p_User = (PraiseUser) obj;
                                    CmsMsg cmsMsg = new CmsMsg();
                                    cmsMsg.setCatalogName(catalogName);
                                    cmsMsg.setCmsItemId(cmsItemId);
                                    cmsMsg.setTitle(cmsItem.getTitle());
                                    cmsMsg.setType(1);
                                    cmsMsg.setReplyAgentId(SysConfig.curAgent.getAgentId());
                                    cmsMsg.setReplayAgentName(SysConfig.curAgent.getAgentName());
                                    cmsMsg.setReplayAgentNo(SysConfig.curAgent.getUserName());
                                    cmsMsg.setReplayPublishPointId(SysConfig.curAgent.getPublishPointId());
                                    cmsMsg.setReplayHostId(SysConfig.curAppSite.getAppSiteId());
                                    cmsMsg.setRelationId(p_User.getId());
                                    cmsMsg.setServerAddress(serverAddress);
                                    // The notification icon is the saved file name of the first
                                    // image, if the item has any images.
                                    if (cmsItem.getImages() != null && cmsItem.getImages().size() > 0) {
                                        cmsMsg.setIconUrl(cmsItem.getImages().get(0).getSaveFileName());
                                    }
                                    CmsUtil.sendCmsNotifyMsg(cmsMsg, cmsItem.getCreaterId(), cmsItem.getCreaterPublishPointId(), cmsItem.getCreaterHostId());
                                }
                            }

                            @Override
                            public void onStatus(Object obj) {

                            }
                        }, new Object[]{catalogName, cmsItemId, praiseUser});
                        cmsItem.setIsPraise(true);
                    }
                }
        );
        // Works like praise, with the dislike counter and glyph, and sends a type 2 notification.
        cmsitem_bad_button.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (cmsItem == null) return;
                        if (cmsItem.getIsBad()) {
                            showToast("已经吐槽过了");
                            return;
                        }
                        cmsitem_bad_button.setText("\uE631");
                        cmsItem.setBadCount(cmsItem.getBadCount() + 1);
                        badcount.setText("共" + cmsItem.getBadCount() + "人吐槽");
                        BadUser badUser = new BadUser();
                        badUser.setCreaterName(SysConfig.curAgent.getAgentName());
                        badUser.setCreatePhone(android.os.Build.MODEL);
                        badUser.setCreaterId(SysConfig.curAgent.getAgentId());
                        badUser.setCreaterAgentNo(SysConfig.curAgent.getUserName());
                        badUser.setCreaterPublishPointId(SysConfig.curAgent.getPublishPointId());
                        badUser.setCreaterHostAddress(SysConfig.curAppSite.getDomainAddress());
                        badUser.setCreaterHostId(SysConfig.curAppSite.getAppSiteId());
                        badUser.setRelationId(cmsItemId);
                        JavaRemoteCallClient callClient = JavaRemoteUtils.getFriendRemoteObject(serverAddress);
                        callClient.callRemoteMethod("cmsManager", "addItemBadCount", new ICallRemoteJavaResponder() {
                            @Override
                            public void onResult(Object obj) {
                                if (obj != null) {
                                    BadUser u = (BadUser) obj;
                                    CmsMsg cmsMsg = new CmsMsg();
                                    cmsMsg.setCatalogName(catalogName);
                                    cmsMsg.setCmsItemId(cmsItemId);
                                    cmsMsg.setTitle(cmsItem.getTitle());
                                    cmsMsg.setType(2);
                                    cmsMsg.setReplyAgentId(SysConfig.curAgent.getAgentId());
                                    cmsMsg.setReplayAgentName(SysConfig.curAgent.getAgentName());
                                    cmsMsg.setReplayAgentNo(SysConfig.curAgent.getUserName());
                                    cmsMsg.setReplayPublishPointId(SysConfig.curAgent.getPublishPointId());
                                    cmsMsg.setReplayHostId(SysConfig.curAppSite.getAppSiteId());
                                    cmsMsg.setRelationId(u.getId());
                                    cmsMsg.setServerAddress(serverAddress);
                                    if (cmsItem.getImages() != null && cmsItem.getImages().size() > 0) {
                                        cmsMsg.setIconUrl(cmsItem.getImages().get(0).getSaveFileName());
                                    }
                                    CmsUtil.sendCmsNotifyMsg(cmsMsg, cmsItem.getCreaterId(), cmsItem.getCreaterPublishPointId(), cmsItem.getCreaterHostId());
                                }
                            }

                            @Override
                            public void onStatus(Object obj) {

                            }
                        }, new Object[]{catalogName, cmsItemId, badUser});
                        cmsItem.setIsBad(true);
                    }
                }
        );
        // Favorites live only in the local store. Adding needs the loaded item for its title and
        // first image. Removing deletes by cmsItemId, so it works without the item. The glyph and
        // isFavorite change together.
        cmsitem_shoucang_button.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!isFavorite) {
                            if (cmsItem == null) return;
                            Favorite favorite = new Favorite();
                            favorite.setUserId(SysConfig.curAgent.getAgentId());
                            favorite.setType(1);
                            favorite.setCatalogName(catalogName);
                            favorite.setRelationId(cmsItemId);
                            favorite.setCreateTime(new Date());
                            favorite.setServerAddress(serverAddress);
                            if (cmsItem.getImages() != null && cmsItem.getImages().size() > 0) {
                                // Unlike the notification icon, the favorite stores a full URL:
                                // serverAddress plus the getCommonFile path plus the saved file
                                // name.
                                favorite.setIcon(serverAddress + "/getCommonFile/" + cmsItem.getImages().get(0).getSaveFileName());
                            }
                            favorite.setTitle(cmsItem.getTitle());
                            // The record is persisted through the Favorite object's own save
                            // method.
                            favorite.save();
                            cmsitem_shoucang_button.setText("\uE605");
                            isFavorite = true;
                        } else {
                            FavoriteManager.deleteFavorite(cmsItemId);
                            cmsitem_shoucang_button.setText("\uE619");
                            isFavorite = false;
                        }
                    }
                }
        );
        // Builds a share link to the server's item page. For example, id 42 in the forum catalog
        // gives {server}/cmsshow.jsp?id=42&catalogName=forum, with the catalog name URL-encoded as
        // UTF-8. If encoding fails, url stays empty.
        cmsitem_zhuanfa_button.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (cmsItem == null) return;
                        String title = cmsItem.getTitle();
                        String content = "";

                        String url = "";
                        try {
                            url = serverAddress + "/cmsshow.jsp?id=" + cmsItemId + "&catalogName=" + URLEncoder.encode(catalogName, "utf-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }

                        // The share image is the first item image. Without one, it is a
                        // server-side default that depends on whether the catalog is product.
                        String imageUrl = "";
                        if (cmsItem.getImages() != null && cmsItem.getImages().size() > 0) {
                            imageUrl = serverAddress + "/getCommonFile/" + cmsItem.getImages().get(0).getSaveFileName();
                        } else {
                            if (catalogName.equalsIgnoreCase("product")) {
                                imageUrl = serverAddress + "/producticon.png";
                            } else {
                                imageUrl = serverAddress + "/defautImage.png";
                            }
                        }
                        content = cmsItem.getTitle();

                        ShareUtil.showShare(getBaseContext(), title, url, imageUrl, content);
                    }
                }
        );
        // Opens the full discussion editor for a new discussion. The result is merged into the
        // list in onActivityResult.
        chat_input.getIv_input_more().setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (cmsItem == null) return;
                        Intent intent = new Intent(ShowCmsItemActivity.this, PublishDiscussActivity.class);
                        intent.putExtra("relationItem", cmsItem);
                        intent.putExtra("serverAddress", serverAddress);
                        intent.putExtra("catalogName", catalogName);
                        goActivityForResult(intent, REQUESTCODE_PUBLISH_DISCUSS);
                    }
                }
        );
    }

    /**
     * Exposes the same handler that processes remote replies.
     */
    @Override
    public Handler getHandler() {
        return mHandler;
    }

    /**
     * Mirrors whether a local favorite exists for cmsItemId. It is set in initData and changed
     * only by the favorite button.
     */
    private boolean isFavorite;
    /**
     * The handler is created when the activity is constructed and runs on that thread's looper, so
     * remote callbacks can post results here and have them applied to the views there. Message
     * codes: 4 item missing, 5 item loaded, 6 load failed, 7 discussion page, 8 discussion saved,
     * 9 save failed.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Runs before the switch, so any reply closes a loading dialog, even for actions that
            // never opened one.
            closeTipDialog();
            switch (msg.what) {
                // A null item reply closes the screen and shows a toast.
                case 4:
                    finish();
                    showToast("不存在请求的数据");
                    break;
                // The item must be displayed before the first discussion page is requested. After
                // that, discussions load only through load-more.
                case 5:
                    cmsItem = (CmsItem) msg.obj;
                    showCmsContent();
                    loadCmsDiscuss();
                    break;
                // Shared by a failed item request and a failed page request. It stops the
                // load-more spinner and shows the network error.
                case 6:
                    cmsDiscussList.stopLoadMore();
                    showToast(getResources().getString(R.string.neterror));
                    break;
                // Adds the page's records to mItems. For example, with limit 10, a first page of
                // 10 records leaves load-more enabled and the next request starts at offset 10. A
                // second page of 4 records brings the list to 14 and turns load-more off.
                case 7:
                    Paging paging = (Paging) msg.obj;
                    List<CmsDiscuss> items = paging.getRecords();
                    if (items != null && items.size() > 0) {
                        mItems.addAll(items);
                        cmsDiscussAdapter.notifyDataSetChanged();
                    }
                    if (items == null || items.size() < limit) {
                        cmsDiscussList.setPullLoadEnable(false);
                    }
                    cmsDiscussList.stopLoadMore();

                    // The empty-list tip wording differs for the forum catalog, and it is shown
                    // only after a page has loaded.
                    if (mItems.size() == 0) {
                        if (catalogName.equalsIgnoreCase("forum")) {
                            nodatatip.setText("暂无回贴");
                        } else {
                            nodatatip.setText("暂无评论");
                        }
                        nodatatip.setVisibility(View.VISIBLE);
                    } else {
                        nodatatip.setVisibility(View.GONE);
                    }
                    break;
                // When a community site is configured, a score request is sent with no reply
                // callback. The new discussion is put at the top of the list. The item's creator
                // gets a type 0 notification with the discussion text, but only if the item has a
                // non-empty creator agent number.
                case 8:
                    CmsDiscuss discuss = (CmsDiscuss) msg.obj;
                    if (SysConfig.communityAppSite != null) {
                        JavaRemoteCallClient javaRemoteCallClient = JavaRemoteUtils.getFriendRemoteObject(serverAddress);
                        javaRemoteCallClient.callRemoteMethod("cmsManager", "addDiscussScore", null,
                                new Object[]{SysConfig.curAgent.getUserName(), SysConfig.communityId, catalogName});
                    }
                    mItems.add(0, discuss);
                    nodatatip.setVisibility(View.GONE);
                    cmsDiscussAdapter.notifyDataSetChanged();
                    if (cmsItem.getCreaterAgentNo() != null && !cmsItem.getCreaterAgentNo().equalsIgnoreCase("")) {
                        CmsMsg cmsMsg = new CmsMsg();
                        cmsMsg.setCatalogName(catalogName);
                        cmsMsg.setCmsItemId(cmsItemId);
                        cmsMsg.setTitle(cmsItem.getTitle());
                        cmsMsg.setType(0);
                        cmsMsg.setReplyAgentId(SysConfig.curAgent.getAgentId());
                        cmsMsg.setReplayAgentName(SysConfig.curAgent.getAgentName());
                        cmsMsg.setReplayAgentNo(SysConfig.curAgent.getUserName());
                        cmsMsg.setReplayPublishPointId(SysConfig.curAgent.getPublishPointId());
                        cmsMsg.setReplayHostId(SysConfig.curAppSite.getAppSiteId());
                        cmsMsg.setRelationId(discuss.getId());
                        cmsMsg.setContentText(discuss.getContext());
                        cmsMsg.setServerAddress(serverAddress);
                        cmsMsg.setMsgTime(new Date());
                        if (cmsItem.getImages() != null && cmsItem.getImages().size() > 0) {
                            cmsMsg.setIconUrl(cmsItem.getImages().get(0).getSaveFileName());
                        }
                        CmsUtil.sendCmsNotifyMsg(cmsMsg, cmsItem.getCreaterId(), cmsItem.getCreaterPublishPointId(), cmsItem.getCreaterHostId());
                    }
                    break;
                case 9:
                    showToast(getResources().getString(R.string.neterror));
                    break;
            }
        }
    };

    /**
     * Requests the item by catalog name, item id and current agent id. A non-null reply becomes
     * message 5, a null reply becomes 4, and a failure becomes 6.
     */
    private void loadCmsItem() {
        JavaRemoteCallClient callClient = JavaRemoteUtils.getFriendRemoteObject(serverAddress);
        callClient.callRemoteMethod("cmsManager", "getCmsItem", new ICallRemoteJavaResponder() {
            @Override
            public void onResult(Object obj) {
                if (obj != null) {
                    Message message = Message.obtain();
                    message.what = 5;
                    message.obj = obj;
                    mHandler.sendMessage(message);
                } else {
                    Message message = Message.obtain();
                    message.what = 4;
                    message.obj = obj;
                    mHandler.sendMessage(message);
                }
            }

            @Override
            public void onStatus(Object obj) {
                Message message = Message.obtain();
                message.what = 6;
                message.obj = obj;
                mHandler.sendMessage(message);
            }
        }, new Object[]{catalogName, cmsItemId, SysConfig.curAgent.getAgentId()});
    }

    /**
     * Requests discussions sorted by createTime. The offset is mItems.size(), so after local
     * inserts at the top the next page starts further along.
     */
    private void loadCmsDiscuss() {
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("sortField", "createTime");
        param.put("curAgentNo", SysConfig.curAgent.getUserName());

        JavaRemoteCallClient professionClient = JavaRemoteUtils.getFriendRemoteObject(serverAddress);
        professionClient.callRemoteMethod("cmsManager", "getCmsDiscussPaging", new ICallRemoteJavaResponder() {
            @Override
            public void onResult(Object obj) {
                if (obj != null) {
                    Message message = Message.obtain();
                    message.what = 7;
                    message.obj = obj;
                    mHandler.sendMessage(message);
                } else {
                    Message message = Message.obtain();
                    message.what = 6;
                    message.obj = obj;
                    mHandler.sendMessage(message);
                }
            }

            @Override
            public void onStatus(Object obj) {
                Message message = Message.obtain();
                message.what = 6;
                message.obj = obj;
                mHandler.sendMessage(message);
            }
        }, new Object[]{catalogName, cmsItemId, mItems.size(), limit, param});
    }


    /**
     * While the emoji panel is visible, releasing the back key hides both the panel and the
     * keyboard, and the event is consumed so the activity stays open.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
            if (mPanelRoot.getVisibility() == View.VISIBLE) {
                KPSwitchConflictUtil.hidePanelAndKeyboard(mPanelRoot);
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * An edited item replaces cmsItem and the header is redrawn. A returned discussion whose id
     * matches an existing one (compared without regard to case) updates that entry's text only. A
     * new id is added at the top and the empty tip is hidden.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUESTCODE_PUBLISH && resultCode == Activity.RESULT_OK && data != null) {
            CmsItem _cmsItem = (CmsItem) data.getSerializableExtra("cmsItem");
            if (_cmsItem != null) {
                this.cmsItem = _cmsItem;
                showCmsContent();
            }
        } else if (requestCode == REQUESTCODE_PUBLISH_DISCUSS && resultCode == Activity.RESULT_OK && data != null) {
            CmsDiscuss _cmsDiscuss = (CmsDiscuss) data.getSerializableExtra("cmsDiscuss");
            if (_cmsDiscuss != null) {
                boolean flag = false;
                for (CmsDiscuss discuss : mItems) {
                    if (discuss.getId().equalsIgnoreCase(_cmsDiscuss.getId())) {
                        discuss.setContext(_cmsDiscuss.getContext());
                        flag = true;
                        break;
                    }
                }
                if (!flag) {
                    mItems.add(0, _cmsDiscuss);
                    nodatatip.setVisibility(View.GONE);
                }
                cmsDiscussAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Stops any playing videos when the screen leaves the foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        JZVideoPlayer.releaseAllVideos();
    }

}
