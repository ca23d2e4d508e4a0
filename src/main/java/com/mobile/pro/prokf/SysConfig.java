/*
 * Holds the app's process-wide settings and session state in static fields, and moves them between
 * memory, a key-value store reached through SPUtils, and LitePal database rows. readConfig acts
 * only on its first call, and loadConfig runs for a user name. Both read shared keys from the
 * store opened with a null name, then call readUserConfig, which reads keys from the store named
 * by the agent id and picks the first matching row for the agent, its rtmp host, its app config
 * and two app sites. saveConfig writes these groups back, so curAgentId and context must be set
 * first. reset clears in-memory session fields only, and two remote calls refresh nearby
 * communities and the rtmp host.
 */
package com.mobile.pro.prokf;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mobile.pro.prokf.db.bean.CMAgent;
import com.mobile.pro.prokf.db.bean.MAgentEX;
import com.mobile.pro.prokf.db.bean.MAppConfig;
import com.mobile.pro.prokf.db.bean.MAppSite;
import com.mobile.pro.prokf.db.bean.MRtmpHost;
import com.mobile.pro.prokf.model.LoginInfo;
import com.mobile.pro.prokf.utils.JavaRemoteUtils;
import com.mobile.pro.prokf.utils.SPUtils;
import com.mobile.pro.prokf.utils.UUIDGenerator;
import com.mobile.pro.prokf.utils.Util;
import com.garrotix.biz.service.bean.CmsType;
import com.garrotix.biz.service.bean.CommWords;
import com.garrotix.biz.service.bean.Community;
import com.garrotix.biz.service.bean.RtmpHost;
import com.garrotix.rpc.ICallRemoteJavaResponder;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.List;
import java.util.Map;

import org.litepal.crud.DataSupport;

public class SysConfig {
    public static final int DEFAULT_TIME_OUT = 8000;

    public static final String PRIVACY_URL="/rules/privacy.html";

    public static final String USERTYPE_AGENT = "agent";
    public static final String USERTYPE_CUSTOMER = "customer";
    public static final String USERTYPE_WXUER = "wxuer";

    public static final String MIAPPID = "MIAPPID";
    public static final String MIAPPKEY = "MIAPPKEY";
    public static final String OPPOAPPKEY = "OPPOAPPKEY";
    public static final String OPPOAPPSECRET = "OPPOAPPSECRET";

    /**
     * A fresh id is generated when the class loads. readConfig and readUserConfig replace it with
     * the stored value and generate another only when the key is absent, and saveConfig stores it
     * under the current agent.
     */
    public static String connectuuid= new UUIDGenerator().generate();
    public static String mainServerAddress;
    public static String backupMainServerAddress1;
    public static String backupMainServerAddress2;

    /**
     * These defaults match what reset restores and what readUserConfig falls back to, except
     * onlineSound, which reads as true when no value is stored.
     */
    public static boolean autoLogin = false;
    public static boolean keekConnect = false;
    public static boolean msgSound = true;
    public static boolean onlineSound = false;
    public static boolean vibration = true;

    public static boolean isAgentTimeOut =false;
    public static boolean receiveTransEnable = false;
    public static String receiveTransLng = "en";
    public static boolean sendTransEnable = false;
    public static String sendTransLng = "en";

    public static boolean siteVisitOnlineAlert = true;
    public static boolean showSiteVisitor = true;
    /**
     * The defaults 300 and 5 are restored by reset and are used by readUserConfig when nothing is
     * stored.
     */
    public static int sitiVisitTimeOutAlert = 300;
    public static int sitiVisitCountOutAlert = 5;

    /**
     * Saved logins are stored as one Gson JSON string under the shared key loginList; getLoginPwd
     * takes its password from the entry marked as the default user.
     */
    public static List<LoginInfo> loginList;
    public static String curAgentId;
    public static String curAgentPwd;
    /**
     * The current agent and its related records are each held as one LitePal row; readUserConfig
     * loads the first row for the agent, and saveConfig writes it back.
     */
    public static CMAgent curAgent = null;
    public static MAgentEX agentex = null;
    public static int onlineState = 0;
    public static MRtmpHost rtmpHost = null;
    public static int netonlineState = 0;

    public static MAppSite curAppSite= null;
    public static MAppConfig appConfig= null;

