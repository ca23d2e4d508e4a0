/*
 * Runs the app's main screen: five tab pages in a pager, a side drawer holding the member page,
 * and a title bar that shows connection status. Background components post numbered messages to
 * mHandler, which updates tabs, contacts and conversations on the main thread. The core path is
 * receiveNewMsg, which parses each queued NewMsg by type into a ChatClient entry in
 * MessageManager, refreshes the unread badge and message page, saves the list two seconds later
 * and may vibrate once per batch. Set-up also registers the push channel that suits the device,
 * watches connectivity and can re-request a location fix every twenty minutes.
 */
package com.mobile.pro.prokf.activity;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.coloros.mcssdk.PushManager;
import com.coloros.mcssdk.callback.PushAdapter;
import com.coloros.mcssdk.callback.PushCallback;
import com.huawei.hms.push.HmsMessaging;
import com.mobile.pro.prokf.R;
import com.mobile.pro.prokf.SysConfig;
import com.mobile.pro.prokf.XtApplication;
import com.mobile.pro.prokf.adpter.MainPagerAdapter;
import com.mobile.pro.prokf.base.BaseActivity;
import com.mobile.pro.prokf.base.Constant;
import com.mobile.pro.prokf.bean.ChatClient;
import com.mobile.pro.prokf.bean.ChatRecord;
import com.mobile.pro.prokf.bean.CmsMsg;
import com.mobile.pro.prokf.bean.CustomerItem;
import com.mobile.pro.prokf.bean.LinkMsg;
import com.mobile.pro.prokf.bean.WorkSheetMsg;
import com.mobile.pro.prokf.customview.CustomViewPager;
import com.mobile.pro.prokf.customview.CycleTransform;
import com.mobile.pro.prokf.customview.MyButton;
import com.mobile.pro.prokf.customview.PopuWinList;
import com.mobile.pro.prokf.db.MessageDB;
import com.mobile.pro.prokf.db.bean.ChatGroupMsg;
import com.mobile.pro.prokf.db.bean.FMAgent;
import com.mobile.pro.prokf.db.bean.MChatGroup;
import com.mobile.pro.prokf.db.bean.MPublishMsg;
import com.mobile.pro.prokf.db.bean.NewFriendMsg;
import com.mobile.pro.prokf.db.bean.NewMsg;
import com.mobile.pro.prokf.db.bean.WMAgent;
import com.mobile.pro.prokf.dialog.RedPackageDialog;
import com.mobile.pro.prokf.fragment.AddressBookFragment;
import com.mobile.pro.prokf.fragment.MeFragment;
import com.mobile.pro.prokf.fragment.MessageFragment;
import com.mobile.pro.prokf.fragment.WebFragment;
import com.mobile.pro.prokf.imClient.ServiceClient;
import com.mobile.pro.prokf.mana.ContactManager;
import com.mobile.pro.prokf.mana.ExceptionManager;
import com.mobile.pro.prokf.mana.MessageManager;
import com.mobile.pro.prokf.service.NewMsgManager;
import com.mobile.pro.prokf.update.Updater;
import com.mobile.pro.prokf.utils.AdapterUtils;
import com.mobile.pro.prokf.utils.CheckUrlAddress;
import com.mobile.pro.prokf.utils.DrawInfo;
import com.mobile.pro.prokf.utils.JavaRemoteUtils;
import com.mobile.pro.prokf.utils.LogUtil;
import com.mobile.pro.prokf.utils.ProductUtils;
import com.mobile.pro.prokf.utils.Util;
import com.mobile.pro.prokf.utils.XtLog;
import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentLocationRequest;
import com.tencent.tencentmap.mapsdk.maps.TencentMapInitializer;
import com.garrotix.biz.service.bean.Agent;
import com.garrotix.biz.service.bean.AgentChatGroup;
import com.garrotix.biz.service.bean.ChatGroup;
import com.garrotix.biz.service.bean.FriendAgent;
import com.garrotix.biz.service.bean.RedPackage;
import com.garrotix.rpc.ICallRemoteJavaResponder;
import com.garrotix.rpc.JavaRemoteCallClient;
import com.xiaomi.channel.commonutils.logger.LoggerInterface;
import com.xiaomi.mipush.sdk.Logger;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.yuyh.library.imgsel.utils.StatusBarCompat;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.litepal.crud.DataSupport;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

import wendu.dsbridge.OnReturnValue;

/**
 * Main activity that takes tab and header clicks itself, receives Tencent location callbacks
 * through onLocationChanged and onStatusUpdate, and gets EasyPermissions results for the camera
 * request.
 */
