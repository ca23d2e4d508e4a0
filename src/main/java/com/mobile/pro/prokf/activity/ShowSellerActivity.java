/*
 * Shows one shop record fetched from a remote CMS service, with a paged list of the product
 * records linked to it below. initView builds the list with a header of shop details, and initData
 * reads the intent extras, sets the favorite glyph and requests the shop record. Every remote
 * callback posts a Message to mHandler. On code 5 it stores cmsItem, fills the header and requests
 * the first product page; later pages come from load-more. cmsItem stays null until that message
 * arrives, so listeners that need it return early, and the shop's owner also gets a publish action
 * and swipe edit/delete on products.
 */
package com.mobile.pro.prokf.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.bumptech.glide.Glide;
import com.mobile.pro.prokf.R;
import com.mobile.pro.prokf.SysConfig;
import com.mobile.pro.prokf.adpter.FoodAdapter;
import com.mobile.pro.prokf.base.BaseActivity;
import com.mobile.pro.prokf.bean.CmsMsg;
import com.mobile.pro.prokf.customview.CycleTransform;
import com.mobile.pro.prokf.db.bean.Favorite;
import com.mobile.pro.prokf.dialog.CommAlertDialog;
import com.mobile.pro.prokf.dialog.DialogListener;
import com.mobile.pro.prokf.mana.ContactManager;
import com.mobile.pro.prokf.mana.FavoriteManager;
import com.mobile.pro.prokf.utils.CmsUtil;
import com.mobile.pro.prokf.utils.DateUtil;
import com.mobile.pro.prokf.utils.DrawInfo;
import com.mobile.pro.prokf.utils.JavaRemoteUtils;
import com.mobile.pro.prokf.utils.ShareUtil;
import com.mobile.pro.prokf.utils.StringUtil;
import com.garrotix.biz.service.bean.Agent;
import com.garrotix.biz.service.bean.BadUser;
import com.garrotix.biz.service.bean.CmsItem;
import com.garrotix.biz.service.bean.CmsItemEx;
import com.garrotix.biz.service.bean.CommonFile;
import com.garrotix.biz.service.bean.PraiseUser;
import com.garrotix.db.jdbc.Paging;
import com.garrotix.rpc.ICallRemoteJavaResponder;

import edu.swu.pulltorefreshswipemenulistview.library.PullToRefreshSwipeMenuListView;
import edu.swu.pulltorefreshswipemenulistview.library.pulltorefresh.interfaces.IXListViewListener;
import edu.swu.pulltorefreshswipemenulistview.library.swipemenu.bean.SwipeMenu;
import edu.swu.pulltorefreshswipemenulistview.library.swipemenu.bean.SwipeMenuItem;
import edu.swu.pulltorefreshswipemenulistview.library.swipemenu.interfaces.OnMenuItemClickListener;
import edu.swu.pulltorefreshswipemenulistview.library.swipemenu.interfaces.SwipeMenuCreator;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 店铺信息。
 */
public class ShowSellerActivity extends BaseActivity {
    /**
     * Request code used by both the publish-new flow and the swipe edit flow, so onActivityResult
     * handles a new product and an edited one in the same branch.
     */
    private static final int REQUESTCODE_PUBLISH = 1001;
    private ImageView cmsitem_iv_image;
    private TextView cmsitem_userName;
    private TextView cmsitem_createTime;
    private TextView nodatatip;
    private LinearLayout cmscontent;
    private TextView cmsitem_readcount;
    private TextView cmsitem_praise_button;
    private TextView cmsitem_zhuanfa_button;
    private TextView cmsitem_shoucang_button;

    private TextView praisecount;
    private TextView badcount;

    private TextView cmsitem_bad_button;

    private TextView address;

    /**
     * Id of the shop record to show, read from the intent in initData; the praise, bad and
     * favorite actions also send it as their relation id.
     */
    private String cmsItemId;
    private String catalogName;
    /**
     * Shop record returned by the getCmsItem call; it stays null until the handler receives
     * message 5, and every listener that reads it guards on that.
     */
    private CmsItem cmsItem;
    private String serverAddress;