    /**
     * This is the origin isOwnHost compares against, together with workflowaddress; only pages
     * with the same scheme, host and port count as the app's own.
     */
    public static String hostadd="https://www.app-host.example";
    // 百度 OCR 服务地址（ScanLicensePlateActivity）
    public static String baiduOcrAddress="https://aip.baidubce.com";
    public static String bbsAddress = "";
    public static String bbsPagePath;
    public static String goodFoodWebAddress;
    public static String newsWebAddress;
    public static String businessWebAddress;
    public static String forumWebAddress;
    public static String sehandWebAddress;
    /**
     * Kept null rather than empty: readUserConfig turns a stored empty string into null, and
     * loadNearCommunitys does nothing when it is null or empty.
     */
    public static String communityId= null;

    public static int friendEnable;


    public static String version = "1.0";
    public static Community community = null;
    public static MAppSite communityAppSite = null;

    public static boolean isOpenConnectForce = false;

    public static double latitude = 0.0;
    public static double longitude = 0.0;
    /**
     * Formats with one decimal, e.g. 3.14159 gives 3.1; moneyFormt keeps two, so 12.5 gives 12.50.
     */
    public static DecimalFormat distanceFormt = new DecimalFormat("0.0");
    public static DecimalFormat moneyFormt = new DecimalFormat("0.00");

    /**
     * These are the forum category trees searched by findCmsType: the global list for scope 0, the
     * community list for any other scope.
     */
    public static List<CmsType> globalForumCmsType;
    public static List<CmsType> communityForumCmsType;

    public static List<Map<String, Object>> nearCommunitys = null;

    public static List<CommWords> commWordsList = null;

    /**
     * Set by readConfig and loadConfig. The methods that take no Context, such as readBaiduToken,
     * getStatus, readSelf and the privacy methods, reach the store through it, so they need one of
     * those calls first.
     */
    public static Context context = null;

    public static float redpackage = 0f;

    public static String sysToken = "";

    public static String huaweiDeviceToken = null;
    public static String xiaomiDeviceToken = null;
    public static String oppoDeviceToken = null;

    public static String pId;

    /**
     * Makes readConfig act only on its first call in the process; reset does not clear it.
     */
    private static boolean hasread=false;

    /**
     * 0 本地， 1 小区 ， 查找指定的论坛类型
     */
    public static CmsType findCmsType(int scope, String id) {
        // A null or empty id finds nothing. Otherwise each top-level entry is compared
        // case-insensitively before its own children, and grandchildren are never searched. For
        // example, with [A{A1,A2}, B], the id a2 checks A, A1 and A2, then returns A2 without
        // reaching B.
        if (id == null || id.equalsIgnoreCase(""))
            return null;
        // Any scope other than 0 selects the community list, and a list not yet loaded gives null.
        List<CmsType> list = (scope == 0 ? globalForumCmsType : communityForumCmsType);
        if (list == null)
            return null;

        for (CmsType sbb : list) {
            if (sbb.getId().equalsIgnoreCase(id))
                return sbb;
            if (sbb.getChildren() == null ||  sbb.getChildren().size()<=0)
                continue;
            for (CmsType child:sbb.getChildren()){
                // Child ids may be null, so they are checked before comparing.
                if (child.getId()!=null && child.getId().equalsIgnoreCase(id))
                    return child;

            }

        }
        return null;
    }

    public static String shopEnable;

    public static String shopSelf;

    public static String baiduToken;

    /**
     * This is a per-agent value read by readUserConfig and saved by saveConfig. reset sets it to
     * null, after which isOwnHost matches hostadd alone.
     */
    public static String workflowaddress;

    /**
     * Whether the address is on the app's own web server (hostadd) or its workflow server, by
     * scheme, host and port: only their pages get the session token, a mall code or the web
     * pages' native bridge.
     */
    public static boolean isOwnHost(String url) {
        String origin = origin(url);
        return origin != null && (origin.equalsIgnoreCase(origin(hostadd)) || origin.equalsIgnoreCase(origin(workflowaddress)));
    }

    private static String origin(String url) {
        Uri uri = Uri.parse(url == null ? "" : url.trim());
        return TextUtils.isEmpty(uri.getAuthority()) ? null : uri.getScheme() + "://" + uri.getAuthority();
    }