public class MainActivity extends BaseActivity implements
        View.OnClickListener, TencentLocationListener,
        EasyPermissions.PermissionCallbacks {
    /**
     * Log tag used by the MiPush logger installed in setupMsc.
     */
    private static final String TAG = MainActivity.class.getName();

    /**
     * Bundle key under which onSaveInstanceState stores url and initData and
     * onRestoreInstanceState read it back.
     */
    private static final String KEY_STORE_URL = "store_url";
    /**
     * Drawer that holds fl_me_c with the MeFragment; it is opened and closed with gravity value 3,
     * which equals Gravity.LEFT.
     */
    private DrawerLayout slidingPaneLayout;
    private MyButton shop;
    private MyButton message;
    private MyButton address_book;
    private MyButton me;
    private MyButton custom_service;
    private CustomViewPager view_pager;
    private MainPagerAdapter mainPagerAdapter;
    private FrameLayout fl_me_c;
    private ImageView iv_head;
    private TextView tv_appName;
    private ImageView iv_head_click;
    private TextView communityMainName;
    /**
     * Created on first use in requestLocation; updates are removed after each fix in
     * onLocationChanged and again in onDestroy.
     */
    private TencentLocationManager locationManager;
    /**
     * Becomes true once the first location callback arrives, whether or not that fix succeeded.
     */
    private boolean initCommunityDataed = false;
    /**
     * Maps pager index 0 to 4 onto the tab buttons in pager order (shop, message, address book,
     * custom service, me); filled in initData and read by restoreState and the page-scroll fade.
     */
    private SparseArray<MyButton> sparseArray;
    /**
     * Lets the first onResume skip the message page refresh, because initData has only just built
     * that page.
     */
    private boolean onresumeisfirst = true;

    /**
     * Registered in initData for connectivity changes and unregistered in onDestroy.
     */
    private NetBroadcastReceiver netBroadcastReceiver = new NetBroadcastReceiver();

    /**
     * Re-labels the title on every connectivity broadcast: the plain app name when a network is
     * up, the name plus an offline suffix otherwise.
     */
    private class NetBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The title is only touched while the keep-connect flag is on; initView turns that
            // flag on and saves it.
            if (SysConfig.keekConnect) {
                if (Util.isConnectivity(MainActivity.this))
                    tv_appName.setText(getResources().getString(
                            R.string.app_name));
                else
                    tv_appName.setText(getResources().getString(
                            R.string.app_name)
                            + "(离线)");
            }
        }
    }

    /**
     * Builds the screen. Stored settings, contacts and the conversation list load before any view
     * is looked up. It then sizes the drawer, sets tab icons, publishes this activity globally,
     * builds the popup menu, starts the update check, connects and registers for push, and uploads
     * saved exceptions. The tab map is created here but filled in initData.
     */
    @Override
    public void initView() {
        // The map SDK's privacy consent flag is set before any later call into the Tencent
        // location manager.
        TencentMapInitializer.setAgreePrivacy(true);
        setContentView(R.layout.activity_main);

        // Address passed in by the launching intent; it may be null, and initData replaces it with
        // the saved copy when the activity is recreated.
        String urlStr = getIntent().getStringExtra("web_url");
        url = urlStr;

        setSwipeBackEnable(false);
        // Settings, contacts and the conversation list are loaded before the views so that the
        // tab, title and handler code below find them ready.
        SysConfig.readConfig(this.getApplicationContext());
        ContactManager.loadContact();
        MessageManager.reloadClientList();

        message = (MyButton) findViewById(R.id.message);
        shop = (MyButton) findViewById(R.id.shop);
        communityMainName = (TextView) findViewById(R.id.communityMainName);

        qrcodebutton = (ImageView) findViewById(R.id.qrcodebutton);
        address_book = (MyButton) findViewById(R.id.address_book);
        fl_me_c = (FrameLayout) findViewById(R.id.fl_me_c);
        ll_buttom = (LinearLayout) findViewById(R.id.ll_buttom);

        // 侧滑菜单宽度为屏幕的 3/4
        ViewGroup.LayoutParams layoutParams = fl_me_c.getLayoutParams();
        // Drawer width is three quarters of the screen width; multiplying before dividing keeps
        // integer precision, so 1080 px gives 1080 * 3 / 4 = 810 px.
        layoutParams.width = DrawInfo.sys_width * 3 / 4;
        fl_me_c.setLayoutParams(layoutParams);

        custom_service = (MyButton) findViewById(R.id.custom_service);
        me = (MyButton) findViewById(R.id.me);

        view_pager = (CustomViewPager) findViewById(R.id.view_pager);
        // Keeps up to three pages on each side alive; from the default page 1 that covers all five
        // pages, so fragments fetched by index through the adapter keep their views.
        view_pager.setOffscreenPageLimit(3);
        // Turns the custom pager's scrolling off; in this class pages change only through
        // setCurrentItem calls from tab clicks, shopSwitch and onResume.
        view_pager.setCanScroll(false);

        iv_search = (ImageView) findViewById(R.id.iv_search);
        iv_menu = (ImageView) findViewById(R.id.iv_menu);
        ll_title = findViewById(R.id.ll_title);

        iv_head = (ImageView) findViewById(R.id.iv_head);
        tv_appName = (TextView) findViewById(R.id.tv_appName);
        iv_head_click = (ImageView) findViewById(R.id.iv_head_click);
        slidingPaneLayout = (DrawerLayout) findViewById(R.id.slide_panel);
        // The title starts with the offline suffix and is replaced once the connectivity receiver,
        // onResume or a connection message reports the link state.
        tv_appName.setText(getResources().getString(R.string.app_name) + "(离线)");
        initSource();
        // Created before initData fills it, so the page listener and restoreState never see a null
        // map.
        if (sparseArray == null) {
            sparseArray = new SparseArray<>();
        }
        // Publishes this instance through XtApplication so other components can reach it, for
        // example to call getHandler or openSlideMenu.
        XtApplication.mainActivity = this;
        // Switching keep-connect on and saving it gates the title updates in the receiver and
        // onResume and the connection check in onResume.
        SysConfig.keekConnect = true;
        SysConfig.saveKeepConnect(this);

        // Popup menu must exist before initListener runs, since the menu icon's click handler uses
        // popuWindown.
        initPupmenu();

        Updater updater = new Updater();
        updater.startCheckNewApk();

        SysConfig.onLineRtmp();
        // Push registration and the device-token report go out after onLineRtmp has been started.
        setupMsc();

        ExceptionManager.uploadException();
    }

    /**
     * Second set-up stage: restores the saved address, starts listening for connectivity, loads
     * the round avatar, fills the tab map, attaches the pager adapter, opens the message tab,
     * mounts the member page in the drawer, starts the service client and schedules the red-packet
     * check.
     */
    @Override
    public void initData(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // On recreation the saved address overrides the one from the launching intent.
            url = savedInstanceState.getString(KEY_STORE_URL);
            LogUtil.e("initData", url);
        }
        IntentFilter filter = new IntentFilter();
        // Priority 1000 is the top of the ordered-broadcast range and puts this receiver ahead of
        // lower ones.
        filter.setPriority(1000);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(netBroadcastReceiver, filter);

        // Avatar URL is the agent's server address, a slash and the head image path; it is cropped
        // round and falls back to default_head while loading and on error. SysConfig.curAgent must
        // already be set.
        Glide.with(this)
                .load(SysConfig.curAgent.getHttpAdd() + "/"
                        + SysConfig.curAgent.getHeadImg()).asBitmap().transform(new CycleTransform(this))
                .placeholder(R.drawable.default_head)
                .error(R.drawable.default_head).into(iv_head);
        // Keys match the pager order, so onClick, restoreState and the scroll fade all use the
        // same index for a tab.
        sparseArray.put(0, shop);
        sparseArray.put(1, message);
        sparseArray.put(2, address_book);
        sparseArray.put(3, custom_service);
        sparseArray.put(4, me);
        mainPagerAdapter = new MainPagerAdapter(getSupportFragmentManager());
        view_pager.setAdapter(mainPagerAdapter);
        if (SysConfig.community != null)
            communityMainName.setText(SysConfig.community.getCommunityName());
        // Starts on the message tab with the shop tab hidden; shopSwitch later shows the shop tab
        // when the shop setting allows it.
        restoreState(1);
        view_pager.setCurrentItem(1, false);
        shop.setVisibility(View.GONE);

        // The first call adds MeFragment into the drawer container; when the field already holds a
        // fragment it is only shown again.
        if (meFragment == null) {
            meFragment = new MeFragment();
            // commitAllowingStateLoss lets the transaction go through even after the state has
            // been saved, instead of throwing.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fl_me_c, meFragment).commitAllowingStateLoss();
        } else {
            getSupportFragmentManager().beginTransaction().show(meFragment)
                    .commitAllowingStateLoss();
        }

        // Service client is initialised before nearby communities are loaded and before the
        // handler's connection messages can refer to it.
        ServiceClient.init();
        // Nearby communities are only loaded when a non-empty community id is stored.
        if (SysConfig.communityId != null
                && !SysConfig.communityId.equalsIgnoreCase(""))
            SysConfig.loadNearCommunitys();
        // Red-packet check runs two seconds after start-up rather than during set-up.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                chechRedPackage();
            }
        }, 2000);
    }

    /**
     * Returns the SHOP_URL_SUCCESS boolean extra of the launching intent, or false when it is
     * missing.
     */
    public boolean loadError() {
        return getIntent().getBooleanExtra(SHOP_URL_SUCCESS, false);
    }

    /**
     * Shows the red-packet dialog when a positive amount is pending and then resets the amount to
     * zero, so a value such as 5.0 is shown once and the next check finds 0.
     */
    private void chechRedPackage() {
        if (SysConfig.redpackage > 0) {
            RedPackageDialog redPackageDialog = new RedPackageDialog();
            redPackageDialog.setRedPackage(SysConfig.redpackage);
            redPackageDialog.show(getSupportFragmentManager(),
                    "RedPackageDialog");
        }
        SysConfig.redpackage = 0.0f;
    }

    /**
     * Builds the top-right dropdown menu, 130 dp wide, whose items depend on whether friends are
     * enabled; the menu icon itself is hidden.
     */
    private void initPupmenu() {
        iv_menu.setVisibility(View.GONE);
        // friendEnable 0 picks the item list without friend entries; any other value uses the full
        // list.
        if (SysConfig.friendEnable == 0)
            popuWindown = new PopuWinList(this, iv_menu,
                    AdapterUtils.getStringAdapter(this, getResources()
                            .getStringArray(R.array.main_menu_items_nofriend)),
                    DrawInfo.dip2px(this, 130));
        else
            popuWindown = new PopuWinList(this, iv_menu,
                    AdapterUtils.getStringAdapter(this, getResources()
                            .getStringArray(R.array.main_menu_items)),
                    DrawInfo.dip2px(this, 130));
        // Item 0 opens the recommend-code screen; items 1 and 2 both open AddFriendOrGroup. The
        // popup is dismissed first in every case.
        popuWindown.setOnItemClickListener(new PopuWinList.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                popuWindown.dismiss();
                if (position == 0) {
                    goActivity(RecommendCodeActivity.class);
                } else if (position == 1) {
                    goActivity(AddFriendOrGroup.class);
                } else if (position == 2) {
                    goActivity(AddFriendOrGroup.class);
                }
            }
        });
        // Toggles the menu: shows it below the title bar shifted right by the screen width when
        // hidden, otherwise dismisses it.
        iv_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int[] location = new int[2];
                ll_title.getLocationOnScreen(location);
                if (popuWindown != null && !popuWindown.isShowing()) {
                    popuWindown.showAsDropDown(ll_title,
                            DrawInfo.sys_width, 0);
                } else {
                    popuWindown.dismiss();
                }

            }
        });
    }

    /**
     * Can be called from any thread; it hops to the UI thread and fakes a click on the avatar,
     * which onClick turns into opening the drawer.
     */
    public void openSlideMenu() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                iv_head_click.performClick();
                LogUtil.e("openSlideMenu", "openSlideMenu");
            }
        });
    }

    /**
     * Wires the header, tab and title taps to their handlers and adds the pager listener that
     * fades tab icons and restyles the title bar per page.
     */
    @Override
    public void initListener() {
        communityMainName.setOnClickListener(this);
        iv_head_click.setOnClickListener(this);
        qrcodebutton.setOnClickListener(this);
        message.setOnClickListener(this);
        shop.setOnClickListener(this);
        address_book.setOnClickListener(this);
        custom_service.setOnClickListener(this);
        me.setOnClickListener(this);
        tv_appName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the title starts a reconnect only in online states 0 and 2; in any
                // other state the tap does nothing.
                if (SysConfig.netonlineState == 0
                        || SysConfig.netonlineState == 2) {
                    tv_appName.setText(getResources().getString(
                            R.string.app_name)
                            + "(连接中)");
                    ServiceClient.serviceClient.openConnect();
                }
            }
        });
        // Page listener keeps the title colour, status bar, bottom bar and tab selection in step
        // with the visible page.
        view_pager
                .addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position,
                                               float positionOffset, int positionOffsetPixels) {
                        // Cross-fades the two tabs around the scroll position: at position 1 with
                        // offset 0.25 the message tab gets alpha 0.75 and the address book 0.25.
                        // The offset is only positive between two pages, so position + 1 stays
                        // within the map.
                        if (positionOffset > 0) {
                            MyButton left = sparseArray.get(position);
                            MyButton right = sparseArray.get(position + 1);
                            left.setAlpha(1 - positionOffset);
                            right.setAlpha(positionOffset);
                        }
                    }

                    @Override
                    public void onPageSelected(int position) {
                        // Page 0 hosts the web page, which uses its own header, so the title bar
                        // is hidden and the status bar takes the web colour.
                        if (position == 0) {
                            ll_title.setBackgroundColor(ContextCompat
                                    .getColor(MainActivity.this,
                                            R.color.web_status));
                            ll_title.setVisibility(View.GONE);
                            StatusBarCompat.compat(MainActivity.this,
                                    ContextCompat.getColor(MainActivity.this,
                                            R.color.web_status));
                            WebFragment webFragment0 = (WebFragment) mainPagerAdapter
                                    .getItem(0);
                            // Asks the web page for its current path; only at the root path "/" is
                            // the bottom tab bar put back.
                            webFragment0
                                    .evaluateJavascriptPath(new OnReturnValue<String>() {
                                        @Override
                                        public void onValue(String retValue) {
                                            if (retValue
                                                    .equalsIgnoreCase("/"))
                                                MainActivity.this.hideBottom(false);
                                        }
                                    });
                        } else {
                            // Every other page gets the normal title bar and status colour back
                            // and asks for the bottom bar to be restored.
                            ll_title.setBackgroundColor(ContextCompat
                                    .getColor(MainActivity.this,
                                            R.color.title_bar_bg));
                            ll_title.setVisibility(View.VISIBLE);
                            StatusBarCompat.compat(
                                    MainActivity.this,
                                    ContextCompat.getColor(MainActivity.this,
                                            R.color.title_bar_bg));
                            hideBottom(false);
                        }
                        // Selection state follows the selected page so the highlighted tab always
                        // matches what is shown.
                        restoreState(position);
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {

                    }
                });
    }

    /**
     * Applies the shop setting: value "1" shows the shop tab and switches to it, anything else,
     * including null, hides it and switches to messages. Both paths then refresh the shop-manager
     * views.
     */
    public void shopSwitch() {
        if (SysConfig.shopSelf != null
                && SysConfig.shopSelf.equalsIgnoreCase("1")) {
            shop.setVisibility(View.VISIBLE);
            shop.performClick();
        } else {
            shop.setVisibility(View.GONE);
            message.performClick();
        }
        shopManagerStatusChange();
    }

    /**
     * Lets other components post the Constant message codes below to this activity.
     */
    @Override
    public Handler getHandler() {
        return mHandler;
    }

    /**
     * Created with the no-argument constructor while the activity is built on the main thread, so
     * every message, including results posted from remote callbacks, is handled on the main
     * thread.
     */
    private Handler mHandler = new Handler() {

        public void handleMessage(Message msg) {
            switch (msg.what) {
                // A single pushed message is wrapped in a one-item list and runs through the same
                // path as a batch, with alerts allowed.
                case Constant.MESSAGE_NEW_WHAT:
                    Bundle data = msg.getData();
                    NewMsg newMsg = (NewMsg) data
                            .getSerializable("message_newmsg_bean");
                    List<NewMsg> list = new ArrayList<>();
                    list.add(newMsg);
                    receiveNewMsg(list, true);
                    break;
                // Send result: the record with the given id is searched in each conversation's old
                // records, marked as failed when the send did not succeed and no longer sending. A
                // result with success false sets sendErr to true.
                case Constant.MESSAGE_SEND_WHAT:
                    Bundle msgBudle = msg.getData();
                    String id = msgBudle.getString("message_id");
                    boolean b = msgBudle.getBoolean("message_is_success");
                    List<ChatClient> clientList = MessageManager
                            .getClientList();
                    for (ChatClient chatClient : clientList) {
                        if (chatClient.getChatOldRecord() != null
                                && chatClient.getChatOldRecord().size() > 0) {
                            boolean boo = false;
                            for (ChatRecord chatRecord : chatClient
                                    .getChatOldRecord()) {
                                if (chatRecord.getId().equalsIgnoreCase(id)) {
                                    chatRecord.setSendErr(!b);
                                    chatRecord.setSending(false);
                                    boo = true;
                                    break;
                                }
                            }
                            // Stops the outer loop too once the record is found, so only the first
                            // matching record is updated.
                            if (boo)
                                break;
                        }
                    }
                    // Badge and message list are refreshed after every send result, whether or not
                    // a record matched.
                    message.setMsgCounts(MessageManager.getNewMsgCount());
                    if (mainPagerAdapter.getItem(1) != null) {
                        MessageFragment messageFragment = (MessageFragment) mainPagerAdapter
                                .getItem(1);
                        messageFragment.refrsh();
                    }
                    break;
                // Avatar changed: reloads the title avatar and the drawer's head image. Glide.with
                // rejects a destroyed activity, so the reload is skipped once the activity is
                // gone.
                case 12:
                    if (!isDestroyed()) {
                        Glide.with(MainActivity.this)
                                .load(SysConfig.curAgent.getHttpAdd() + "/"
                                        + SysConfig.curAgent.getHeadImg()).asBitmap()
                                .transform(new CycleTransform(MainActivity.this)).placeholder(R.drawable.default_head)
                                .error(R.drawable.default_head).into(iv_head);
                        meFragment.updateHeadImg();
                    }
                    break;
                // Friend accepted: looks for a local row with this owner and friend id and only
                // when none exists builds one from the FriendAgent, saves it, adds it to the
                // friend list, refreshes the address book and makes sure a conversation exists.
                case Constant.MESSAGE_ADDFRIEND_TO_CONTACT_WHAT:
                    Bundle dataFriendAgent = msg.getData();
                    FriendAgent friendAgent = (FriendAgent) dataFriendAgent
                            .getSerializable("message_friendAgent_bean");
                    List<FMAgent> fmAgents = DataSupport
                            .where("ownerAgentId=? and agentId=?",
                                    SysConfig.curAgentId,
                                    friendAgent.getFriendAgentId()).find(
                                    FMAgent.class);
                    if (fmAgents == null || fmAgents.size()==0) {
                        FMAgent fmAgent = new FMAgent();
                        fmAgent.setFriend(true);
                        fmAgent.setOwnerAgentId(SysConfig.curAgentId);
                        fmAgent.setUserName(friendAgent.getFriendUserName());
                        // New friends start with online state "0".
                        fmAgent.setOnLine("0");
                        fmAgent.setHostId(friendAgent.getHostId());
                        fmAgent.setHttpAdd(friendAgent.getServerAddress());
                        fmAgent.setPublishPointId(friendAgent
                                .getPublishPointId());
                        fmAgent.setGroupId(friendAgent.getFriendGroupId());
                        fmAgent.setAgentId(friendAgent.getFriendAgentId());
                        fmAgent.setAgentName(friendAgent.getFriendAgentName());
                        fmAgent.setSignature(friendAgent.getSignature());
                        fmAgent.setNoteName(friendAgent.getNoteName());
                        fmAgent.setHeadIcon(friendAgent.getHeadIcon());
                        fmAgent.setHeadImg(friendAgent.getHeadImg());
                        fmAgent.setIsAgent(friendAgent.getIsAgent());
                        fmAgent.save();
                        ContactManager.friendList.add(fmAgent);
                        if (mainPagerAdapter.getItem(2) != null) {
                            AddressBookFragment addressbookFragment = (AddressBookFragment) mainPagerAdapter
                                    .getItem(2);
                            addressbookFragment.fresh();
                        }
                        ChatClient chatClient = MessageManager
                                .getChatClient(fmAgent.getAgentId());
                        if (chatClient == null) {
                            chatClient = new ChatClient();
                            chatClient.setClientId(fmAgent.getAgentId());
                            chatClient.setMessageItem(fmAgent);
                            chatClient.setMessageItemType("friend");
                            // Here addChatClient is used, while the batch path in receiveNewMsg
                            // uses the NoSave variants and saves later.
                            MessageManager.addChatClient(chatClient);
                        }
                    }
                    break;
                // Only refreshes the address book page.
                case Constant.MESSAGE_FRESH_CONTACT_WHAT:
                    if (mainPagerAdapter.getItem(2) != null) {
                        AddressBookFragment addressbookFragment = (AddressBookFragment) mainPagerAdapter
                                .getItem(2);
                        addressbookFragment.fresh();
                    }
                    break;
                // Refreshes the unread badge and the message list.
                case Constant.MESSAGE_FRESH_MESSAGE:
                    message.setMsgCounts(MessageManager.getNewMsgCount());
                    if (mainPagerAdapter.getItem(1) != null) {
                        MessageFragment messageFragment = (MessageFragment) mainPagerAdapter
                                .getItem(1);
                        messageFragment.refrsh();
                    }
                    break;
                // Link state from the service: "1" shows the plain title; "2" means the login is
                // no longer valid, so the service stops, settings are saved, this activity
                // finishes and the launch activity is started again. Any value other than "1", "2"
                // or "3", including null, marks every customer offline.
                case Constant.NET_ONLINE_STATUS:
                    String netState = (String) msg.obj;
                    if (netState != null && netState.equalsIgnoreCase("1")) {
                        tv_appName.setText(getResources().getString(
                                R.string.app_name));
                    } else if (netState != null && netState.equalsIgnoreCase("2")) {
                        tv_appName.setText(getResources().getString(
                                R.string.app_name)
                                + "(您需要重新登录)");
                        showToast("您需要重新登录");
                        ServiceClient.serviceClient.stopService();
                        SysConfig.saveConfig(MainActivity.this);
                        // The activity is finished before the launch intent starts, and
                        // FLAG_ACTIVITY_CLEAR_TOP clears any activities above it in the task.
                        MainActivity.this.finish();
                        Intent mStartActivity = getBaseContext().getPackageManager()
                                .getLaunchIntentForPackage(
                                        getBaseContext().getPackageName());
                        mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(mStartActivity);
                    } else if (netState == null || !netState.equalsIgnoreCase("3")) {
                        MessageManager.allCustomerOffline();
                        if (mainPagerAdapter.getItem(1) != null) {
                            MessageFragment messageFragment = (MessageFragment) mainPagerAdapter
                                    .getItem(1);
                            messageFragment.refrsh();
                        }
                    }
                    // The message list's refresh indicator is stopped for every link state value.
                    if (mainPagerAdapter.getItem(1) != null) {
                        MessageFragment messageFragment = (MessageFragment) mainPagerAdapter
                                .getItem(1);
                        messageFragment.stopRefresh();
                    }
                    break;
                // Connection check finished: false sets online state 0; true sets state 1, shows
                // the plain title and processes pending queued messages 1.5 s later.
                case Constant.CHECKCONNECT_COMPLETE:
                    boolean b1 = (Boolean) msg.obj;
                    if (!b1)
                        SysConfig.netonlineState = 0;
                    else {
                        SysConfig.netonlineState = 1;
                        tv_appName.setText(getResources().getString(
                                R.string.app_name));
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                List<NewMsg> newMsgList = NewMsgManager
                                        .getNewMsgList();

                                receiveNewMsg(newMsgList, true);
                            }
                        }, 1500);
                    }
                    if (mainPagerAdapter.getItem(1) != null) {
                        MessageFragment messageFragment = (MessageFragment) mainPagerAdapter
                                .getItem(1);
                        messageFragment.stopRefresh();
                    }
                    break;
                // Result of loadCommunity: obj is a map whose "community" entry becomes the
                // current community; the name is shown and the page at index 4, cast to
                // ForumMainFragment, is refreshed only if its view exists.
                case 26:
                    // 社区信息装载完成（loadCommunity）
                    if (msg.obj != null) {
                        SysConfig.community = (com.garrotix.biz.service.bean.Community) ((java.util.Map<?, ?>) msg.obj).get("community");
                        communityMainName.setText(SysConfig.community.getCommunityName());
                        Fragment forum = mainPagerAdapter.getItem(4);
                        if (forum.getView() != null)
                            ((com.mobile.pro.prokf.fragment.ForumMainFragment) forum).freshView();
                    }
                    break;
                // Community joined or changed: the cached community is dropped and fetched again,
                // ending in message 26.
                case 27:
                    // 加入、变更了社区：重新装载社区信息
                    SysConfig.community = null;
                    loadCommunity();
                    break;
                // Remote service connected: after 1.5 s any messages queued in NewMsgManager are
                // processed, and an empty or null queue is skipped.
                case Constant.REMOTESERVICE_CONNECT_COMPLETE:
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            List<NewMsg> newMsgList = NewMsgManager
                                    .getNewMsgList();
                            if (newMsgList != null && newMsgList.size() > 0)
                                receiveNewMsg(newMsgList, true);
                        }
                    }, 1500);
                    break;
            }
            // Unmatched codes fall through the switch and reach only the base handler.
            super.handleMessage(msg);
        }

    };
    private ImageView qrcodebutton;
    private View ll_title;
    private ImageView iv_search;
    private ImageView iv_menu;
    private PopuWinList popuWindown;
    private MeFragment meFragment;
    private LinearLayout ll_buttom;
    /**
     * Web address of the shop page; starts empty, may be replaced by null from the intent extra,
     * and is read and written by getURL, setURL and the state save and restore.
     */
    private String url = "";
    private boolean loadSuccess = true;

    /**
     * Passes the close flag to the shop tab button's refresh when the button exists.
     */
    public void refreshPage(boolean close) {
        if (shop != null)
            shop.refresh(close);
    }

    /**
     * Refreshes the member page's shop-manager section when the drawer page exists, then the
     * address book's shop-manager entry; the adapter must already be set, since the address book
     * page at index 2 is used without a null check.
     */
    public void shopManagerStatusChange() {
        // 先修改会员中心
        if (meFragment != null)
            meFragment.shopManagerRefresh();
        // 刷新通讯列表中
        AddressBookFragment addressBookFragment = (AddressBookFragment) mainPagerAdapter
                .getItem(2);
        addressBookFragment.shopManagerShow();
    }

    /**
     * Tab taps mark the tapped tab selected and jump to its page without animation; other taps
     * open the drawer, the QR scanner or the community page.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.shop:
                // Tapping the shop tab while it is already selected reloads the web page, unless
                // the tab is already refreshing.
                if (shop.isSelected()) {
                    if (!shop.isRefreshing()) {
                        WebFragment webFragment = (WebFragment) mainPagerAdapter.getItem(0);
                        webFragment.reload();
                    }

                }
                restoreState(0);
                view_pager.setCurrentItem(0, false);
                break;
            case R.id.message:
                restoreState(1);
                view_pager.setCurrentItem(1, false);
                break;
            case R.id.address_book:
                restoreState(2);
                view_pager.setCurrentItem(2, false);
                break;
            case R.id.custom_service:
                restoreState(3);
                view_pager.setCurrentItem(3, false);
                break;
            case R.id.me:
                restoreState(4);
                view_pager.setCurrentItem(4, false);
                break;
            case R.id.iv_head_click:
                // Opens the drawer from the left edge (gravity 3).
                slidingPaneLayout.openDrawer(3);
                break;
            case R.id.qrcodebutton:
                cameraTask();
                break;
            case R.id.communityMainName:
                // The community page only opens once a community id is stored.
                if (SysConfig.communityId != null)
                    goActivity(CommunityInfoActivity.class);
                break;
        }
    }

    /**
     * Opens the QR scanner when the camera permission is held, otherwise asks for it; the
     * annotation makes EasyPermissions call this method again after a grant with code
     * RC_CAMERA_PERM.
     */
    @AfterPermissionGranted(RC_CAMERA_PERM)
    public void cameraTask() {
        if (EasyPermissions.hasPermissions(this, Manifest.permission.CAMERA)) {
            goActivity(QrCodeActivity.class);
        } else {
            EasyPermissions.requestPermissions(this,
                    "此应用程序需要访问您的相机，以便您可以扫描二维码", RC_CAMERA_PERM,
                    Manifest.permission.CAMERA);
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

    }

    /**
     * A denial only leads somewhere when it is permanent, in which case the user is pointed to the
     * app settings screen.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this).setTitle("权限请求")
                    .setRationale("如果没有请求的权限，此应用程序可能无法正常运行,打开应用程序设置以修改应用程序权限")
                    .build().show();
        }
    }

    /**
     * Gives other components the adapter so they can reach the tab fragments by index.
     */
    public MainPagerAdapter getMainPagerAdapter() {
        return mainPagerAdapter;
    }

    /**
     * 恢复之前的状态
     */
    private void restoreState(int position) {
        for (int i = 0; i < sparseArray.size(); i++) {
            MyButton tabView = sparseArray.get(i);
            if (position == i) {
                if (tabView != null)
                    tabView.setSelected(true);
            } else {
                if (tabView != null)
                    tabView.setSelected(false);
            }
        }
    }

    /**
     * Gives each tab its normal and pressed icon and its label.
     */
    private void initSource() {
        shop.setImageSource(R.drawable.shopbg, R.drawable.shopbg_pre,
                getResources().getString(R.string.shop));
        message.setImageSource(R.drawable.message, R.drawable.message_pre,
                getResources().getString(R.string.message));
        address_book.setImageSource(R.drawable.address_book,
                R.drawable.address_book_pre,
                getResources().getString(R.string.address_book));
        custom_service.setImageSource(R.drawable.custom_service,
                R.drawable.custom_service_pre,
                getResources().getString(R.string.custom_service));
        me.setImageSource(R.drawable.me, R.drawable.me_pre,
                getResources().getString(R.string.me));
    }

    /**
     * Processes a batch of queued messages. Each one is parsed from JSON by its type and turned
     * into a new or updated ChatClient through MessageManager's NoSave calls, and contacts and
     * groups are changed where the type calls for it. Entries that cannot be placed are skipped
     * with continue. Afterwards the badge and message list are refreshed once, the list is saved
     * two seconds later, and one vibration and sound play if any item asked for an alert.
     */
    private void receiveNewMsg(List<NewMsg> newMsgList, boolean showAlter) {
        // Null or empty batches return before any refresh, save or alert.
        if (newMsgList == null || newMsgList.size() == 0)
            return;
        // Set by any item that should alert; the vibration and sound play at most once per batch,
        // however many items set it.
        boolean alter = false;
        for (NewMsg msg : newMsgList) {
            String jsonMsg = msg.getJsonMsg();
            // Unknown types reach the default branch and are skipped.
            switch (msg.getMsgType()) {
                case NewMsgManager.CHATMSG:
                    ChatRecord recrord = null;
                    // A record that fails to parse leaves recrord null and the message is dropped
                    // without further handling.
                    try {
                        recrord = Util.getGson().fromJson(jsonMsg,
                                ChatRecord.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (recrord != null) {
                        XtLog.log("收到消息:" + recrord.getId() + ":"+recrord.getMessage());
                        // Record is written to the message store before routing, keyed by the
                        // group id for group messages and by the sender id otherwise.
                        MessageDB.newInstance().saveChatRecord(recrord.getMsgType() == ChatRecord.CHATGROUPMSG ? recrord.getChatGroupId() : recrord.getCreatorId(), recrord);
                        // The message counts as read live when the open chat screen's id equals
                        // the group id for group messages, or the sender id for direct ones.
                        boolean chating = false;
                        if (XtApplication.curActivity != null
                                && XtApplication.curActivity instanceof ChatActivity) {
                            ChatActivity ca = (ChatActivity) XtApplication.curActivity;
                            if (recrord.getMsgType() == ChatRecord.CHATGROUPMSG) {
                                if (recrord.getChatGroupId().equals(ca.getId())) {
                                    chating = true;
                                }
                            } else {
                                if (recrord.getCreatorId().equals(ca.getId())) {
                                    chating = true;
                                }
                            }
                        }

                        ChatClient chatClient = null;
                        if (recrord.getMsgType() == ChatRecord.CHATGROUPMSG) {
                            chatClient = MessageManager.getChatClient(recrord
                                    .getChatGroupId());
                        } else {
                            chatClient = MessageManager
                                    .getChatClient(recrord.getCreatorId());
                        }
                        // Customer conversations take their online flag from the queued message.
                        if (chatClient != null
                                && chatClient.getMessageItem() instanceof CustomerItem) {
                            CustomerItem customerItem = (CustomerItem) chatClient
                                    .getMessageItem();
                            customerItem.setOnLine(msg.getIsOnline());
                        }
                        // When that chat is open the record goes straight to the chat screen and
                        // is not added to the new-record list, and no alert is raised.
                        if (chating) {
                            Message meg = Message.obtain();
                            meg.what = Constant.MESSAGE_RECIVE_WHAT;
                            Bundle b = new Bundle();
                            b.putSerializable("message_recive_bean", recrord);
                            meg.setData(b);
                            XtApplication.sendCurActivityMessage(meg);
                        } else {
                            // Known conversation: the record is put at the front of its new
                            // records and the conversation is moved to the top.
                            if (chatClient != null) {
                                chatClient.getChatNewRecord().add(0,
                                        recrord);
                                MessageManager.goTopNoSave(chatClient);
                            } else {
                                chatClient = new ChatClient();
                                Object messageItem = null;
                                // Unknown conversation: group messages look up the local group,
                                // sender types 1 and 4 are customer messages that find or create a
                                // customer item, and all others look up a contact by sender id.
                                if (recrord.getMsgType() == ChatRecord.CHATGROUPMSG) {//群聊
                                    chatClient.setClientId(recrord
                                            .getChatGroupId());
                                    messageItem = ContactManager
                                            .findMChatGroup(recrord
                                                    .getChatGroupId());
                                } else if (recrord.getSenderType() == 1
                                        || recrord.getSenderType() == 4) {// 客服消息
                                    messageItem = ServiceClient.serviceClient
                                            .findCustomerItem(recrord
                                                    .getCreatorId());
                                    // If no customer item can be created the message is skipped
                                    // entirely, with no conversation and no alert.
                                    if (messageItem == null) {
                                        messageItem = ServiceClient.serviceClient
                                                .createCustomerItem(recrord,
                                                        msg.getIsOnline());
                                        if (messageItem == null)
                                            continue;
                                    }
                                    chatClient.setClientId(recrord
                                            .getCreatorId());
                                } else {
                                    chatClient.setClientId(recrord
                                            .getCreatorId());
                                    messageItem = ContactManager
                                            .findContact(recrord.getCreatorId());
                                }
                                // Item class decides the conversation type: group, friend, agent
                                // or customer.
                                if (messageItem != null) {
                                    if (messageItem instanceof MChatGroup) {
                                        chatClient
                                                .setMessageItemType("chatGroup");
                                    } else if (messageItem instanceof FMAgent) {
                                        chatClient
                                                .setMessageItemType("friend");
                                    } else if (messageItem instanceof WMAgent) {
                                        chatClient
                                                .setMessageItemType("agent");
                                    } else if (messageItem instanceof CustomerItem) {
                                        chatClient
                                                .setMessageItemType("customer");
                                    }
                                    chatClient.setMessageItem(messageItem);
                                } else {// 尚未有对方数据
                                    if (recrord.getMsgType() == ChatRecord.CHATGROUPMSG) {// 群聊消息但是找不到群
                                        showToast("消息错误");
                                        continue;
                                    }
                                    Agent agent = new Agent();
                                    agent.setId(recrord.getCreatorId());
                                    agent.setAgentName(recrord.getCreatorName());
                                    agent.setPublishPointId(recrord
                                            .getSenderPublishPointId());
                                    agent.setHostId(recrord.getSenderHostId());
                                    agent.setHttpAdd(recrord
                                            .getSenderServerAddress());
                                    agent.setHeadImg("getHeadIcon?userId="
                                            + agent.getId());
                                    chatClient
                                            .setMessageItemType("interim");
                                    chatClient.setMessageItem(agent);
                                }
                                // New conversations get the record appended to their new records
                                // before being added to the list.
                                chatClient.getChatNewRecord().add(recrord);
                                MessageManager.addChatClientNoSave(chatClient);
                            }
                            // Alert unless the main activity is in front on page 0: a message
                            // arriving while the message tab (page 1) is open still alerts, while
                            // one arriving on the shop page does not.
                            if (XtApplication.curActivity == null
                                    || !(XtApplication.curActivity instanceof MainActivity)
                                    || view_pager.getCurrentItem() > 0) {
                                if (showAlter)
                                    alter = true;
                            }
                        }
                    }
                    break;
                // Published messages use the id with a "publishmsg_" prefix, so id 42 becomes
                // "publishmsg_42" and cannot clash with contact ids.
                case NewMsgManager.PUBLICSHMSG:
                    MPublishMsg publishMsg = Util.getGson().fromJson(jsonMsg,
                            MPublishMsg.class);
                    ChatClient chatClient = MessageManager
                            .getChatClient("publishmsg_" + publishMsg.getId());
                    if (chatClient == null) {
                        chatClient = new ChatClient();
                        chatClient.setMessageItemType("publishMsg");
                        chatClient
                                .setClientId("publishmsg_" + publishMsg.getId());
                        chatClient.setMessageItem(publishMsg);
                        MessageManager.addChatClientNoSave(chatClient);
                    } else {
                        chatClient.setMessageItem(publishMsg);
                        chatClient.setMessageItemType("publishMsg");
                        MessageManager.goTopNoSave(chatClient);
                    }
                    if (XtApplication.curActivity == null
                            || !(XtApplication.curActivity instanceof MainActivity)
                            || view_pager.getCurrentItem() > 0) {
                        if (showAlter)
                            alter = true;
                    }
                    break;
                // Type 3 removes a friend: the local friend is deleted, the address book
                // refreshed, the conversation dropped, and an open chat with that sender is
                // closed, with no alert. Every other type records the request under a "newfriend_"
                // conversation and may alert.
                case NewMsgManager.ADDFRIENDMSG:
                    NewFriendMsg newFriendMsg = Util.getGson().fromJson(
                            jsonMsg, NewFriendMsg.class);
                    if (newFriendMsg.getType() == 3) {// 移除并提醒
                        FMAgent fmAgent = ContactManager
                                .findFriendAgent(newFriendMsg.getSenderId());
                        if (fmAgent != null) {
                            ContactManager.friendList.remove(fmAgent);
                            fmAgent.delete();
                            if (mainPagerAdapter.getItem(2) != null) {
                                AddressBookFragment addressbookFragment = (AddressBookFragment) mainPagerAdapter
                                        .getItem(2);
                                addressbookFragment.fresh();
                            }
                        }
                        ChatClient chatClient2 = MessageManager
                                .getChatClient(newFriendMsg.getSenderId());
                        if (chatClient2 != null)
                            MessageManager.removeChatClientNoSave(chatClient2);
                        if (XtApplication.curActivity != null
                                && XtApplication.curActivity instanceof ChatActivity) {
                            ChatActivity chatActivity = (ChatActivity) XtApplication.curActivity;
                            if (chatActivity.getId() != null
                                    && chatActivity.getId()
                                    .equalsIgnoreCase(
                                            newFriendMsg.getSenderId()))
                                chatActivity.finish();
                        }
                    } else {
                        // Type 1 from someone not yet in contacts also creates and saves the
                        // friend and opens or raises a direct conversation for them.
                        if (newFriendMsg.getType() == 1 && ContactManager.findContact(newFriendMsg.getSenderId())==null) {
                            FMAgent fmAgent = new FMAgent();
                            fmAgent.setFriend(true);
                            fmAgent.setOwnerAgentId(SysConfig.curAgentId);
                            fmAgent.setUserName(newFriendMsg.getSenderUserName());
                            fmAgent.setOnLine("0");
                            fmAgent.setHostId(newFriendMsg.getSenderHostId());
                            fmAgent.setHttpAdd(newFriendMsg.getSenderServerAddress());
                            fmAgent.setPublishPointId(newFriendMsg.getSenderPubishPontId());
                            fmAgent.setGroupId(null);
                            fmAgent.setAgentId(newFriendMsg.getSenderId());
                            fmAgent.setAgentName(newFriendMsg.getSenderName());
                            fmAgent.setSignature(newFriendMsg.getSignature());
                            fmAgent.setNoteName(null);
                            fmAgent.setHeadImg(newFriendMsg.getHeadImg());
                            fmAgent.setHeadIcon(newFriendMsg.getHeadIcon());
                            fmAgent.setIsAgent(newFriendMsg.getIsAgent());
                            fmAgent.save();
                            if (mainPagerAdapter.getItem(2) != null) {
                                AddressBookFragment addressbookFragment = (AddressBookFragment) mainPagerAdapter
                                        .getItem(2);
                                addressbookFragment.fresh();
                            }
                            ChatClient chatClient2 = MessageManager
                                    .getChatClient(newFriendMsg.getSenderId());
                            if (chatClient2 == null) {
                                chatClient2 = new ChatClient();
                                chatClient2.setClientId(newFriendMsg.getSenderId());
                                chatClient2.setMessageItem(fmAgent);
                                chatClient2.setMessageItemType("friend");
                                MessageManager.addChatClientNoSave(chatClient2);
                            } else
                                MessageManager.goTopNoSave(chatClient2);
                        }
                        ChatClient chatClient2 = MessageManager
                                .getChatClient("newfriend_" + newFriendMsg.getSenderId());
                        if (chatClient2 == null) {
                            chatClient2 = new ChatClient();
                            chatClient2.setMessageItemType("newFriendmsg");
                            chatClient2.setClientId("newfriend_" + newFriendMsg.getSenderId());
                            chatClient2.setMessageItem(newFriendMsg);
                            MessageManager.addChatClientNoSave(chatClient2);
                        } else {
                            chatClient2.setMessageItem(newFriendMsg);
                            MessageManager.goTopNoSave(chatClient2);
                        }
                        if (XtApplication.curActivity == null
                                || !(XtApplication.curActivity instanceof MainActivity)
                                || view_pager.getCurrentItem() > 0) {
                            if (showAlter)
                                alter = true;
                        }
                    }
                    break;
                // Group notice: kept under a conversation keyed by the notice id. Type 1 fetches
                // the group from the server if it is missing locally. Type 3 deletes the group
                // only when the removed member is the current agent. Type 4 deletes it and tells
                // the server. This branch sets no alert.
                case NewMsgManager.ADDGROUPREQUEST:
                    ChatGroupMsg chatGroupMsg = Util.getGson().fromJson(
                            msg.getJsonMsg(), ChatGroupMsg.class);
                    ChatClient chatClient3 = MessageManager
                            .getChatClient(String.valueOf(chatGroupMsg.getId()));
                    if (chatClient3 == null) {
                        chatClient3 = new ChatClient();
                        chatClient3.setMessageItemType("chatgroup_notity_msg");
                        chatClient3.setClientId(String.valueOf(chatGroupMsg
                                .getId()));
                        chatClient3.setMessageItem(chatGroupMsg);
                        MessageManager.addChatClientNoSave(chatClient3);
                    } else {
                        chatClient3.setMessageItem(chatGroupMsg);
                        MessageManager.goTopNoSave(chatClient3);
                    }
                    if (chatGroupMsg.getType() == 1) {// 本地没有该群时从服务器加载

                        MChatGroup mChatGroup = ContactManager
                                .findMChatGroup(chatGroupMsg.getChatGroupId());
                        if (mChatGroup == null) {
                            loadChatGroup(chatGroupMsg);
                        }
                    } else if (chatGroupMsg.getType() == 3) {

                        // Type 3 only removes the group when the removed member id equals the
                        // current agent id; removals of other members change only the notice
                        // entry.
                        if (chatGroupMsg.getDeleteMemberId().equalsIgnoreCase(
                                SysConfig.curAgentId)) {
                            // Stored notices for the group are deleted before the group row, the
                            // group list entry and its conversation.
                            DataSupport.deleteAll(ChatGroupMsg.class,
                                    "chatGroupId=?",
                                    chatGroupMsg.getChatGroupId());
                            MChatGroup mChatGroup = ContactManager
                                    .findMChatGroup(chatGroupMsg
                                            .getChatGroupId());
                            if (mChatGroup != null) {
                                ContactManager.chatGroupList.remove(mChatGroup);
                                mChatGroup.delete();
                                ChatClient chatClient4 = MessageManager
                                        .getChatClient(mChatGroup
                                                .getChatGroupId());
                                if (chatClient4 != null) {
                                    MessageManager
                                            .removeChatClientNoSave(chatClient4);
                                }
                            }
                        }
                    } else if (chatGroupMsg.getType() == 4) {
                        // 删除给群消息记录
                        DataSupport.deleteAll(ChatGroupMsg.class,
                                "chatGroupId=?", chatGroupMsg.getChatGroupId());
                        MChatGroup mChatGroup = ContactManager
                                .findMChatGroup(chatGroupMsg.getChatGroupId());
                        if (mChatGroup != null) {
                            ContactManager.chatGroupList.remove(mChatGroup);
                            mChatGroup.delete();
                            ChatClient chatClient5 = MessageManager
                                    .getChatClient(mChatGroup.getChatGroupId());
                            if (chatClient5 != null) {
                                MessageManager
                                        .removeChatClientNoSave(chatClient5);
                            }
                            // Tells the group's friend server to drop this agent's membership; the
                            // call passes no responder, so its result is not handled.
                            JavaRemoteCallClient friendRemoteObject = JavaRemoteUtils
                                    .getFriendRemoteObject(SysConfig.curAppSite
                                            .getDomainAddress());
                            AgentChatGroup agentChatGroup = new AgentChatGroup();
                            agentChatGroup.setChatGroupId(mChatGroup
                                    .getChatGroupId());
                            agentChatGroup.setAgentId(SysConfig.curAgentId);
                            friendRemoteObject.callRemoteMethod("chatGroupManager",
                                    "delAgentChatGroup",
                                    null,
                                    new Object[]{agentChatGroup});
                        }
                    }
                    break;
                // CMS messages share one conversation per CMS item id, which is reused and moved
                // to the top on later messages.
                case NewMsgManager.CMSMSG:
                    CmsMsg cmsMsg = Util.getGson().fromJson(jsonMsg,
                            CmsMsg.class);
                    ChatClient chatClient0 = MessageManager
                            .getChatClient(cmsMsg.getCmsItemId());
                    if (chatClient0 == null) {
                        chatClient0 = new ChatClient();
                        chatClient0.setMessageItemType("cmsmsg");
                        chatClient0.setClientId(cmsMsg.getCmsItemId());
                        chatClient0.setMessageItem(cmsMsg);
                        MessageManager.addChatClientNoSave(chatClient0);
                    } else {
                        chatClient0.setMessageItem(cmsMsg);
                        chatClient0.setMessageItemType("cmsmsg");
                        MessageManager.goTopNoSave(chatClient0);
                    }
                    if (XtApplication.curActivity == null
                            || !(XtApplication.curActivity instanceof MainActivity)
                            || view_pager.getCurrentItem() > 0) {
                        if (showAlter)
                            alter = true;
                    }
                    break;
                // New web visitor: a customer conversation is created when missing, and the
                // visitor's position in the list is updated either way; no alert is raised.
                case NewMsgManager.NEWWEBVISITER:
                    CustomerItem customerItem = Util.getGson().fromJson(
                            msg.getJsonMsg(), CustomerItem.class);
                    chatClient = MessageManager.getChatClient(customerItem
                            .getClientId());
                    if (chatClient == null) {
                        chatClient = new ChatClient();
                        chatClient.setClientId(customerItem.getClientId());
                        chatClient.setMessageItem(customerItem);
                        chatClient.setMessageItemType("customer");
                        MessageManager.addChatClientNoSave(chatClient);

                    }
                    MessageManager.changeChatClientIndex(chatClient);
                    break;
                // Link pushes share one conversation per link id converted to a string.
                case NewMsgManager.LINKMSG: // 超链接推送
                    LinkMsg linkMsg = Util.getGson().fromJson(msg.getJsonMsg(), LinkMsg.class);
                    chatClient3 = MessageManager.getChatClient(String.valueOf(linkMsg.getId()));
                    if (chatClient3 == null) {
                        chatClient3 = new ChatClient();
                        chatClient3.setMessageItemType("linkmsg");
                        chatClient3.setClientId(String.valueOf(linkMsg.getId()));
                        chatClient3.setMessageItem(linkMsg);
                        MessageManager.addChatClientNoSave(chatClient3);
                    } else {
                        chatClient3.setMessageItem(linkMsg);
                        chatClient3.setMessageItemType("linkmsg");
                        MessageManager.goTopNoSave(chatClient3);
                    }
                    if (XtApplication.curActivity == null
                            || !(XtApplication.curActivity instanceof MainActivity)
                            || view_pager.getCurrentItem() > 0) {
                        if (showAlter)
                            alter = true;
                    }
                    break;
                // Red packets that fail to parse are skipped; existing entries get the new packet
                // and move to the top, and no alert is raised.
                case NewMsgManager.REDPACKAGEMSG: // 接收到红包信息
                    RedPackage redPackage = Util.getGson().fromJson(
                            msg.getJsonMsg(), RedPackage.class);
                    if (redPackage == null)
                        continue;
                    chatClient3 = MessageManager.getChatClient(redPackage.getId());
                    if (chatClient3 == null) {
                        chatClient3 = new ChatClient();
                        chatClient3.setMessageItemType("redPackage_notity_msg");
                        chatClient3.setClientId(redPackage.getId());
                        chatClient3.setMessageItem(redPackage);
                        MessageManager.addChatClientNoSave(chatClient3);
                    } else {
                        chatClient3.setMessageItem(redPackage);
                        MessageManager.goTopNoSave(chatClient3);
                    }
                    break;
                // Synced chat history: records are filed under the peer's conversation as old
                // records, or handed to the open chat screen when they belong to it; no alert is
                // raised.
                case NewMsgManager.SYN_CHATMSG: // 聊天记录，按对方 id 归入会话的历史记录
                    ChatRecord peerRecord = null;
                    try {
                        peerRecord = Util.getGson().fromJson(jsonMsg,
                                ChatRecord.class);
                    } catch (Exception e) {
                    }
                    if (peerRecord == null)
                        continue;
                    boolean inChat = false;
                    if (XtApplication.curActivity != null
                            && XtApplication.curActivity instanceof ChatActivity) {
                        ChatActivity chatActivity = (ChatActivity) XtApplication.curActivity;
                        // && binds tighter than ||, so this matches any of three cases: a group
                        // record for the open group, a record the current agent sent to the open
                        // peer, or one the open peer sent to the current agent.
                        if (peerRecord.getMsgType() == ChatRecord.CHATGROUPMSG && peerRecord.getChatGroupId() != null
                                && peerRecord.getChatGroupId().equalsIgnoreCase(chatActivity.getId())
                                || peerRecord.getCreatorId().equalsIgnoreCase(SysConfig.curAgentId)
                                && peerRecord.getAcceptId().equalsIgnoreCase(chatActivity.getId())
                                || peerRecord.getAcceptId().equalsIgnoreCase(SysConfig.curAgentId)
                                && peerRecord.getCreatorId().equalsIgnoreCase(chatActivity.getId())) {
                            inChat = true;
                        }
                        if (inChat) {
                            Message chatMsg = Message.obtain();
                            chatMsg.what = Constant.MESSAGE_RECIVE_WHAT;
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("message_recive_bean", peerRecord);
                            chatMsg.setData(bundle);
                            // Synced records go straight to the chat screen's own handler rather
                            // than through sendCurActivityMessage.
                            chatActivity.getHandler().sendMessage(chatMsg);
                        }
                    }
                    if (!inChat) {
                        // Peer id is the group id when present, otherwise the other party: if
                        // agent A is current, a record from A to B files under B and one from B to
                        // A files under B (the creator).
                        String peerId = peerRecord.getAcceptId();
                        if (!TextUtils.isEmpty(peerRecord.getChatGroupId())) {
                            peerId = peerRecord.getChatGroupId();
                        } else if (peerRecord.getAcceptId().equalsIgnoreCase(SysConfig.curAgentId)) {
                            peerId = peerRecord.getCreatorId();
                        }
                        ChatClient peerClient = MessageManager.getChatClient(peerId);
                        // Known peer: the record goes to the front of the old records, the
                        // conversation moves to the top and the loop moves on to the next message.
                        if (peerClient != null) {
                            peerClient.getChatOldRecord().add(0, peerRecord);
                            MessageManager.goTopNoSave(peerClient);
                            continue;
                        }
                        peerClient = new ChatClient();
                        Object peerItem;
                        if (peerRecord.getMsgType() == ChatRecord.CHATMSG) {
                            // Customer conversation when the other party is a customer: for
                            // incoming records the sender type, for outgoing ones the accepter
                            // type, must be 1 or 4.
                            if (peerRecord.getAcceptId().equalsIgnoreCase(SysConfig.curAgentId)
                                    && (peerRecord.getSenderType() == 1 || peerRecord.getSenderType() == 4)
                                    || peerRecord.getCreatorId().equalsIgnoreCase(SysConfig.curAgentId)
                                    && (peerRecord.getAccepterType() == 1
                                    || peerRecord.getAccepterType() == 4)) {// 客服消息
                                CustomerItem peerCustomer = ServiceClient.serviceClient
                                        .findCustomerItem(peerId);
                                if (peerCustomer == null) {
                                    // Incoming records create the customer from the sender fields,
                                    // outgoing ones from the agent-message variant; a null result
                                    // skips the record.
                                    peerCustomer = peerId.equals(peerRecord.getCreatorId())
                                            ? ServiceClient.serviceClient.createCustomerItem(peerRecord,
                                                    msg.getIsOnline())
                                            : ServiceClient.serviceClient.createCustomerItemByAgentMsg(peerRecord,
                                                    msg.getIsOnline());
                                    if (peerCustomer == null)
                                        continue;
                                }
                                peerCustomer.setOnLine(msg.getIsOnline());
                                peerClient.setClientId(peerId);
                                peerItem = peerCustomer;
                            } else {
                                peerClient.setClientId(peerId);
                                peerItem = ContactManager.findContact(peerId);
                            }
                        } else {
                            peerClient.setClientId(peerRecord.getChatGroupId());
                            peerItem = ContactManager.findMChatGroup(peerRecord.getChatGroupId());
                        }
                        if (peerItem != null) {
                            if (peerItem instanceof MChatGroup) {
                                peerClient.setMessageItemType("chatGroup");
                            } else if (peerItem instanceof FMAgent) {
                                peerClient.setMessageItemType("friend");
                            } else if (peerItem instanceof WMAgent) {
                                peerClient.setMessageItemType("agent");
                            } else if (peerItem instanceof CustomerItem) {
                                peerClient.setMessageItemType("customer");
                            }
                            peerClient.setMessageItem(peerItem);
                        } else {// 尚未有对方数据
                            if (peerRecord.getMsgType() == ChatRecord.CHATGROUPMSG) {// 群聊消息但是找不到群
                                showToast("消息错误");
                                continue;
                            }
                            // No contact found for a direct peer: a temporary Agent is built with
                            // a placeholder name and the sender fields of the record.
                            Agent agent = new Agent();
                            agent.setId(peerId);
                            agent.setAgentName("未知");
                            agent.setPublishPointId(peerRecord.getSenderPublishPointId());
                            agent.setHostId(peerRecord.getSenderHostId());
                            agent.setHttpAdd(peerRecord.getSenderServerAddress());
                            agent.setHeadImg("getHeadIcon?userId=" + agent.getId());
                            peerClient.setMessageItemType("interim");
                            peerClient.setMessageItem(agent);
                        }
                        // Synced records go into the old-record list, unlike live CHATMSG records,
                        // which go into the new-record list.
                        peerClient.getChatOldRecord().add(peerRecord);
                        MessageManager.addChatClientNoSave(peerClient);
                    }
                    break;
                // Work-sheet updates share one conversation per form id.
                case NewMsgManager.WORKSHEETMSG: // 工单更新
                    WorkSheetMsg workSheetMsg = Util.getGson().fromJson(msg.getJsonMsg(), WorkSheetMsg.class);
                    chatClient3 = MessageManager.getChatClient(workSheetMsg.getFormId());
                    if (chatClient3 == null) {
                        chatClient3 = new ChatClient();
                        chatClient3.setMessageItemType("workSheetMsg");
                        chatClient3.setClientId(workSheetMsg.getFormId());
                        chatClient3.setMessageItem(workSheetMsg);
                        MessageManager.addChatClientNoSave(chatClient3);
                    } else {
                        chatClient3.setMessageItem(workSheetMsg);
                        chatClient3.setMessageItemType("workSheetMsg");
                        MessageManager.goTopNoSave(chatClient3);
                    }
                    if (XtApplication.curActivity == null
                            || !(XtApplication.curActivity instanceof MainActivity)
                            || view_pager.getCurrentItem() > 0) {
                        if (showAlter)
                            alter = true;
                    }
                    break;
                default:
                    continue;
            }
        }
        // Badge and list refresh happen once after the whole batch, not per message.
        message.setMsgCounts(MessageManager.getNewMsgCount());
        if (mainPagerAdapter.getItem(1) != null) {
            MessageFragment messageFragment = (MessageFragment) mainPagerAdapter
                    .getItem(1);
            messageFragment.newMSG();
        }
        // The conversation list is written two seconds later, since the loop only uses
        // MessageManager's NoSave calls.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                MessageManager.saveClientList();
            }
        }, 2000);
        if (alter) {
            // A 200 ms vibration plus the notification sound, once for the whole batch.
            Util.vibrate(this, 200);
            Util.notifSound(this);
        }
    }

    /**
     * Fetches a group from the server at the notice's address. In the callback the group is
     * checked again, because it may have been added in the meantime; if it is still absent it is
     * built with the notice's address and host, saved, put first in the group list, given a
     * conversation, and a MESSAGE_FRESH_MESSAGE is posted to mHandler so the list refresh runs on
     * the main thread.
     */
    private void loadChatGroup(ChatGroupMsg chatGroupMsg) {
        JavaRemoteCallClient friendRemoteObject = JavaRemoteUtils.getFriendRemoteObject(chatGroupMsg.getChatGroupServerAddress());
        friendRemoteObject.callRemoteMethod("chatGroupManager",
                "getChatGroupBean",
                new ICallRemoteJavaResponder() {
                    @Override
                    public void onResult(Object obj) {
                        ChatGroup chatGroup = (ChatGroup) obj;
                        if (chatGroup != null) {
                            MChatGroup mChatGroup = ContactManager.findMChatGroup(chatGroup
                                    .getId());
                            if (mChatGroup == null) {// 回来一个MCHATGROUP,添加到本地
                                mChatGroup = chatGroup.createMChatGroup();
                                mChatGroup.setServerAddress(chatGroupMsg
                                        .getChatGroupServerAddress());
                                mChatGroup
                                        .setOwnerAgentId(SysConfig.curAgentId);
                                mChatGroup.setHostId(chatGroupMsg
                                        .getChatGroupHostId());
                                mChatGroup.save();
                                ContactManager.chatGroupList.add(0, mChatGroup);
                                ChatClient chatClient = MessageManager
                                        .getChatClient(mChatGroup
                                                .getChatGroupId());
                                if (chatClient == null) {
                                    chatClient = new ChatClient();
                                    chatClient
                                            .setClientId(mChatGroup
                                                    .getChatGroupId());
                                    chatClient.setMessageItem(mChatGroup);
                                    chatClient
                                            .setMessageItemType("chatGroup");
                                    MessageManager.addChatClient(chatClient);
                                }
                                Message msg = Message.obtain();
                                msg.what = Constant.MESSAGE_FRESH_MESSAGE;
                                msg.obj = obj;
                                mHandler.sendMessage(msg);
                            }
                        }
                    }

                    @Override
                    public void onStatus(Object status) {

                    }
                }, new Object[]{chatGroupMsg.getChatGroupId()});
    }

    /**
     * Logs each touch event's action code, then hands the event to the default handling.
     */
    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        LogUtil.e(
                "MainActivity",
                motionEvent.getAction() + "-------------------");
        return super.onTouchEvent(motionEvent);
    }

    /**
     * True when every listed permission is granted; below Android 6.0 permissions are granted at
     * install, so the loop is skipped and it returns true.
     */
    private boolean checkPermissionAllGranted(String[] permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    private static final int RC_CAMERA_PERM = 119;

    /**
     * Asks for location, phone state and storage permissions with request code 0 on Android 6.0
     * and later, unless all are already granted; in that case, and on older versions, it goes
     * straight to requestLocation.
     */
    private void chekpermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] permissions = {
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE};
            // 权限全部已授予时直接定位
            if (!checkPermissionAllGranted(permissions)) {
                requestPermissions(
                        permissions, 0);
            } else {
                requestLocation();
            }
        } else {
            requestLocation();
        }
    }

    /**
     * Forwards results to EasyPermissions for the camera request, then handles code 0 (location
     * set, which starts location on success), STORAGE_REQUEST_CODE and
     * REQUEST_INSTALL_PACKAGES_CODE.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions,
                grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions,
                grantResults, this);
        if (requestCode == 0) {
            if (Util.verifyPermissions(grantResults))
                requestLocation();
            else
                showToast("你拒绝了GPS定位权限，无法使用周边查询功能");
        } else if (requestCode == STORAGE_REQUEST_CODE) {

            if (!Util.verifyPermissions(grantResults))
                showToast("你拒绝使用扩展存储功能，可能会遇到无法预知的后果");
        } else if (requestCode == REQUEST_INSTALL_PACKAGES_CODE) {
            // After the install permission result, a downloaded update is opened in the package
            // installer. The path is cleared first so a later result does not launch it again.
            if (Updater.apkPath != null) {
                String apkPath = Updater.apkPath;
                Updater.apkPath = null;
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Uri data;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    data = FileProvider.getUriForFile(MainActivity.this, this.getPackageName()+".provider", new File(apkPath));
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                } else {
                    data = Uri.fromFile(new File(apkPath));
                }
                intent.setDataAndType(data, "application/vnd.android.package-archive");
                startActivity(intent);
            }
        }
    }

    /**
     * Shows a toast built from the GPS-off and location-failure strings when the provider name is
     * "wifi" and its status code is 5.
     */
    @Override
    public void onStatusUpdate(String s, int i, String s1) {
        if (s.equalsIgnoreCase("wifi")) {
            if (i == 5) {
                showToast(getResources().getString(R.string.gps_switch_off)
                        + "," + getResources().getString(R.string.gps_getlocation_fail));
            }
        }
    }

    /**
     * Stores latitude and longitude only when the fix succeeded, stops updates so each request
     * yields one callback, and asks again after 1000 * 60 * 20 = 1,200,000 ms (20 minutes).
     */
    @Override
    public void onLocationChanged(TencentLocation tencentLocation, int i,
                                  String s) {
        if (i == TencentLocation.ERROR_OK) {
            SysConfig.latitude = tencentLocation.getLatitude();
            SysConfig.longitude = tencentLocation.getLongitude();
        }
        initCommunityDataed = true;
        if (locationManager != null) {
            locationManager.removeUpdates(this);
        }
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                requestLocation();
            }
        }, 1000 * 60 * 20);
    }

    /**
     * Request codes used in onRequestPermissionsResult, plus the intent extra key read by
     * loadError.
     */
    public static final int STORAGE_REQUEST_CODE = 1;
    public static final int REQUEST_INSTALL_PACKAGES_CODE = 2;
    public static final String SHOP_URL_SUCCESS = "url_success";
    /**
     * OPPO push callback: response code 0 means registration succeeded, after which the register
     * id is sent to the user server as this agent's device token, and it is stored locally only
     * when the server replies.
     */
    private PushCallback mPushCallback = new PushAdapter() {
        @Override
        public void onRegister(int responseCode, final String registerID) {
            if (responseCode == 0) {
                // 成功
                JavaRemoteCallClient userServer = JavaRemoteUtils
                        .getUserServer();
                if (userServer == null)
                    return;
                userServer.callRemoteMethod("agentService", "saveDeviceToken",
                        new ICallRemoteJavaResponder() {
                            @Override
                            public void onResult(Object obj) {
                                SysConfig.oppoDeviceToken = registerID;
                            }

                            @Override
                            public void onStatus(Object status) {

                            }
                        }, new Object[]{SysConfig.curAgentId, ProductUtils.getSystem(), registerID});
            }
        }
    };

    /**
     * Picks the push channel by the system name: "emui" turns on HMS auto init, "miui" registers
     * MiPush and routes its log to Logcat, the third literal registers OPPO push, and any other
     * system reports the connection uuid as the device token. Except for that last branch when
     * there is no user server, every path ends by reporting the app code "kefu".
     */
    private void setupMsc() {
        if (ProductUtils.getSystem().equalsIgnoreCase("emui")) {
            // 华为手机
            HmsMessaging.getInstance(this).setAutoInitEnabled(true);
        } else if (ProductUtils.getSystem().equalsIgnoreCase("miui")) {
            // 小米手机
            MiPushClient.registerPush(this, "MIAPPID", "MIAPPKEY");
            Logger.setLogger(this, new LoggerInterface() {
                @Override
                public void setTag(String tag) {
                    // ignore
                }

                @Override
                public void log(String content, Throwable t) {
                    Log.d(TAG, content, t);
                }

                @Override
                public void log(String content) {
                    Log.d(TAG, content);
                }
            });
        } else if (ProductUtils.getSystem().equalsIgnoreCase("oppo手机(替换)")) {
            // Oppo手机
            if (PushManager.isSupportPush(this)) {
                // Errors from OPPO registration are logged and stored by ExceptionManager instead
                // of stopping set-up.
                try {
                    PushManager.getInstance().register(this, "OPPOAPPKEY",
                            "OPPOAPPSECRET", mPushCallback);
                } catch (Exception e) {
                    e.printStackTrace();
                    ExceptionManager.saveExceptin(e);
                }
            }
        } else {
            // No user server means neither the token nor the app code is reported.
            JavaRemoteCallClient userServer = JavaRemoteUtils.getUserServer();
            if (userServer == null)
                return;
            userServer.callRemoteMethod("agentService", "saveDeviceToken",
                    new ICallRemoteJavaResponder() {
                        @Override
                        public void onResult(Object obj) {
                        }

                        @Override
                        public void onStatus(Object status) {

                        }
                    }, new Object[]{SysConfig.curAgentId, ProductUtils.getSystem(), SysConfig.connectuuid});
        }
        JavaRemoteCallClient userServer = JavaRemoteUtils.getUserServer();
        if (userServer == null)
            return;
        userServer.callRemoteMethod("agentService", "updateAppCode", new ICallRemoteJavaResponder() {
            @Override
            public void onResult(Object retValue) {

            }

            @Override
            public void onStatus(Object status) {

            }
        }, new Object[]{"kefu"});
    }

    /**
     * Runs on every resume: on EMUI with a token it clears all notifications, on MIUI it registers
     * again when no token is stored and otherwise clears MiPush notifications, and other systems
     * do nothing.
     */
    private void checkDeviceToken() {
        if (ProductUtils.getSystem().equalsIgnoreCase("emui")) {
            if (SysConfig.huaweiDeviceToken != null) {
                ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE))
                        .cancelAll();
            }
        } else if (ProductUtils.getSystem().equalsIgnoreCase("miui")) {
            if (SysConfig.xiaomiDeviceToken == null) {
                MiPushClient
                        .registerPush(this, "MIAPPID", "MIAPPKEY");
            } else {
                MiPushClient.clearNotification(this);
            }
        } else if (ProductUtils.getSystem().equalsIgnoreCase("oppo")) {

        }
    }

    /**
     * Unregisters the connectivity receiver and stops location updates before the base class tears
     * the activity down.
     */
    @Override
    protected void onDestroy() {
        if (netBroadcastReceiver != null)
            unregisterReceiver(netBroadcastReceiver);
        if (locationManager != null)
            locationManager.removeUpdates(this);
        super.onDestroy();
    }

    /**
     * Results are passed first to the page 0 fragment when it is a WebFragment. An exit result
     * then carrying RESULT_OK and exitflag equal to EXIT_APPLICATION_RESULT_CODE clears the web
     * cache, starts SplashActivity and finishes this activity.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Fragment curFragment = mainPagerAdapter.getItem(0);
        boolean isWebfragment = curFragment instanceof WebFragment;
        if (isWebfragment)
            curFragment.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == BaseActivity.EXIT_APPLICATION_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                // An OK result without data is ignored.
                if (data == null) {
                    return;
                }
                int exit = data.getIntExtra("exitflag", 0);
                if (exit == BaseActivity.EXIT_APPLICATION_RESULT_CODE) {
                    if (isWebfragment) {
                        WebFragment webFragment = (WebFragment) curFragment;
                        webFragment.clearPageCache();
                    }
                    Intent intent = new Intent(this, SplashActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        }
    }

    /**
     * Requests location updates at request level 3 with cached fixes allowed; onLocationChanged
     * removes them after the first callback.
     */
    private void requestLocation() {
        if (locationManager == null) {
            locationManager = TencentLocationManager.getInstance(this);
        }
        TencentLocationRequest request = TencentLocationRequest.create()
                .setRequestLevel(3)
                .setAllowCache(true);
        locationManager.requestLocationUpdates(request, this);
    }

    /**
     * Asks the main server's communityManager for the stored community id; the reply is posted as
     * message 26 so the update runs on the main thread.
     */
    private void loadCommunity() {
        JavaRemoteCallClient userServer = JavaRemoteUtils
                .getMainServer();
        userServer.callRemoteMethod("communityManager",
                "getCommunity", new ICallRemoteJavaResponder() {
                    @Override
                    public void onResult(Object obj) {
                        Message msg = Message.obtain();
                        msg.what = 26;
                        msg.obj = obj;
                        mHandler.sendMessage(msg);
                    }

                    @Override
                    public void onStatus(Object status) {

                    }
                },
                new Object[]{SysConfig.communityId});
    }

    /**
     * Runs on the UI thread and acts only while page 0 is shown, so calls made while another page
     * is selected change nothing. Hiding sets the bottom bar height to 0 at once; showing restores
     * 55.5 dp after a 100 ms delay.
     */
    public void hideBottom(boolean hide) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (view_pager.getCurrentItem() != 0) {
                    return;
                }
                final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ll_buttom.getLayoutParams();
                if (hide) {
                    params.height = 0;
                    ll_buttom.setLayoutParams(params);
                } else {
                    ll_buttom.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            params.height = DrawInfo.dip2px(MainActivity.this, 55.5f);
                            ll_buttom.setLayoutParams(params);
                        }
                    }, 100);
                }
            }
        });

    }

    /**
     * Puts the unread count on the launcher icon; ShortcutBadger throws on launchers it cannot
     * badge, and that exception is ignored so pausing goes on.
     */
    @Override
    protected void onPause() {
        try {
            ShortcutBadger.applyCount(this, MessageManager.getNewMsgCount());
        } catch (Exception ex) {
        }
        super.onPause();
    }

    /**
     * Refreshes the screen on return: title by connectivity, push notifications, service
     * notification and connection check, badge count, community data, message list after the first
     * resume, server address check and expiry toast, and finally re-applies the current page so
     * the tab highlight matches it.
     */
    @Override
    protected void onResume() {
        // Title is set before super.onResume, under the same keep-connect rule as the connectivity
        // receiver.
        if (SysConfig.keekConnect) {
            if (Util.isConnectivity(this))
                tv_appName.setText(getResources().getString(
                        R.string.app_name));
            else
                tv_appName.setText(getResources().getString(
                        R.string.app_name)
                        + "(离线)");
        }
        super.onResume();
        checkDeviceToken();
        if (ServiceClient.serviceClient != null) {
            ServiceClient.serviceClient.resetNotify();
            if (SysConfig.keekConnect)
                ServiceClient.serviceClient.checkRtmpConnect();
        }
        int newMsgCount = MessageManager.getNewMsgCount();
        message.setMsgCounts(newMsgCount);

        // 重新加载下数据
        if (SysConfig.communityId != null
                && !SysConfig.communityId.equalsIgnoreCase("")
                && SysConfig.community == null) {
            loadCommunity();
        } else if (SysConfig.community != null) {
            if (communityMainName.getText().toString().trim()
                    .equalsIgnoreCase(""))
                communityMainName.setText(SysConfig.community
                        .getCommunityName());
        }
        // The first resume follows initData directly, so the message refresh is only done on later
        // resumes.
        if (onresumeisfirst) {
            onresumeisfirst = false;
        } else {
            if (mainPagerAdapter.getItem(1) != null) {
                MessageFragment messageFragment = (MessageFragment) mainPagerAdapter
                        .getItem(1);
                messageFragment.refrsh();
            }
        }
        CheckUrlAddress.checkMainAddressOnResume();
        if (SysConfig.isAgentTimeOut) {
            showToast("套餐已过期,请充值");
        }
        // Setting the same page again and restoring its tab re-syncs the highlight after other
        // screens or calls may have changed it.
        if (this.view_pager != null) {
            int currentItem = view_pager.getCurrentItem();
            this.view_pager.setCurrentItem(currentItem, false);
            restoreState(currentItem);
        }
    }

    /**
     * Saves only the part of url before "preauth": "a/b?preauth=c" is saved as "a/b?". When url is
     * exactly "preauth", split returns an empty array and nothing is stored.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (!TextUtils.isEmpty(url)) {
            String[] strs = url.split("preauth");
            if (strs.length > 0)
                outState.putString(KEY_STORE_URL, strs[0]);
        }
    }

    /**
     * Restores url from the same key used by initData, which reads it in the recreated activity.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            url = savedInstanceState.getString(KEY_STORE_URL);
            LogUtil.e("onRestoreInstanceState", "" + url);
        }
    }

    public String getURL() {
        return url;
    }

    public void setURL(String url) {
        this.url = url;
    }

    /**
     * On back key down: an open drawer is closed and the key is not passed on, the web page
     * decides through disPatchKey, and any other page sends the task to the background instead of
     * finishing the activity.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (slidingPaneLayout
                    .isDrawerOpen(3)) {
                slidingPaneLayout
                        .closeDrawer(3);
                return false;
            }
            // Uses the fragment of the visible page, so only the web page on page 0 can take the
            // back key for its own navigation.
            Fragment curFragment = mainPagerAdapter.getItem(view_pager
                    .getCurrentItem());
            if (curFragment instanceof WebFragment) {
                WebFragment webFragment = (WebFragment) curFragment;
                return webFragment.disPatchKey();
            } else {
                moveTaskToBack(true);
                return false;
            }
        }
        return super.dispatchKeyEvent(event);
    }

}
