/*
 * Shows one album item fetched from a remote cms service and pages that album's photos into the
 * list below it. The author, counters, actions and content go in a list header. initData reads the
 * intent extras, binds the adapter and calls loadCmsItem. On success, mHandler fills the header
 * through showCmsContent and then requests the first photo page with loadCmsItemList, whose pages
 * return to the same handler. cmsItem stays null until that first load succeeds. Uploads and edits
 * come back through onActivityResult, and deletes come back through handler messages; all of them
 * change mItems in place.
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
import com.garrotix.biz.service.bean.Agent;
import com.garrotix.biz.service.bean.BadUser;
import com.garrotix.biz.service.bean.CmsItem;
import com.garrotix.biz.service.bean.CmsItemEx;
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
 * 显示照片墙的界面
 */
public class ShowAlbumActivity extends BaseActivity {
    /**
     * List with the header added in initView. Its load-more gesture drives loadCmsItemList, and
     * for the owner its swipe menu edits or deletes photos.
     */
    private PullToRefreshSwipeMenuListView cmsPhotoList;
    /**
     * Header layout holding the album's author, counters, action buttons and content; each header
     * view below is looked up inside it.
     */
    private LinearLayout topLinearLayout;
    private String catalogName;
    /**
     * Id of the album item read from the intent. It is used for the initial fetch, favourites,
     * praise and bad votes, and the share link.
     */
    private String cmsItemId;
    private ImageView cmsitem_iv_image;
    private TextView cmsitem_userName;
    private TextView cmsitem_createTime;
    private LinearLayout cmscontent;
    private TextView cmsitem_readcount;
    private TextView cmsitem_praise_button;
    private TextView cmsitem_zhuanfa_button;
    private TextView cmsitem_shoucang_button;
    private TextView nodatatip;
    private TextView praisecount;
    private TextView badcount;
    private TextView cmsitem_bad_button;
    private View userlayout;
    /**
     * Base address of the remote service. It is passed to each photo-list remote call, to the
     * adapter and to every CmsItemEx built here.
     */
    private String serverAddress;
    private FoodAdapter cmsItemAdapter;
    /**
     * Backing list shared with cmsItemAdapter. Its size is also a paging argument for the next
     * request, so each insert or removal is followed by notifyDataSetChanged.
     */
    private List<CmsItemEx> mItems = new ArrayList<CmsItemEx>();
    /**
     * Page size sent to getCmsItemPaging; a page with fewer records than this ends paging.
     */
    private int limit = 10;
    /**
     * Request code used both for uploading a new photo and for editing an existing one, so
     * onActivityResult treats both alike.
     */
    private static final int REQUESTCODE_PUBLISH = 1001;
    /**
     * Album item returned by getCmsItem. It is null until handler case 5 runs, which is why
     * onLoadMore and the header click handlers check it first.
     */
    private CmsItem cmsItem;
    /**
     * Mirrors whether a local Favorite record exists for cmsItemId; set in initData and flipped by
     * the favourite button.
     */
    private boolean isFavorite = false;