    /**
     * Returns the in-memory session and per-agent settings to their defaults. Stored values are
     * not touched, and the server addresses, loginList, sysToken, connectuuid, device tokens and
     * hostadd keep their values. loadConfig and readConfig call this when reading fails.
     */
    public static void reset() {
        autoLogin = false;
        keekConnect = false;
        msgSound = true;
        onlineSound = false;
        vibration = true;
        receiveTransEnable = false;
        sendTransEnable = false;
        receiveTransLng = "en";
        sendTransLng = "en";
        siteVisitOnlineAlert = true;
        showSiteVisitor = true;
        sitiVisitTimeOutAlert = 300;
        sitiVisitCountOutAlert = 5;
        curAgentId = null;
        curAgentPwd = null;
        curAgent = null;
        agentex = null;
        onlineState = 0;
        rtmpHost = null;
        curAppSite = null;
        appConfig = null;
        bbsAddress = null;
        communityId = null;
        communityAppSite = null;
        community = null;
        goodFoodWebAddress = null;
        newsWebAddress = null;
        businessWebAddress = null;
        forumWebAddress = null;
        sehandWebAddress = null;
        commWordsList = null;
        workflowaddress=null;

        friendEnable = 0;
        pId = null;

        shopEnable = null;

        shopSelf = null;

        baiduToken=null;

    }

    /**
     * Writes only the connection flag to the shared store, without the rest of saveConfig.
     */
    public static void saveKeepConnect(Context context) {
        SPUtils.getInstance(context, null).saveBoolean("keekConnect", keekConnect);
    }