    private PullToRefreshSwipeMenuListView cmsPhotoList;
    /**
     * Backing list shared with the adapter; its size doubles as the paging offset sent to the
     * server, so it must only grow by appended pages or by the inserts made for new items.
     */
    private List<CmsItemEx> mItems = new ArrayList<CmsItemEx>();
    /**
     * Page size for product requests; a page shorter than this turns load-more off for good.
     */
    private int limit = 10;
    private FoodAdapter cmsItemAdapter;
    private View userlayout;
    private View dicussCountContainer;
    private TextView dicussCount;
    private View gislayout;
    /**
     * Local favorite state, seeded from FavoriteManager in initData and flipped by the favorite
     * button; it decides whether a tap saves or deletes.
     */
    private boolean isFavorite = false;
    /**
     * Header view holding the shop details; the header field lookups below search inside it rather
     * than in the activity layout.
     */
    private LinearLayout topLinearLayout;

    @Override
    public void initView() {
        setContentView(R.layout.activity_show_seller);
        cmsPhotoList = (PullToRefreshSwipeMenuListView) findViewById(R.id.cmsPhotoList);
        // The header is inflated without a parent, then added with a null data object and false,
        // so it is not selectable as a list item.
        topLinearLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.cms_show_seller_view, null);
        cmsPhotoList.addHeaderView(topLinearLayout, null, false);
        cmsitem_iv_image = (ImageView) topLinearLayout.findViewById(R.id.cmsitem_iv_image);
        cmsitem_userName = (TextView) topLinearLayout.findViewById(R.id.cmsitem_userName);
        cmsitem_createTime = (TextView) topLinearLayout.findViewById(R.id.cmsitem_createTime);
        cmscontent = topLinearLayout.findViewById(R.id.cmscontent);
        cmsitem_readcount = topLinearLayout.findViewById(R.id.cmsitem_readcount);
        cmsitem_praise_button = topLinearLayout.findViewById(R.id.cmsitem_praise_button);
        cmsitem_zhuanfa_button = topLinearLayout.findViewById(R.id.cmsitem_zhuanfa_button);
        cmsitem_shoucang_button = topLinearLayout.findViewById(R.id.cmsitem_shoucang_button);
        nodatatip = topLinearLayout.findViewById(R.id.nodatatip);
        praisecount = topLinearLayout.findViewById(R.id.praisecount);
        badcount = topLinearLayout.findViewById(R.id.badcount);
        cmsitem_bad_button = topLinearLayout.findViewById(R.id.cmsitem_bad_button);
        dicussCountContainer = topLinearLayout.findViewById(R.id.dicussCountContainer);
        dicussCount = topLinearLayout.findViewById(R.id.dicussCount);
        gislayout = topLinearLayout.findViewById(R.id.gislayout);
        address = (TextView) topLinearLayout.findViewById(R.id.address);
        // Unlike the header views, this one is looked up in the activity's own layout.
        userlayout = findViewById(R.id.userlayout);
        // Pull-down refresh is off (onRefresh is empty); only load-more at the bottom fetches
        // data.
        cmsPhotoList.setPullRefreshEnable(false);
        cmsPhotoList.setPullLoadEnable(true);
        cmsPhotoList.setXListViewListener(new IXListViewListener() {

            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {
                // A load-more before the shop record has arrived cannot build the relation filter,
                // so the spinner is stopped and nothing is requested.
                if (cmsItem == null) {
                    cmsPhotoList.stopLoadMore();
                    return;
                }
                loadCmsItemList();
            }
        });
    }

    /**
     * Forces a layout pass, then sets the selection in a posted runnable so it is applied after
     * that layout has run.
     */
    private void scrollToTop() {
        cmsPhotoList.requestLayout();
        cmsPhotoList.post(new Runnable() {
            @Override
            public void run() {
                int selection = 33;
                cmsPhotoList.setSelection(selection);
            }
        });
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // All three extras drive remote calls; serverAddress is the base for every request in this
        // activity and for the image URLs built from it.
        catalogName = getIntent().getStringExtra("catalogName");
        serverAddress = getIntent().getStringExtra("serverAddress");
        cmsItemId = getIntent().getStringExtra("cmsItemId");
        // The adapter holds the same mItems list, so every change to mItems must be followed by
        // notifyDataSetChanged to show up.
        cmsItemAdapter = new FoodAdapter(this, mItems, this.serverAddress, R.drawable.producticon);
        cmsPhotoList.setAdapter(cmsItemAdapter);
        // A stored favorite for this id means the item is already favorited; the button text
        // switches between two glyph codes to match.
        Favorite favorite = FavoriteManager.getFavorite(cmsItemId);
        isFavorite = favorite != null;
        if (!isFavorite) {
            cmsitem_shoucang_button.setText("\ue619");
        } else {
            cmsitem_shoucang_button.setText("\ue605");
        }
        // Only the shop record is requested here; the product list waits until it arrives, because
        // that request filters on the record's id.
        loadCmsItem();
    }

    /**
     * Fills the header from cmsItem and sets up owner-only actions; it requires cmsItem to be
     * non-null and runs once, from handler message 5.
     */
    private void showCmsContent() {
        tv_title.setText(cmsItem.getTitle());
        // Only when the record's creator id matches the current agent id does the title bar get
        // the publish action.
        if (cmsItem.getCreaterId().equalsIgnoreCase(SysConfig.curAgent.getAgentId())) {
            tv_right.setText("发布商品");
            tv_right.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(ShowSellerActivity.this, PublishFoodActivity.class);
                    intent.putExtra("serverAddress", ShowSellerActivity.this.serverAddress);
                    // The new product is linked to this shop through relationItemId, the same key
                    // loadCmsItemList filters on, so it belongs in this list.
                    intent.putExtra("relationItemId", ShowSellerActivity.this.cmsItem.getId());
                    intent.putExtra("catalogName", "product");
                    goActivityForResult(intent, REQUESTCODE_PUBLISH);
                }
            });
        }
        // The comment screen gets the whole record, not just its id, along with the server and
        // catalog.
        dicussCountContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ShowSellerActivity.this, CmsItemDiscussActivity.class);
                intent.putExtra("cmsItem", cmsItem);
                intent.putExtra("serverAddress", ShowSellerActivity.this.serverAddress);
                intent.putExtra("catalogName", catalogName);
                goActivity(intent);
            }
        });
        dicussCount.setText("共" + cmsItem.getDiscussCount() + "条评论");
        try {
            // The avatar URL is the creator's host address plus the head-icon path with the
            // creator id as the userId query; load failures show the default head, and exceptions
            // are only logged.
            Glide.with(this).load(cmsItem.getCreaterHostAddress() + "/getHeadIcon?" + "userId=" + cmsItem.getCreaterId())
                    .asBitmap()
                    .transform(new CycleTransform(this))
                    .placeholder(R.drawable.default_head)
                    .error(R.drawable.default_head).into(cmsitem_iv_image);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The record's source field is shown as the shop address, passed through
        // StringUtil.getString.
        address.setText("地址:" + StringUtil.getString(cmsItem.getSource()));
        cmsitem_userName.setText(cmsItem.getCreaterName());
        cmsitem_createTime.setText(DateUtil.getTimestampString(cmsItem.getCreateTime()));
        praisecount.setText("共" + cmsItem.getPraiseCount() + "人赞过");
        badcount.setText("共" + cmsItem.getBadCount() + "人吐槽");
        // The praise list opens only when someone has praised; with a zero count the label stays
        // inert.
        if (cmsItem.getPraiseCount() > 0) {
            praisecount.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(ShowSellerActivity.this, CmsPraiseListActivity.class);
                    intent.putExtra("relationId", cmsItem.getId());
                    intent.putExtra("serverAddress", serverAddress);
                    intent.putExtra("catalogName", catalogName);
                    goActivity(intent);
                }
            });
        }
        // The glyph reflects whether the current user already praised or marked the record bad, as
        // returned by the server in the record.
        String praiseChar = cmsItem.getIsPraise() ? "\ue63e" : "\ue60f";
        cmsitem_praise_button.setText(praiseChar);
        String cmsitem_bad_buttonChar = cmsItem.getIsBad() ? "\ue631" : "\ue618";
        cmsitem_bad_button.setText(cmsitem_bad_buttonChar);
        cmsitem_readcount.setText("浏览" + cmsItem.getReadCount() + "次");
        gislayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ShowSellerActivity.this, MapLookActivity.class);
                // The record's X coordinate is passed as longitude and Y as latitude.
                intent.putExtra("longitude", cmsItem.getX());
                intent.putExtra("latitude", cmsItem.getY());
                goActivity(intent);
            }
        });
        // The record body is rendered into the cmscontent container by CmsUtil.
        CmsUtil.showCmsContent(this, cmscontent, cmsItem.getContext());
        // 本人发布的店铺，可对商品编辑或删除
        if (cmsItem.getCreaterAgentNo().equalsIgnoreCase(SysConfig.curAgent.getUserName())) {
            // Menu items are added in order, edit then delete, so their indices 0 and 1 are the
            // cases handled in the click listener below.
            SwipeMenuCreator creator = new SwipeMenuCreator() {

                @Override
                public void create(SwipeMenu menu) {
                    // create "open" item
                    SwipeMenuItem openItem = new SwipeMenuItem(
                            ShowSellerActivity.this);
                    // set item background
                    openItem.setBackground(new ColorDrawable(ContextCompat.getColor(ShowSellerActivity.this, R.color.orange)));
                    // set item width
                    openItem.setWidth(DrawInfo.dip2px(ShowSellerActivity.this, 90));
                    // set item title
                    openItem.setTitle("编辑");
                    // set item title fontsize
                    openItem.setTitleSize(16);
                    // set item title font color
                    openItem.setTitleColor(Color.WHITE);
                    // add to menu
                    menu.addMenuItem(openItem);

                    // create "delete" item
                    SwipeMenuItem deleteItem = new SwipeMenuItem(
                            ShowSellerActivity.this);
                    // set item background
                    deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
                            0x3F, 0x25)));
                    // set item width
                    deleteItem.setWidth(DrawInfo.dip2px(ShowSellerActivity.this, 90));
                    deleteItem.setTitle("删除");
                    // set item title fontsize
                    deleteItem.setTitleSize(16);
                    // set item title font color
                    deleteItem.setTitleColor(Color.WHITE);
                    // add to menu
                    menu.addMenuItem(deleteItem);
                }
            };
            // The swipe menu is installed only inside this owner check, so other users' list rows
            // have no swipe actions.
            cmsPhotoList.setMenuCreator(creator);

            cmsPhotoList.setOnMenuItemClickListener(new OnMenuItemClickListener() {

                @Override
                public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                    // The clicked position is read straight from mItems; because CmsItemEx is used
                    // as a CmsItem here, its id is the product id.
                    final CmsItem cmsItem = mItems.get(position);
                    switch (index) {
                        case 0:
                            // Editing reuses the publish screen with the product's id; the saved
                            // item comes back through onActivityResult under REQUESTCODE_PUBLISH.
                            Intent intent = new Intent(ShowSellerActivity.this, PublishFoodActivity.class);
                            intent.putExtra("serverAddress", ShowSellerActivity.this.serverAddress);
                            intent.putExtra("catalogName", "product");
                            intent.putExtra("cmsItemId", cmsItem.getId());
                            startActivityForResult(intent, REQUESTCODE_PUBLISH);
                            break;
                        case 1:
                            // Deletion only runs after the user confirms; cancel and close do
                            // nothing.
                            CommAlertDialog sommAlertDialog = new CommAlertDialog();
                            sommAlertDialog.setAlertMsg("确信要删除吗？");
                            sommAlertDialog.setDialogListener(new DialogListener() {
                                @Override
                                public void onConfirm(DialogFragment dialog) {
                                    // Asks the server to delete the product in the "product"
                                    // catalog by id; results are posted to the handler rather than
                                    // touching views here.
                                    JavaRemoteUtils.getFriendRemoteObject(serverAddress).callRemoteMethod("cmsManager",
                                            "deleteCmsItem", new ICallRemoteJavaResponder() {
                                                @Override
                                                public void onResult(Object result) {
                                                    // A non-null result becomes message 18, whose
                                                    // handler compares it as a String id against mItems;
                                                    // null becomes the failure message 19.
                                                    if (result != null) {
                                                        Message msg = Message.obtain();
                                                        msg.what = 18;
                                                        msg.obj = result;
                                                        mHandler.sendMessage(msg);
                                                    } else {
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
                                            }, "product", cmsItem.getId());
                                }

                                @Override
                                public void onCancel(DialogFragment dialog) {
                                }

                                @Override
                                public void onClose(DialogFragment dialog) {
                                }
                            });
                            sommAlertDialog.show(getSupportFragmentManager(), "commAlertDialog");
                            break;
                    }
                }
            });
        }
    }

    @Override
    public void initListener() {
        userlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (cmsItem == null) return;
                // For a record created by someone else in the business or product catalog, this
                // opens a chat with the creator; otherwise, including the user's own records, it
                // opens the user info screen.
                if (!cmsItem.getCreaterId().equalsIgnoreCase(SysConfig.curAgentId)
                        && (cmsItem.getCatalogName().equalsIgnoreCase("business")
                        || cmsItem.getCatalogName().equalsIgnoreCase("product"))) {
                    openTipDialog(getResources().getString(R.string.loading));
                    // The creator is looked up on the creator's own host by agent number, under a
                    // loading dialog that both callbacks close.
                    JavaRemoteUtils.getFriendRemoteObject(cmsItem.getCreaterHostAddress()).callRemoteMethod("agentService",
                            "getAgentByUserName", new ICallRemoteJavaResponder() {
                                @Override
                                public void onResult(Object result) {
                                    closeTipDialog();
                                    // A null lookup means no such user; the toast is shown and no
                                    // chat opens.
                                    if (result == null) {
                                        showToast("无此用户");
                                        return;
                                    }
                                    Agent agent = (Agent) result;
                                    // The returned agent is stamped with the creator's host
                                    // address and host id before it is used as a chat target.
                                    agent.setHttpAdd(cmsItem.getCreaterHostAddress());
                                    agent.setHostId(cmsItem.getCreaterHostId());
                                    if (agent != null) {
                                        // An existing contact is preferred as the chat object;
                                        // only when none is found is the fetched agent passed
                                        // instead.
                                        Object chatObject = ContactManager.findContact(agent.getId());
                                        Intent intent = new Intent(ShowSellerActivity.this, ChatActivity.class);
                                        if (chatObject != null) {
                                            intent.putExtra("key_chat_object", (Serializable) chatObject);
                                            goActivity(intent);
                                        } else {
                                            intent.putExtra("key_chat_object", agent);
                                            goActivity(intent);
                                        }
                                    }
                                }

                                @Override
                                public void onStatus(Object status) {
                                    closeTipDialog();
                                    showToast(getResources().getString(R.string.neterror));
                                }
                            }, cmsItem.getCreaterAgentNo());

                } else {
                    Intent intent = new Intent(ShowSellerActivity.this, UserInfoActivity.class);
                    // The user info screen receives the creator id under the agentNo extra.
                    intent.putExtra("agentNo", cmsItem.getCreaterId());
                    goActivity(intent);
                }
            }
        });
        cmsitem_praise_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (cmsItem == null) return;
                // The count and glyph update at once, before the server replies: a count of 4
                // shows 5 straight away.
                if (!cmsItem.getIsPraise()) {
                    cmsitem_praise_button.setText("\ue63e");
                    cmsItem.setPraiseCount(cmsItem.getPraiseCount() + 1);
                    praisecount.setText("共" + cmsItem.getPraiseCount() + "人赞过");
                    PraiseUser praiseUser = new PraiseUser();
                    praiseUser.setCreaterName(SysConfig.curAgent.getAgentName());
                    // The device model string from Build.MODEL is recorded in the praise record's
                    // createPhone field.
                    praiseUser.setCreatePhone(Build.MODEL);
                    praiseUser.setCreaterId(SysConfig.curAgent.getAgentId());
                    praiseUser.setCreaterAgentNo(SysConfig.curAgent.getUserName());
                    praiseUser.setCreaterPublishPointId(SysConfig.curAgent.getPublishPointId());
                    praiseUser.setCreaterHostAddress(SysConfig.curAppSite.getDomainAddress());
                    praiseUser.setCreaterHostId(SysConfig.curAppSite.getAppSiteId());
                    praiseUser.setRelationId(cmsItemId);
                    // Sends the praise to the shop's server with catalog, item id and the new
                    // PraiseUser; only a non-null PraiseUser reply triggers the creator
                    // notification.
                    JavaRemoteUtils.getFriendRemoteObject(serverAddress).callRemoteMethod("cmsManager", "addItemPraiseCount", new ICallRemoteJavaResponder() {
                        @Override
                        public void onResult(Object result) {
                            final PraiseUser user = (PraiseUser) result;
                            if (user != null) {
                                // The notice tells the creator who praised which item; type 1
                                // marks praise, while the bad handler sends type 2.
                                final CmsMsg recvMsg = new CmsMsg();
                                recvMsg.setCatalogName(catalogName);
                                recvMsg.setCmsItemId(cmsItemId);
                                recvMsg.setTitle(cmsItem.getTitle());
                                recvMsg.setType(1);
                                recvMsg.setReplayAgentName(SysConfig.curAgent.getAgentName());
                                recvMsg.setReplayAgentNo(SysConfig.curAgent.getUserName());
                                recvMsg.setReplayPublishPointId(SysConfig.curAgent.getPublishPointId());
                                recvMsg.setReplayHostId(SysConfig.curAppSite.getAppSiteId());
                                recvMsg.setRelationId(user.getId());
                                recvMsg.setServerAddress(serverAddress);
                                // The first image of the record, if any, becomes the notice icon;
                                // with no images the icon is left unset.
                                if (cmsItem.getImages() != null && cmsItem.getImages().size() > 0) {
                                    CommonFile commonFile = cmsItem.getImages().get(0);
                                    recvMsg.setIconUrl(commonFile.getSaveFileName());
                                }
                                // The notice is addressed with the creator's id, publish point and
                                // host id.
                                CmsUtil.sendCmsNotifyMsg(recvMsg, cmsItem.getCreaterId(), cmsItem.getCreaterPublishPointId(), cmsItem.getCreaterHostId());
                            }
                        }

                        @Override
                        public void onStatus(Object status) {}
                    }, catalogName, cmsItemId, praiseUser);
                    // The flag is set as soon as the call is sent, whatever the server replies, so
                    // a second tap lands in the else branch and only shows a toast.
                    cmsItem.setIsPraise(true);
                } else {
                    showToast("已经赞过了");
                }
            }
        });
        cmsitem_bad_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (cmsItem == null) return;
                // Mirrors the praise flow: optimistic count and glyph, a BadUser record to the
                // server, and a type 2 notice to the creator on a non-null reply.
                if (!cmsItem.getIsBad()) {
                    cmsitem_bad_button.setText("\ue631");
                    cmsItem.setBadCount(cmsItem.getBadCount() + 1);
                    badcount.setText("共" + cmsItem.getBadCount() + "人吐槽");
                    BadUser badUser = new BadUser();
                    badUser.setCreaterName(SysConfig.curAgent.getAgentName());
                    badUser.setCreatePhone(Build.MODEL);
                    badUser.setCreaterId(SysConfig.curAgent.getAgentId());
                    badUser.setCreaterAgentNo(SysConfig.curAgent.getUserName());
                    badUser.setCreaterPublishPointId(SysConfig.curAgent.getPublishPointId());
                    badUser.setCreaterHostAddress(SysConfig.curAppSite.getDomainAddress());
                    badUser.setCreaterHostId(SysConfig.curAppSite.getAppSiteId());
                    badUser.setRelationId(cmsItemId);
                    JavaRemoteUtils.getFriendRemoteObject(serverAddress).callRemoteMethod("cmsManager", "addItemBadCount", new ICallRemoteJavaResponder() {
                        @Override
                        public void onResult(Object result) {
                            final BadUser user = (BadUser) result;
                            if (user != null) {
                                //发送吐槽通知
                                final CmsMsg recvMsg = new CmsMsg();
                                recvMsg.setCatalogName(catalogName);
                                recvMsg.setCmsItemId(cmsItemId);
                                recvMsg.setTitle(cmsItem.getTitle());
                                recvMsg.setType(2);
                                recvMsg.setReplayAgentName(SysConfig.curAgent.getAgentName());
                                recvMsg.setReplayAgentNo(SysConfig.curAgent.getUserName());
                                recvMsg.setReplayPublishPointId(SysConfig.curAgent.getPublishPointId());
                                recvMsg.setReplayHostId(SysConfig.curAppSite.getAppSiteId());
                                recvMsg.setRelationId(user.getId());
                                recvMsg.setServerAddress(serverAddress);
                                if (cmsItem.getImages() != null && cmsItem.getImages().size() > 0) {
                                    CommonFile commonFile = cmsItem.getImages().get(0);
                                    recvMsg.setIconUrl(commonFile.getSaveFileName());
                                }
                                CmsUtil.sendCmsNotifyMsg(recvMsg, cmsItem.getCreaterId(), cmsItem.getCreaterPublishPointId(), cmsItem.getCreaterHostId());
                            }
                        }

                        @Override
                        public void onStatus(Object status) {}
                    }, catalogName, cmsItemId, badUser);
                    // Set right after the call is sent, so repeat taps only show the already-done
                    // toast.
                    cmsItem.setIsBad(true);
                } else {
                    showToast("已经吐槽过了");
                }
            }
        });
        cmsitem_shoucang_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Adding needs the loaded record for its title and icon; removing only needs the
                // id, so it works even while cmsItem is null.
                if (!isFavorite) {
                    if (cmsItem == null) return;
                    Favorite favorite = new Favorite();
                    favorite.setUserId(SysConfig.curAgent.getAgentId());
                    favorite.setType(1);
                    favorite.setCatalogName(catalogName);
                    favorite.setRelationId(cmsItemId);
                    favorite.setCreateTime(new Date());
                    favorite.setServerAddress(ShowSellerActivity.this.serverAddress);
                    if (cmsItem.getImages() != null && cmsItem.getImages().size() > 0) {
                        // The icon is the server's common-file path plus the first image's saved
                        // file name, the same form the share button builds.
                        favorite.setIcon(serverAddress + "/getCommonFile/" + cmsItem.getImages().get(0).getSaveFileName());
                    }
                    favorite.setTitle(cmsItem.getTitle());
                    // The favorite is stored locally, then the glyph and flag flip to match.
                    favorite.save();
                    cmsitem_shoucang_button.setText("\ue605");
                    isFavorite = true;
                } else {
                    // Removal goes through FavoriteManager by item id, the same key initData looks
                    // it up with.
                    FavoriteManager.deleteFavorite(cmsItemId);
                    cmsitem_shoucang_button.setText("\ue619");
                    isFavorite = false;
                }
            }
        });
        cmsitem_zhuanfa_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (cmsItem == null) return;
                String title = cmsItem.getTitle();
                // The share link stays empty if encoding fails, though UTF-8 is a charset every
                // Java platform supports.
                String url = "";
                try {
                    url = serverAddress + "/cmsshow.jsp?id=" + cmsItemId + "&catalogName=" + URLEncoder.encode(catalogName, "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // A default image path is used unless the record has at least one image.
                String imageUrl = serverAddress + "/defautImage.png";
                if (cmsItem.getImages() != null && cmsItem.getImages().size() > 0) {
                    CommonFile commonFile = cmsItem.getImages().get(0);
                    imageUrl = serverAddress + "/getCommonFile/" + commonFile.getSaveFileName();
                }
                String description = cmsItem.getTitle();
                // Title and description are both the record title.
                ShareUtil.showShare(getBaseContext(), title, url, imageUrl, description);
            }
        });
        cmsPhotoList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list position counts header rows ahead of the data, the header added in
                // initView among them, so subtracting two maps it to an mItems index.
                CmsItem cmsItem = mItems.get(position - 2);
                Intent intent = new Intent(ShowSellerActivity.this, ShowCmsItemActivity.class);
                intent.putExtra("cmsItemId", cmsItem.getId());
                intent.putExtra("serverAddress", serverAddress);
                intent.putExtra("catalogName", "product");
                goActivity(intent);
            }
        });
    }

    @Override
    public Handler getHandler() {
        return mHandler;
    }

    /**
     * Requests the shop record with catalog, id and the current agent id; a non-null result posts
     * 5, a null result posts 4 (finish), and a status callback posts 6.
     */
    private void loadCmsItem() {
        JavaRemoteUtils.getFriendRemoteObject(serverAddress).callRemoteMethod("cmsManager",
                "getCmsItem", new ICallRemoteJavaResponder() {
                    @Override
                    public void onResult(Object result) {
                        if (result != null) {
                            Message msg = Message.obtain();
                            msg.what = 5;
                            msg.obj = result;
                            mHandler.sendMessage(msg);
                        } else {
                            Message msg = Message.obtain();
                            msg.what = 4;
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
                }, catalogName, cmsItemId, SysConfig.curAgent.getAgentId());
    }

    /**
     * Requests the next page of published products related to this shop, newest first by
     * createTime; it reads cmsItem's id, so it must not run before message 5.
     */
    private void loadCmsItemList() {
        Map<String, String> filters = new HashMap<String, String>();
        filters.put("sortField", "createTime");
        filters.put("isPublish", "1");
        filters.put("relationItemId", cmsItem.getId());
        JavaRemoteUtils.getFriendRemoteObject(serverAddress).callRemoteMethod("cmsManager",
                "getCmsItemPaging", new ICallRemoteJavaResponder() {
                    @Override
                    public void onResult(Object result) {
                        if (result != null) {
                            Message msg = Message.obtain();
                            msg.what = 7;
                            msg.obj = result;
                            mHandler.sendMessage(msg);
                        } else {
                            Message msg = Message.obtain();
                            // A null page is reported as message 6, the same network-error path as
                            // a status callback.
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
                }, "product", mItems.size(), limit, filters);
    }

    /**
     * A no-argument Handler binds to the thread that builds the activity, so every view update
     * driven by a remote callback runs there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The tip dialog is closed on every message, whatever its code.
            closeTipDialog();
            switch (msg.what) {
                case 5:
                    cmsItem = (CmsItem) msg.obj;
                    // The header is filled before the first page is requested, because the page
                    // request reads cmsItem's id.
                    showCmsContent();
                    loadCmsItemList();
                    break;
                case 6:
                    cmsPhotoList.stopLoadMore();
                    showToast(ShowSellerActivity.this.getResources().getString(R.string.neterror));
                    break;
                case 7:
                    Paging paging = (Paging) msg.obj;
                    List<CmsItem> items = paging.getRecords();
                    // Each returned CmsItem is wrapped in a CmsItemEx with the server address and
                    // appended after the existing rows.
                    if (items != null && items.size() > 0) {
                        List<CmsItemEx> canclusionItems = new ArrayList<CmsItemEx>();
                        for (CmsItem cancluxion : items) {
                            CmsItemEx Item = new CmsItemEx(serverAddress, cancluxion);
                            canclusionItems.add(Item);
                        }
                        mItems.addAll(canclusionItems);
                        cmsItemAdapter.notifyDataSetChanged();
                    }
                    // A page of 7 with limit 10, or a null list, means no more data, so load-more
                    // is switched off; a full page of 10 keeps it on.
                    if (items == null || items.size() < limit) {
                        cmsPhotoList.setPullLoadEnable(false);
                    }
                    cmsPhotoList.stopLoadMore();
                    // The empty tip depends on the total loaded, not the last page, so a short
                    // later page does not bring it back.
                    if (mItems.size() == 0) {
                        nodatatip.setText("暂无商品");
                        nodatatip.setVisibility(View.VISIBLE);
                    } else {
                        nodatatip.setVisibility(View.GONE);
                    }
                    break;
                case 8:
                    CmsItem addedItem = (CmsItem) msg.obj;
                    // An added item goes to the top of the list and hides the empty tip.
                    mItems.add(0, new CmsItemEx(serverAddress, addedItem));
                    nodatatip.setVisibility(View.GONE);
                    cmsItemAdapter.notifyDataSetChanged();
                    break;
                case 9:
                    showToast(ShowSellerActivity.this.getResources().getString(R.string.neterror));
                    break;
                case 18:
                    // The loop stops at the first item whose id matches the deleted id; the break
                    // also keeps the for-each from going on after a removal, which would make its
                    // iterator fail.
                    for (CmsItemEx item : mItems) {
                        if (item.getId().equalsIgnoreCase((String) msg.obj)) {
                            mItems.remove(item);
                            cmsItemAdapter.notifyDataSetChanged();
                            break;
                        }
                    }
                    break;
                case 19:
                    showToast(getResources().getString(R.string.neterror));
                    break;
                case 4:
                    // A missing record closes the screen and explains why with a toast.
                    finish();
                    showToast("不存在请求的数据");
                    break;
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUESTCODE_PUBLISH && resultCode == RESULT_OK) {
            if (data != null) {
                CmsItem saveItem = (CmsItem) data.getSerializableExtra("cmsItem");
                if (saveItem != null) {
                    boolean isExist = false;
                    // Ids are compared without case; a match is replaced in place with a fresh
                    // CmsItemEx, keeping its position.
                    for (CmsItemEx temp : mItems) {
                        CmsItem tempItem = (CmsItem) temp;
                        if (saveItem.getId().equalsIgnoreCase(tempItem.getId())) {
                            isExist = true;
                            mItems.set(mItems.indexOf(tempItem), new CmsItemEx(serverAddress, saveItem));
                            break;
                        }
                    }
                    // Any saved item means the list is not empty, so the empty tip is hidden.
                    nodatatip.setVisibility(View.GONE);
                    if (!isExist) {
                        // An id not already listed is a new product and goes first, matching the
                        // newest-first order of the pages.
                        mItems.add(0, new CmsItemEx(serverAddress, saveItem));
                    }
                    cmsItemAdapter.notifyDataSetChanged();
                }

            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