    /**
     * Receives the Messages posted by the responders of loadCmsItem, loadCmsItemList and the
     * delete call, and is also returned by getHandler.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Closes any tip dialog first for every message, so a dialog opened before a remote
            // call is dismissed whatever the outcome.
            closeTipDialog();
            switch (msg.what) {
                // getCmsItem returned null, so the screen closes itself and shows a toast.
                case 4:
                    ShowAlbumActivity.this.finish();
                    ShowAlbumActivity.this.showToast("不存在请求的数据");
                    break;
                // The header is filled before the first page is requested, because loadCmsItemList
                // reads cmsItem.getId().
                case 5:
                    cmsItem = (CmsItem) msg.obj;
                    showCmsContent();
                    loadCmsItemList();
                    break;
                // Failure loading either the item or a page; stopping load-more resets the footer
                // so the user can pull again.
                case 6:
                    cmsPhotoList.stopLoadMore();
                    showToast(getResources().getString(R.string.neterror));
                    break;
                // A page of photos arrived; each record is wrapped with serverAddress and appended
                // after the items already shown.
                case 7:
                    Paging cmsItemPaging = (Paging) msg.obj;
                    List<CmsItem> cmsItems = (List<CmsItem>) cmsItemPaging.getRecords();
                    if (cmsItems != null && cmsItems.size() > 0) {
                        List<CmsItemEx> addItems = new ArrayList<CmsItemEx>();
                        for (CmsItem cmsItem : cmsItems) {
                            addItems.add(new CmsItemEx(serverAddress, cmsItem));
                        }
                        mItems.addAll(addItems);
                        cmsItemAdapter.notifyDataSetChanged();
                    }
                    // Fewer records than limit means no further page. With limit 10 and 23 photos,
                    // pages of 10, 10 and 3 arrive, and the third disables load-more; a null
                    // record list also disables it.
                    if (cmsItems == null || cmsItems.size() < limit) {
                        cmsPhotoList.setPullLoadEnable(false);
                    }
                    cmsPhotoList.stopLoadMore();
                    // The empty tip shows only when nothing at all has loaded, not when a later
                    // page comes back empty.
                    if (mItems.size() == 0) {
                        nodatatip.setText("暂无照片");
                        nodatatip.setVisibility(View.VISIBLE);
                    } else {
                        nodatatip.setVisibility(View.GONE);
                    }
                    break;
                // Puts the posted item at the head of the list and hides the empty tip.
                case 8:
                    CmsItem pubcmsItem = (CmsItem) msg.obj;
                    mItems.add(0, new CmsItemEx(serverAddress, pubcmsItem));
                    nodatatip.setVisibility(View.GONE);
                    cmsItemAdapter.notifyDataSetChanged();
                    break;
                case 9:
                    showToast(getResources().getString(R.string.neterror));
                    break;
                // Delete succeeded. msg.obj is the remote result, compared as a string against
                // each item's id ignoring case.
                case 18:
                    for (CmsItemEx item : mItems) {
                        if (item.getId().equalsIgnoreCase((String) msg.obj)) {
                            // Breaking straight after remove stops the for-each from advancing
                            // over the changed list, which would throw
                            // ConcurrentModificationException.
                            mItems.remove(item);
                            cmsItemAdapter.notifyDataSetChanged();
                            break;
                        }
                    }
                    break;
                // Delete failed or the remote call reported a status; only a toast is shown and
                // the list is unchanged.
                case 19:
                    showToast(getResources().getString(R.string.neterror));
                    break;
            }
        }
    };

    /**
     * Inflates the layout, adds the header and finds its views. It must run before initData, which
     * sets the adapter on cmsPhotoList and writes to the favourite button.
     */
    @Override
    public void initView() {
        setContentView(R.layout.activity_show_album);
        cmsPhotoList = (PullToRefreshSwipeMenuListView) findViewById(R.id.cmsPhotoList);
        topLinearLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.cms_show_album_view, null);
        // The false flag makes the header row unselectable, so item clicks come only from the
        // photo rows.
        cmsPhotoList.addHeaderView(topLinearLayout, null, false);
        cmsitem_iv_image = (ImageView) topLinearLayout.findViewById(R.id.cmsitem_iv_image);
        cmsitem_userName = (TextView) topLinearLayout.findViewById(R.id.cmsitem_userName);
        cmsitem_createTime = (TextView) topLinearLayout.findViewById(R.id.cmsitem_createTime);
        cmscontent = (LinearLayout) topLinearLayout.findViewById(R.id.cmscontent);
        cmsitem_readcount = (TextView) topLinearLayout.findViewById(R.id.cmsitem_readcount);
        cmsitem_praise_button = (TextView) topLinearLayout.findViewById(R.id.cmsitem_praise_button);
        cmsitem_zhuanfa_button = (TextView) topLinearLayout.findViewById(R.id.cmsitem_zhuanfa_button);
        cmsitem_shoucang_button = (TextView) topLinearLayout.findViewById(R.id.cmsitem_shoucang_button);
        nodatatip = (TextView) topLinearLayout.findViewById(R.id.nodatatip);
        praisecount = (TextView) topLinearLayout.findViewById(R.id.praisecount);
        badcount = (TextView) topLinearLayout.findViewById(R.id.badcount);
        cmsitem_bad_button = (TextView) topLinearLayout.findViewById(R.id.cmsitem_bad_button);
        userlayout = topLinearLayout.findViewById(R.id.userlayout);
        // Only load-more is enabled, which is why onRefresh can stay empty.
        cmsPhotoList.setPullRefreshEnable(false);
        cmsPhotoList.setPullLoadEnable(true);
        cmsPhotoList.setXListViewListener(new IXListViewListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {
                // Load-more can fire before the album item has arrived; returning here avoids
                // calling cmsItem.getId() on null in loadCmsItemList.
                if (cmsItem == null) {
                    cmsPhotoList.stopLoadMore();
                    return;
                }
                loadCmsItemList();
            }
        });
    }

    private void scrollToTop() {
        cmsPhotoList.requestLayout();

        // The selection is posted so it is applied after the layout pass requested just above.
        cmsPhotoList.post(new Runnable() {
                              @Override
                              public void run() {
                                  cmsPhotoList.setSelection(33);
                              }
                          }
        );
    }

    /**
     * Reads the three intent extras, binds the adapter to mItems, sets the favourite button from
     * the local store and starts the album item fetch.
     */
    @Override
    public void initData(Bundle savedInstanceState) {
        catalogName = getIntent().getStringExtra("catalogName");
        serverAddress = getIntent().getStringExtra("serverAddress");
        cmsItemId = getIntent().getStringExtra("cmsItemId");
        cmsItemAdapter = new FoodAdapter(this, mItems, serverAddress, R.drawable.icon_photo);
        cmsPhotoList.setAdapter(cmsItemAdapter);
        // isFavorite follows whether FavoriteManager finds a record for this id. The button then
        // gets one of the same two fixed strings that the favourite click handler toggles between.
        if (FavoriteManager.getFavorite(cmsItemId) != null) {
            isFavorite = true;
        } else {
            isFavorite = false;
        }
        if (!isFavorite) {
            cmsitem_shoucang_button.setText("\ue619");
        } else {
            cmsitem_shoucang_button.setText("\ue605");
        }
        // Called last, so serverAddress, catalogName and cmsItemId are already set when the
        // request is built.
        loadCmsItem();
    }

    /**
     * Fills the header from cmsItem and, for the album's owner, adds the upload action and the
     * swipe menu; handler case 5 calls it once per successful load.
     */
    private void showCmsContent() {
        tv_title.setText(cmsItem.getTitle());
        // Upload is offered only when the creator id matches the current agent id, ignoring case.
        if (cmsItem.getCreaterId().equalsIgnoreCase(SysConfig.curAgent.getAgentId())) {
            tv_right.setText("上传照片");
            tv_right.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(ShowAlbumActivity.this, PublishFoodActivity.class);
                    intent.putExtra("serverAddress", serverAddress);
                    intent.putExtra("relationItemId", cmsItem.getId());
                    intent.putExtra("catalogName", "album_photo");
                    // The result comes back to onActivityResult under REQUESTCODE_PUBLISH, where
                    // the new photo is added to mItems.
                    goActivityForResult(intent, REQUESTCODE_PUBLISH);
                }
            });
        }
        // The avatar is loaded from the creator's host through getHeadIcon and cropped by
        // CycleTransform, with the default head as placeholder and on error. Any exception is
        // printed and the rest of the header still fills.
        try {
            Glide.with(this).load(cmsItem.getCreaterHostAddress() + "/getHeadIcon?userId=" + cmsItem.getCreaterId())
                    .asBitmap().transform(new CycleTransform(this))
                    .placeholder(R.drawable.default_head)
                    .error(R.drawable.default_head).into(cmsitem_iv_image);
        } catch (Exception e) {
            e.printStackTrace();
        }
        cmsitem_userName.setText(cmsItem.getCreaterName());
        cmsitem_createTime.setText(DateUtil.getTimestampString(cmsItem.getCreateTime()));
        praisecount.setText("共" + cmsItem.getPraiseCount() + "人赞过");
        badcount.setText("共" + cmsItem.getBadCount() + "人吐槽");
        // The praise-list screen is reachable only when at least one praise exists.
        if (cmsItem.getPraiseCount() > 0) {
            praisecount.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ShowAlbumActivity.this, CmsPraiseListActivity.class);
                    intent.putExtra("relationId", cmsItem.getId());
                    intent.putExtra("serverAddress", serverAddress);
                    intent.putExtra("catalogName", catalogName);
                    goActivity(intent);
                }
            });
        }
        // Each vote button shows one of two fixed strings depending on whether the current user
        // has already voted; the click handlers switch it to the voted string.
        String praiseIcon = "\ue60f";
        if (cmsItem.getIsPraise()) {
            praiseIcon = "\ue63e";
        }
        cmsitem_praise_button.setText(praiseIcon);
        String badIcon = "\ue618";
        if (cmsItem.getIsBad()) {
            badIcon = "\ue631";
        }
        cmsitem_bad_button.setText(badIcon);
        cmsitem_readcount.setText("浏览" + cmsItem.getReadCount() + "次");
        CmsUtil.showCmsContent(this, cmscontent, cmsItem.getContext(), true);
        // The swipe edit/delete menu uses its own ownership test: the creator's agent number
        // against the current user name, ignoring case.
        if (cmsItem.getCreaterAgentNo().equalsIgnoreCase(SysConfig.curAgent.getUserName())) {
            // Edit is added first and delete second, so onMenuItemClick receives index 0 for edit
            // and 1 for delete.
            SwipeMenuCreator creator = new SwipeMenuCreator() {

                @Override
                public void create(SwipeMenu menu) {
                    // create "edit" item
                    SwipeMenuItem openItem = new SwipeMenuItem(
                            ShowAlbumActivity.this);
                    // set item background
                    openItem.setBackground(new ColorDrawable(ContextCompat.getColor(ShowAlbumActivity.this, R.color.orange)));
                    // set item width
                    openItem.setWidth(DrawInfo.dip2px(ShowAlbumActivity.this, 90));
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
                            ShowAlbumActivity.this);
                    // set item background
                    deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
                            0x3F, 0x25)));
                    // set item width
                    deleteItem.setWidth(DrawInfo.dip2px(ShowAlbumActivity.this, 90));
                    // set item title
                    deleteItem.setTitle("删除");
                    // set item title fontsize
                    deleteItem.setTitleSize(16);
                    // set item title font color
                    deleteItem.setTitleColor(Color.WHITE);
                    // add to menu
                    menu.addMenuItem(deleteItem);
                }
            };
            cmsPhotoList.setMenuCreator(creator);
            cmsPhotoList.setOnMenuItemClickListener(new OnMenuItemClickListener() {
                @Override
                public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                    // The row at this position supplies the id to edit or delete; the CmsItemEx in
                    // mItems is read through its CmsItem type.
                    final CmsItem cmsItem = mItems.get(position);
                    switch (index) {
                        case 0://编辑
                            Intent intent = new Intent(ShowAlbumActivity.this, PublishFoodActivity.class);
                            intent.putExtra("serverAddress", serverAddress);
                            intent.putExtra("catalogName", "album_photo");
                            intent.putExtra("cmsItemId", cmsItem.getId());
                            // Edit reuses REQUESTCODE_PUBLISH, so the edited photo returned to
                            // onActivityResult replaces the item with the same id in place.
                            startActivityForResult(intent, REQUESTCODE_PUBLISH);
                            break;
                        case 1://删除
                            // Deletion waits for confirmation; only onConfirm issues the remote
                            // call, and cancel or close do nothing.
                            CommAlertDialog dialog = new CommAlertDialog();
                            dialog.setAlertMsg("确信要删除吗？");
                            dialog.setDialogListener(new DialogListener() {
                                @Override
                                public void onConfirm(DialogFragment dialog) {
                                    // Sends the photo catalog name and item id. A non-null result
                                    // posts what 18, while a null result or a status posts what
                                    // 19, both handled in mHandler.
                                    JavaRemoteUtils.getFriendRemoteObject(serverAddress).callRemoteMethod("cmsManager", "deleteCmsItem", new ICallRemoteJavaResponder() {
                                        @Override
                                        public void onResult(Object o) {
                                            if (o != null) {
                                                Message msg = Message.obtain();
                                                msg.what = 18;
                                                msg.obj = o;
                                                mHandler.sendMessage(msg);
                                            } else {
                                                Message msg = Message.obtain();
                                                msg.what = 19;
                                                msg.obj = o;
                                                mHandler.sendMessage(msg);
                                            }
                                        }

                                        @Override
                                        public void onStatus(Object o) {
                                            Message msg = Message.obtain();
                                            msg.what = 19;
                                            msg.obj = o;
                                            mHandler.sendMessage(msg);
                                        }
                                    }, new Object[]{"album_photo", cmsItem.getId()});
                                }

                                @Override
                                public void onCancel(DialogFragment dialog) {

                                }

                                @Override
                                public void onClose(DialogFragment dialog) {

                                }
                            });
                            dialog.show(getSupportFragmentManager(), "commAlertDialog");
                            break;
                    }
                }
            });
        }
    }

    /**
     * Wires the header actions and the photo row clicks; the header handlers that read cmsItem
     * return early while it is still null.
     */
    @Override
    public void initListener() {
        userlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cmsItem == null) {
                    return;
                }
                // Another user's name opens a chat for business or product albums and their
                // profile otherwise; your own name opens your profile. Ownership here is checked
                // against SysConfig.curAgentId.
                if (!cmsItem.getCreaterId().equalsIgnoreCase(SysConfig.curAgentId)) {
                    if (cmsItem.getCatalogName().equalsIgnoreCase("business") ||
                            cmsItem.getCatalogName().equalsIgnoreCase("product")) {
                        // The loading dialog opened here is closed in both responder callbacks.
                        openTipDialog(getResources().getString(R.string.loading));
                        // 远程对象调用
                        JavaRemoteUtils.getFriendRemoteObject(cmsItem.getCreaterHostAddress()).callRemoteMethod("agentService", "getAgentByUserName", new ICallRemoteJavaResponder() {
                            @Override
                            public void onResult(Object obj) {
                                closeTipDialog();
                                // Looks up the creator by agent number on the creator's own host;
                                // a null result is reported as no such user.
                                if (obj == null) {
                                    showToast("无此用户");
                                    return;
                                } else {
                                    Agent agent = (Agent) obj;
                                    // The returned agent gets the creator's host address and host
                                    // id from the album item before it goes to the chat screen.
                                    agent.setHttpAdd(cmsItem.getCreaterHostAddress());
                                    agent.setHostId(cmsItem.getCreaterHostId());
                                    if (agent != null) {
                                        // An existing contact with that agent id is passed to the
                                        // chat if one is found; otherwise the fetched agent itself
                                        // is passed.
                                        Object friend = ContactManager.findContact(agent.getId());
                                        Intent intent = new Intent(ShowAlbumActivity.this, ChatActivity.class);
                                        if (friend != null) {
                                            intent.putExtra("key_chat_object", (Serializable) friend);
                                            goActivity(intent);
                                        } else {
                                            intent.putExtra("key_chat_object", agent);
                                            goActivity(intent);
                                        }
                                    }
                                }
                            }

                            @Override
                            public void onStatus(Object status) {
                                closeTipDialog();
                                showToast(getResources().getString(R.string.neterror));
                            }
                        }, new Object[]{cmsItem.getCreaterAgentNo()});
                    } else {
                        Intent intent = new Intent(ShowAlbumActivity.this, UserInfoActivity.class);
                        intent.putExtra("agentNo", cmsItem.getCreaterId());
                        goActivity(intent);
                    }
                } else {
                    Intent intent = new Intent(ShowAlbumActivity.this, UserInfoActivity.class);
                    intent.putExtra("agentNo", cmsItem.getCreaterId());
                    goActivity(intent);
                }
            }
        });
        // Praise is applied once per user. The count, text and flag change locally at once, and
        // the responders ignore both result and status, so the screen keeps the new count whatever
        // the server replies.
        cmsitem_praise_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cmsItem == null) {
                    return;
                }
                if (!cmsItem.getIsPraise()) {
                    cmsitem_praise_button.setText("\ue63e");
                    cmsItem.setPraiseCount(cmsItem.getPraiseCount() + 1);
                    praisecount.setText("共" + cmsItem.getPraiseCount() + "人赞过");
                    // The praise record carries the current agent's name and user name, the device
                    // model and the current site's address and id, tied to cmsItemId.
                    PraiseUser parise = new PraiseUser();
                    parise.setCreaterName(SysConfig.curAgent.getAgentName());
                    parise.setCreatePhone(Build.MODEL);
                    parise.setCreaterId(SysConfig.curAgent.getUserName());
                    parise.setCreaterHostAddress(SysConfig.curAppSite.getDomainAddress());
                    parise.setCreaterHostId(SysConfig.curAppSite.getAppSiteId());
                    parise.setRelationId(cmsItemId);
                    // 远程对象调用
                    JavaRemoteUtils.getFriendRemoteObject(serverAddress).callRemoteMethod("cmsManager", "addItemPraiseCount", new ICallRemoteJavaResponder() {
                        @Override
                        public void onResult(Object obj) {
                        }

                        @Override
                        public void onStatus(Object status) {
                        }
                    }, new Object[]{catalogName, cmsItemId, parise});
                    // Setting the flag after sending makes a second tap show the already-praised
                    // toast instead of sending again.
                    cmsItem.setIsPraise(true);
                } else {
                    showToast("已经赞过了");
                }
            }
        });
        // Bad votes follow the same flow as praise, using the bad count, a BadUser record and the
        // addItemBadCount call.
        cmsitem_bad_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cmsItem == null) {
                    return;
                }
                if (!cmsItem.getIsBad()) {
                    cmsitem_bad_button.setText("\ue631");
                    cmsItem.setBadCount(cmsItem.getBadCount() + 1);
                    badcount.setText("共" + cmsItem.getBadCount() + "人吐槽");
                    BadUser bad = new BadUser();
                    bad.setCreaterName(SysConfig.curAgent.getAgentName());
                    bad.setCreatePhone(Build.MODEL);
                    bad.setCreaterId(SysConfig.curAgent.getUserName());
                    bad.setCreaterHostAddress(SysConfig.curAppSite.getDomainAddress());
                    bad.setCreaterHostId(SysConfig.curAppSite.getAppSiteId());
                    bad.setRelationId(cmsItemId);
                    // 远程对象调用
                    JavaRemoteUtils.getFriendRemoteObject(serverAddress).callRemoteMethod("cmsManager", "addItemBadCount", new ICallRemoteJavaResponder() {
                        @Override
                        public void onResult(Object obj) {
                        }

                        @Override
                        public void onStatus(Object status) {
                        }
                    }, new Object[]{catalogName, cmsItemId, bad});
                    cmsItem.setIsBad(true);
                } else {
                    showToast("已经吐槽过了");
                }
            }
        });
        // Toggles a locally stored favourite. Adding needs the loaded item for its title and icon,
        // while removal needs only cmsItemId.
        cmsitem_shoucang_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isFavorite) {
                    if (cmsItem == null) {
                        return;
                    }
                    Favorite favorite = new Favorite();
                    favorite.setUserId(SysConfig.curAgent.getAgentId());
                    favorite.setType(1);
                    favorite.setCatalogName(catalogName);
                    favorite.setRelationId(cmsItemId);
                    favorite.setCreateTime(new Date());
                    favorite.setServerAddress(serverAddress);
                    // The icon URL is built from the first image's saved file name, as
                    // serverAddress + "/getCommonFile/" + name; with no images the icon stays
                    // unset.
                    if (cmsItem.getImages() != null && cmsItem.getImages().size() > 0) {
                        favorite.setIcon(serverAddress + "/getCommonFile/" + cmsItem.getImages().get(0).getSaveFileName());
                    }
                    favorite.setTitle(cmsItem.getTitle());
                    favorite.save();
                    cmsitem_shoucang_button.setText("\ue605");
                    isFavorite = true;
                } else {
                    FavoriteManager.deleteFavorite(cmsItemId);
                    cmsitem_shoucang_button.setText("\ue619");
                    isFavorite = false;
                }
            }
        });
        // Both the share title and the description are the item's title.
        cmsitem_zhuanfa_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (cmsItem == null) {
                    return;
                }
                String title = cmsItem.getTitle();
                String url = "";
                try {
                    // catalogName is URL-encoded as UTF-8, and if encoding throws, url stays
                    // empty. For example, id "a1" and catalogName "album" give serverAddress +
                    // "/cmsshow.jsp?id=a1&catalogName=album".
                    url = serverAddress + "/cmsshow.jsp?id=" + cmsItemId + "&catalogName=" + URLEncoder.encode(catalogName, "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // Falls back to albumicon.png on the server when the item has no images.
                String imageUrl = serverAddress + "/albumicon.png";
                if (cmsItem.getImages() != null && cmsItem.getImages().size() > 0) {
                    imageUrl = serverAddress + "/getCommonFile/" + cmsItem.getImages().get(0).getSaveFileName();
                }
                String desc = cmsItem.getTitle();
                ShareUtil.showShare(getBaseContext(), title, url, imageUrl, desc);
            }
        });
        cmsPhotoList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Two is subtracted to map a list position to an mItems index, so position 2 opens
                // mItems.get(0).
                int realPosition = position - 2;
                CmsItem cmsItem = mItems.get(realPosition);
                Intent intent = new Intent(ShowAlbumActivity.this, ShowCmsItemActivity.class);
                intent.putExtra("cmsItemId", cmsItem.getId());
                intent.putExtra("serverAddress", serverAddress);
                intent.putExtra("catalogName", "album_photo");
                goActivity(intent);
            }
        });
    }

    /**
     * Returns the same handler that the remote responders post to.
     */
    @Override
    public Handler getHandler() {
        return mHandler;
    }

    /**
     * Fetches the album item using catalogName, cmsItemId and the current user name. A non-null
     * result posts what 5, null posts what 4, and a status posts what 6.
     */
    private void loadCmsItem() {
        // 远程对象调用
        JavaRemoteUtils.getFriendRemoteObject(serverAddress).callRemoteMethod("cmsManager", "getCmsItem", new ICallRemoteJavaResponder() {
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
            public void onStatus(Object status) {
                Message msg = Message.obtain();
                msg.what = 6;
                msg.obj = status;
                mHandler.sendMessage(msg);
            }
        }, new Object[]{catalogName, cmsItemId, SysConfig.curAgent.getUserName()});
    }

    /**
     * Requests the next page of photos linked to the loaded album item, sorted by createTime;
     * cmsItem must be non-null.
     */
    private void loadCmsItemList() {
        Map extraParams = new HashMap();
        extraParams.put("sortField", "createTime");
        extraParams.put("relationItemId", cmsItem.getId());
        // 远程对象调用
        JavaRemoteUtils.getFriendRemoteObject(serverAddress).callRemoteMethod("cmsManager", "getCmsItemPaging", new ICallRemoteJavaResponder() {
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
            public void onStatus(Object status) {
                Message msg = Message.obtain();
                msg.what = 6;
                msg.obj = status;
                mHandler.sendMessage(msg);
            }
        }, new Object[]{"album_photo", mItems.size(), limit, extraParams});
    }

    /**
     * Handles both uploads and edits returned under REQUESTCODE_PUBLISH with RESULT_OK and a
     * serialized cmsItem extra; anything else is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUESTCODE_PUBLISH && resultCode == RESULT_OK) {
            if (data != null) {
                CmsItem pubcmsItem = (CmsItem) data.getSerializableExtra("cmsItem");
                if (pubcmsItem != null) {
                    boolean isExists = false;
                    // An item whose id matches ignoring case is replaced at its index; otherwise
                    // the returned item is inserted first.
                    for (CmsItem item : mItems) {
                        if (pubcmsItem.getId().equalsIgnoreCase(item.getId())) {
                            int index = mItems.indexOf(item);
                            mItems.set(index, new CmsItemEx(serverAddress, pubcmsItem));
                            isExists = true;
                            break;
                        }
                    }
                    // The empty tip is hidden in both cases, since the list now holds at least
                    // this item.
                    nodatatip.setVisibility(View.GONE);
                    if (!isExists) {
                        mItems.add(0, new CmsItemEx(serverAddress, pubcmsItem));
                    }
                    cmsItemAdapter.notifyDataSetChanged();
                }
            }
        }
    }
}