    public static void saveConfig(Context context) {
        // Shared keys go to the store opened with a null name. The keys after them go to the store
        // named by curAgentId, which is where readUserConfig reads them, so curAgentId must be set
        // before this call.
        SPUtils.getInstance(context, null).saveString("curAgentId", curAgentId);
        SPUtils.getInstance(context, null).saveBoolean("keekConnect", keekConnect);
        SPUtils.getInstance(context, null).saveString("mainServerAddress", mainServerAddress);
        SPUtils.getInstance(context, null).saveString("backupMainServerAddress1", backupMainServerAddress1);
        SPUtils.getInstance(context, null).saveString("backupMainServerAddress2", backupMainServerAddress2);
        SPUtils.getInstance(context, null).saveString("bbsAddress", bbsAddress);
        SPUtils.getInstance(context, null).saveString("bbsPagePath", bbsPagePath);
        SPUtils.getInstance(context, null).saveString("goodFoodWebAddress", goodFoodWebAddress);
        SPUtils.getInstance(context, null).saveString("newsWebAddress", newsWebAddress);
        SPUtils.getInstance(context, null).saveString("businessWebAddress", businessWebAddress);
        SPUtils.getInstance(context, null).saveString("forumWebAddress", forumWebAddress);
        SPUtils.getInstance(context, null).saveString("sehandWebAddress", sehandWebAddress);
        SPUtils.getInstance(context, null).saveString("huaweiDeviceToken", huaweiDeviceToken);
        SPUtils.getInstance(context, null).saveString("xiaomiDeviceToken", xiaomiDeviceToken);
        SPUtils.getInstance(context, null).saveInt("friendEnable", friendEnable);
        SPUtils.getInstance(context, null).saveString("shoppid", pId);

        SPUtils.getInstance(context, curAgentId).saveString("sysToken", sysToken);

        SPUtils.getInstance(context, curAgentId).saveString("connectuuid", connectuuid);
        SPUtils.getInstance(context, curAgentId).saveBoolean("autoLogin", autoLogin);
        SPUtils.getInstance(context, curAgentId).saveBoolean("vibration", vibration);
        SPUtils.getInstance(context, curAgentId).saveBoolean("siteVisitOnlineAlert", siteVisitOnlineAlert);
        SPUtils.getInstance(context, curAgentId).saveBoolean("showSiteVisitor", showSiteVisitor);
        SPUtils.getInstance(context, curAgentId).saveBoolean("isAgentTimeOut", isAgentTimeOut);
        SPUtils.getInstance(context, curAgentId).saveInt("sitiVisitTimeOutAlert", sitiVisitTimeOutAlert);
        SPUtils.getInstance(context, curAgentId).saveInt("sitiVisitCountOutAlert", sitiVisitCountOutAlert);

        SPUtils.getInstance(context, curAgentId).saveBoolean("onlineSound", onlineSound);
        SPUtils.getInstance(context, curAgentId).saveBoolean("msgSound", msgSound);
        SPUtils.getInstance(context, curAgentId).saveBoolean("receiveTransEnable", receiveTransEnable);
        SPUtils.getInstance(context, curAgentId).saveString("receiveTransLng", receiveTransLng);
        SPUtils.getInstance(context, curAgentId).saveBoolean("sendTransEnable", sendTransEnable);
        SPUtils.getInstance(context, curAgentId).saveString("sendTransLng", sendTransLng);

        SPUtils.getInstance(context, curAgentId).saveInt("onlineState", onlineState);

        SPUtils.getInstance(context, curAgentId).saveString("communityId", communityId);
        SPUtils.getInstance(context, curAgentId).saveString("curAgentPwd", curAgentPwd);

        SPUtils.getInstance(context, curAgentId).saveFloat("latitude", (float) latitude);
        SPUtils.getInstance(context, curAgentId).saveFloat("longitude", (float) longitude);

        SPUtils.getInstance(context, curAgentId).saveString("workflowaddress", workflowaddress);

        SPUtils.getInstance(context, curAgentId).saveString("shoppid", pId);

        // This also sets the shopSelf field to its own current value before writing it.
        saveShopSelf(context,shopSelf);

        // A null list leaves the stored string as it was; otherwise the whole list is written,
        // replacing the old JSON.
        if (loginList != null) {
            String loginListStr = Util.getGson().toJson(loginList);
            SPUtils.getInstance(context, null).saveString("loginList", loginListStr);
        }

        // The else belongs to the inner isSaved check, so a null agent writes nothing. A row
        // LitePal already knows is updated by its id. A new object first has every row for this
        // agent id deleted, so the saved row is the only one readUserConfig can pick.
        if (curAgent != null)
            if (curAgent.isSaved())
                curAgent.update(curAgent.getId());
            else {
                DataSupport.deleteAll(CMAgent.class, "agentId=?", curAgentId);
                curAgent.save();
            }
        if (agentex != null) {
            if (agentex.isSaved())
                agentex.update(agentex.getId());
            else {
                DataSupport.deleteAll(MAgentEX.class, "agentId=?", curAgentId);
                agentex.save();
            }
        }

        // Same pattern, keyed by ownerAgentId; the host set by onLineRtmp reaches the database
        // through this step.
        if (rtmpHost != null)
            if (rtmpHost.isSaved())
                rtmpHost.update(rtmpHost.getId());
            else {
                DataSupport.deleteAll(MRtmpHost.class, "ownerAgentId=?", curAgentId);
                rtmpHost.save();
            }
        if (curAppSite != null) {
            // The site id is stored so readUserConfig can find the row again; with no site an
            // empty id is stored, which readUserConfig reads as no site.
            SPUtils.getInstance(context, curAgentId).saveString("curAppSiteId", curAppSite.getAppSiteId());
            if (curAppSite.isSaved())
                curAppSite.update(curAppSite.getId());
            else {
                // Rows are matched by appSiteId rather than by agent, since the site is looked up
                // again by that id.
                DataSupport.deleteAll(MAppSite.class, "appSiteId=?", curAppSite.getAppSiteId());
                curAppSite.save();
            }
        } else {
            SPUtils.getInstance(context, curAgentId).saveString("curAppSiteId", "");
        }
        // Same as for curAppSite, under its own key.
        if (communityAppSite != null) {
            SPUtils.getInstance(context, curAgentId).saveString("communityAppSiteId", communityAppSite.getAppSiteId());
            if (communityAppSite.isSaved())
                communityAppSite.update(communityAppSite.getId());
            else {
                DataSupport.deleteAll(MAppSite.class, "appSiteId=?", communityAppSite.getAppSiteId());
                communityAppSite.save();
            }
        } else {
            SPUtils.getInstance(context, curAgentId).saveString("communityAppSiteId", "");
        }
        // Same as for the agent row, with old rows removed by ownerAgentId.
        if (appConfig != null)
            if (appConfig.isSaved())
                appConfig.update(appConfig.getId());
            else {
                DataSupport.deleteAll(MAppConfig.class, "ownerAgentId=?", curAgentId);
                appConfig.save();
            }
    }

    /**
     * Stores the value only; the shopEnable field keeps its value until readUserConfig runs.
     */
    public static void saveShopEnable(Context context,String shopEnable){
        SPUtils.getInstance(context, curAgentId).saveString("shopEnable", shopEnable);
    }

    public static void saveBaiduToken(Context context,String baiduToken){
        SPUtils.getInstance(context, curAgentId).saveString("baidu_token_info", baiduToken);
    }

    /**
     * Reads from the current agent's store through the context field; gives null when nothing is
     * stored, and an empty string after resetBaiduToken.
     */
    public static String readBaiduToken(){
        return SPUtils.getInstance(context, curAgentId).getString("baidu_token_info", null);

    }

    /**
     * Stores an empty string rather than removing the key, so readBaiduToken and readUserConfig
     * then give an empty string, not null.
     */
    public static void resetBaiduToken(Context context){
        SPUtils.getInstance(context, curAgentId).saveString("baidu_token_info", "");
    }

    /**
     * Unlike saveShopEnable, this updates the field as well as the current agent's store.
     */
    public static void saveShopSelf(Context context,String shopSelf){
        SysConfig.shopSelf=shopSelf;

        SPUtils.getInstance(context, curAgentId).saveString("shopSelf", shopSelf);
    }

    /**
     * Sets a per-agent flag to true; getStatus reads it back and gives false for an agent that
     * never set it.
     */
    public static void saveStatus(){
        SPUtils.getInstance(context, curAgentId).saveBoolean("dialog_status", true);
    }

    public static boolean getStatus(){
        return SPUtils.getInstance(context, curAgentId).getBoolean("dialog_status", false);

    }


    /**
     * Returns the password of the first saved login whose defaultUser equals 1, ignoring case;
     * gives null when the list is unloaded or no entry is marked.
     */
    public static String getLoginPwd() {
        if (loginList == null)
            return null;
        for (LoginInfo loginInfo : loginList) {
            if (loginInfo.getDefaultUser().equalsIgnoreCase("1"))
                return loginInfo.getPwd();
        }
        return null;
    }

    /**
     * Needs a stored CMAgent row with this userName and an rtmp host row for its agent id, and
     * returns false without changing anything when either is missing. Only after both checks do
     * curAgentId and context change. Any exception after that, including one in readUserConfig,
     * resets the session fields and returns false.
     */
    public static boolean loadConfig(Context mcontext ,String userName) {
        try {
            List<CMAgent> listag = DataSupport.where("userName=?", userName).find(CMAgent.class);
            if (listag == null || listag.size() <= 0)
                return false;
            // The first matching agent row supplies both the host lookup and curAgentId.
            List<MRtmpHost> listrtm = DataSupport.where("ownerAgentId=?", listag.get(0).getAgentId()).find(MRtmpHost.class);
            if (listrtm == null || listrtm.size() <= 0)
                return false;
            curAgentId = listag.get(0).getAgentId();

            SysConfig.context=mcontext;


            version = SysConfig.getVersion(context);
            mainServerAddress = SPUtils.getInstance(SysConfig.context, null).getString("mainServerAddress", "");
            backupMainServerAddress1 = SPUtils.getInstance(SysConfig.context, null).getString("backupMainServerAddress1", "");
            backupMainServerAddress2 = SPUtils.getInstance(SysConfig.context, null).getString("backupMainServerAddress2", "");
            bbsAddress = SPUtils.getInstance(SysConfig.context, null).getString("bbsAddress", "");
            bbsPagePath = SPUtils.getInstance(SysConfig.context, null).getString("bbsPagePath", "");
            goodFoodWebAddress = SPUtils.getInstance(SysConfig.context, null).getString("goodFoodWebAddress", "");
            newsWebAddress = SPUtils.getInstance(SysConfig.context, null).getString("newsWebAddress", "");
            businessWebAddress = SPUtils.getInstance(SysConfig.context, null).getString("businessWebAddress", "");
            // The forum and sehand addresses have fixed defaults; the other web addresses default
            // to empty.
            forumWebAddress = SPUtils.getInstance(SysConfig.context, null).getString("forumWebAddress", "http://forum.service-host.example");
            sehandWebAddress = SPUtils.getInstance(SysConfig.context, null).getString("sehandWebAddress", "http://sehand.service-host.example");
            keekConnect = SPUtils.getInstance(SysConfig.context, null).getBoolean("keekConnect", false);
            xiaomiDeviceToken = SPUtils.getInstance(SysConfig.context, null).getString("xiaomiDeviceToken", null);
            huaweiDeviceToken = SPUtils.getInstance(SysConfig.context, null).getString("huaweiDeviceToken", null);
            receiveTransLng = SPUtils.getInstance(SysConfig.context, null).getString("receiveTransLng", "en");
            sendTransLng = SPUtils.getInstance(SysConfig.context, null).getString("sendTransLng", "en");
            receiveTransEnable = SPUtils.getInstance(SysConfig.context, null).getBoolean("receiveTransEnable", false);
            sendTransEnable = SPUtils.getInstance(SysConfig.context, null).getBoolean("sendTransEnable", false);

            // An empty string means no list was saved, and loginList then keeps its current value.
            String loginListStr = SPUtils.getInstance(SysConfig.context, null).getString("loginList", "");
            if (!loginListStr.equalsIgnoreCase("")) {
                Gson gson = new Gson();
                Type listType = new TypeToken<List<LoginInfo>>() {
                }.getType();
                loginList = gson.fromJson(loginListStr, listType);
            }
            // Per-agent keys and database rows are read after the shared keys. Some, such as the
            // translation settings, are read again from the agent's store and replace what was
            // read above.
            readUserConfig(context, curAgentId);
        } catch (Exception ex) {
            SysConfig.reset();
            return false;
        }
        return true;
    }

    /**
     * Loads the shared settings and, when an agent id was stored, that agent's settings. hasread
     * is set before anything else, so a call that fails and resets still blocks later calls.
     */
    public static void readConfig(Context mcontext) {
        if (hasread)
            return;
        hasread=true;
        SysConfig.context=mcontext;

        SysConfig.version = SysConfig.getVersion(context);

        try {
            // A stored connectuuid is used if present; otherwise a new one is generated for this
            // run and is not written here.
            connectuuid = SPUtils.getInstance(SysConfig.context, null).getString("connectuuid", new UUIDGenerator().generate());
            // An empty stored agent id means there is no agent yet, and readUserConfig is skipped
            // below.
            curAgentId = SPUtils.getInstance(SysConfig.context, null).getString("curAgentId", "");
            mainServerAddress = SPUtils.getInstance(SysConfig.context, null).getString("mainServerAddress", "");
            backupMainServerAddress1 = SPUtils.getInstance(SysConfig.context, null).getString("backupMainServerAddress1", "");
            backupMainServerAddress2 = SPUtils.getInstance(SysConfig.context, null).getString("backupMainServerAddress2", "");
            bbsAddress = SPUtils.getInstance(SysConfig.context, null).getString("bbsAddress", "");
            bbsPagePath = SPUtils.getInstance(SysConfig.context, null).getString("bbsPagePath", "");
            goodFoodWebAddress = SPUtils.getInstance(SysConfig.context, null).getString("goodFoodWebAddress", "");
            newsWebAddress = SPUtils.getInstance(SysConfig.context, null).getString("newsWebAddress", "");
            businessWebAddress = SPUtils.getInstance(SysConfig.context, null).getString("businessWebAddress", "");
            forumWebAddress = SPUtils.getInstance(SysConfig.context, null).getString("forumWebAddress", "http://forum.service-host.example");
            sehandWebAddress = SPUtils.getInstance(SysConfig.context, null).getString("sehandWebAddress", "http://sehand.service-host.example");

            friendEnable=SPUtils.getInstance(SysConfig.context, null).getInt("friendEnable", 0);

            keekConnect = SPUtils.getInstance(SysConfig.context, null).getBoolean("keekConnect", false);
            xiaomiDeviceToken = SPUtils.getInstance(SysConfig.context, null).getString("xiaomiDeviceToken", null);
            huaweiDeviceToken = SPUtils.getInstance(SysConfig.context, null).getString("huaweiDeviceToken", null);
            // readUserConfig reads this key again from the agent's store, and its result, null
            // when absent, replaces this one.
            pId = SPUtils.getInstance(SysConfig.context, null).getString("shoppid", null);



            String loginListStr = SPUtils.getInstance(SysConfig.context, null).getString("loginList", "");
            if (!loginListStr.equalsIgnoreCase("")) {
                Gson gson = new Gson();
                Type listType = new TypeToken<List<LoginInfo>>() {
                }.getType();
                loginList = gson.fromJson(loginListStr, listType);
            }
            if (!TextUtils.isEmpty(curAgentId)) {
                readUserConfig(context, curAgentId);
            }
        } catch (Exception ex) {
            SysConfig.reset();
        }
    }

    /**
     * Reloads shopSelf from the current agent's store, giving null when absent.
     */
    public static void readSelf(){
        SysConfig.shopSelf = SPUtils.getInstance(SysConfig.context, curAgentId).getString("shopSelf", null);
    }


    /**
     * Each field falls back to its default when its key is absent. Settings come from the store
     * named by agentId. Related records come from database rows matched by agentId, taking the
     * first row and setting the field to null when none exists. The token and uuid reads use
     * mcontext and the rest use the context field, so that field must already be set.
     */
    public static void readUserConfig(Context mcontext, final String agentId) {
        sysToken = SPUtils.getInstance(mcontext, agentId).getString("sysToken", "");
        connectuuid = SPUtils.getInstance(mcontext, agentId).getString("connectuuid", new UUIDGenerator().generate());

        SysConfig.curAgentPwd = SPUtils.getInstance(SysConfig.context, agentId).getString("curAgentPwd", "");
        SysConfig.autoLogin = SPUtils.getInstance(SysConfig.context, agentId).getBoolean("autoLogin", false);
        SysConfig.vibration = SPUtils.getInstance(SysConfig.context, agentId).getBoolean("vibration", true);
        SysConfig.siteVisitOnlineAlert = SPUtils.getInstance(SysConfig.context, agentId).getBoolean("siteVisitOnlineAlert", true);
        SysConfig.showSiteVisitor = SPUtils.getInstance(SysConfig.context, agentId).getBoolean("showSiteVisitor", true);
        SysConfig.isAgentTimeOut = SPUtils.getInstance(SysConfig.context, agentId).getBoolean("isAgentTimeOut", false);
        SysConfig.sitiVisitTimeOutAlert = SPUtils.getInstance(SysConfig.context, agentId).getInt("sitiVisitTimeOutAlert", 300);
        SysConfig.sitiVisitCountOutAlert = SPUtils.getInstance(SysConfig.context, agentId).getInt("sitiVisitCountOutAlert", 5);

        // saveConfig stores these as float, so coordinates keep only about seven significant
        // digits; e.g. 31.2304567 comes back near 31.23046.
        SysConfig.latitude = SPUtils.getInstance(SysConfig.context, agentId).getFloat("latitude", 0f);
        SysConfig.longitude = SPUtils.getInstance(SysConfig.context, agentId).getFloat("longitude", 0f);
        SysConfig.workflowaddress = SPUtils.getInstance(SysConfig.context, agentId).getString("workflowaddress", "");
        SysConfig.communityId = SPUtils.getInstance(SysConfig.context, agentId).getString("communityId", null);
        SysConfig.pId = SPUtils.getInstance(SysConfig.context, agentId).getString("shoppid", null);
        SysConfig.shopEnable = SPUtils.getInstance(SysConfig.context, agentId).getString("shopEnable", null);
        SysConfig.baiduToken = SPUtils.getInstance(SysConfig.context, agentId).getString("baidu_token_info", null);
        SysConfig.shopSelf = SPUtils.getInstance(SysConfig.context, agentId).getString("shopSelf", null);

        Log.e("shopsELF",SysConfig.shopSelf+"---");

        // An empty stored id becomes null, so callers need only a null check.
        if (SysConfig.communityId != null && SysConfig.communityId.equalsIgnoreCase(""))
            SysConfig.communityId = null;
        SysConfig.onlineSound = SPUtils.getInstance(SysConfig.context, agentId).getBoolean("onlineSound", true);
        SysConfig.msgSound = SPUtils.getInstance(SysConfig.context, agentId).getBoolean("msgSound", true);

        SysConfig.receiveTransLng = SPUtils.getInstance(SysConfig.context, agentId).getString("receiveTransLng", "en");
        SysConfig.sendTransLng = SPUtils.getInstance(SysConfig.context, agentId).getString("sendTransLng", "en");
        SysConfig.receiveTransEnable = SPUtils.getInstance(SysConfig.context, agentId).getBoolean("receiveTransEnable", false);
        SysConfig.sendTransEnable = SPUtils.getInstance(SysConfig.context, agentId).getBoolean("sendTransEnable", false);

        SysConfig.onlineState = SPUtils.getInstance(SysConfig.context, agentId).getInt("onlineState", 0);
        List<CMAgent> listag = DataSupport.where("agentId=?", agentId).find(CMAgent.class);
        if (listag != null && listag.size() > 0) {
            SysConfig.curAgent = listag.get(0);
        } else
            SysConfig.curAgent = null;
        List<MAgentEX> listagex = DataSupport.where("agentId=?", agentId).find(MAgentEX.class);
        if (listagex != null && listagex.size() > 0) {
            SysConfig.agentex = listagex.get(0);
        } else
            SysConfig.agentex = null;
        List<MRtmpHost> listrtm = DataSupport.where("ownerAgentId=?", agentId).find(MRtmpHost.class);
        if (listrtm != null && listrtm.size() > 0) {
            SysConfig.rtmpHost = listrtm.get(0);
        } else SysConfig.rtmpHost = null;
        List<MAppConfig> listag1 = DataSupport.where("ownerAgentId=?", agentId).find(MAppConfig.class);
        if (listag1 != null && listag1.size() > 0) {
            SysConfig.appConfig = listag1.get(0);
        } else SysConfig.appConfig = null;
        // Sites are found through the ids stored by saveConfig; an empty id, written when no site
        // was set, gives null without a database query.
        String curAppSiteId = SPUtils.getInstance(SysConfig.context, agentId).getString("curAppSiteId", "");
        if (curAppSiteId != null && !curAppSiteId.equalsIgnoreCase("")) {
            List<MAppSite> listas = DataSupport.where("appSiteId=?", curAppSiteId).find(MAppSite.class);
            if (listas != null && listas.size() > 0) {
                SysConfig.curAppSite = listas.get(0);
            } else SysConfig.curAppSite = null;
        } else SysConfig.curAppSite = null;
        String communityAppSiteId = SPUtils.getInstance(SysConfig.context, agentId).getString("communityAppSiteId", "");
        if (communityAppSiteId != null && !communityAppSiteId.equalsIgnoreCase("")) {
            List<MAppSite> listas = DataSupport.where("appSiteId=?", communityAppSiteId).find(MAppSite.class);
            if (listas != null && listas.size() > 0) {
                SysConfig.communityAppSite = listas.get(0);
            } else SysConfig.communityAppSite = null;
        } else SysConfig.communityAppSite = null;
    }

    /**
     * Writes the flag as the string 1 in the shared store; getPrivacyAgree gives 0 until then.
     * Both need the context field to be set.
     */
    public static void savePrivacyAgree() {
        SPUtils.getInstance(SysConfig.context, null).saveString("first_privacy_agree", "1");
    }

    public static String getPrivacyAgree() {
        return SPUtils.getInstance(SysConfig.context, null).getString("first_privacy_agree", "0");
    }

    /**
     * Does nothing without a community. Otherwise it asks the main server asynchronously and
     * replaces nearCommunitys when the result arrives, keeping the old list until then.
     */
    public static void loadNearCommunitys() {
        if (communityId == null || communityId.equalsIgnoreCase(""))
            return;
        JavaRemoteUtils.getMainServer().callRemoteMethod("communityManager", "findNearCommunitys", new ICallRemoteJavaResponder() {

            @Override
            public void onStatus(Object status) {

            }

            @Override
            public void onResult(Object result) {
                // The result is cast to a list of maps unchecked; a null result also clears the
                // field.
                nearCommunitys = (List<Map<String, Object>>) result;
            }

        }, new Object[]{SysConfig.communityId});
    }


    /**
     * Passes hostId to the main server and hands the answer to the caller's callback; nothing is
     * stored here.
     */
    public static void getAppSiteByHostId(String hostId, ICallRemoteJavaResponder callback) {
        JavaRemoteUtils.getMainServer().callRemoteMethod("appSiteManager", "getAppSite", callback, new Object[]{hostId});
    }

    /**
     * Returns the installed package's versionName, or a fixed error text when the package cannot
     * be found.
     */
    public static String getVersion(Context context) {
        PackageManager manager = context.getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            String version = info.versionName;
            return version;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "版本号错误";
        }
    }


    /**
     * Asks the user server for the agent's rtmp host. curAgent must be set, since its agent id is
     * the only argument. The result map carries success, rtmpHost and errCode.
     */
    public static void onLineRtmp() {
        JavaRemoteUtils.getUserServer().callRemoteMethod("agentService", "onLineRtmp", new ICallRemoteJavaResponder() {

            @Override
            public void onStatus(Object status) {

            }

            @Override
            public void onResult(Object result) {
                // A null result is ignored.
                if (result==null)
                    return;
                Map res=(Map) result;
                if (Boolean.parseBoolean(res.get("success").toString())){
                    RtmpHost rtmpHost=(RtmpHost) res.get("rtmpHost");
                    // A host with no password is dropped, and the stored host is kept.
                    if (rtmpHost.getRtmpPassword()==null || rtmpHost.getRtmpPassword().equalsIgnoreCase(""))
                        return;
                    // The host is converted and tagged with the current agent, then saveConfig
                    // writes it to the database along with the rest of the settings.
                    SysConfig.rtmpHost=rtmpHost.getMRtmpHost();
                    SysConfig.rtmpHost.setOwnerAgentId(SysConfig.curAgentId);
                    SysConfig.saveConfig(XtApplication.getInstance());
                }else {
                    String errCode=(String) res.get("errCode");
                    // Only an errCode of timeout, in any letter case, marks the agent as timed out
                    // and saves; other failures change nothing.
                    if (!TextUtils.isEmpty(errCode)&&errCode.equalsIgnoreCase("timeout")){
                        SysConfig.isAgentTimeOut=true;
                        SysConfig.saveConfig(XtApplication.getInstance());
                    }
                }
            }

        }, new Object[]{SysConfig.curAgent.getAgentId()});
    }


}
