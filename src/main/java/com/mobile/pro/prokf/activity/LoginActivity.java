/*
 * Runs the sign-in screen as a chain of asynchronous remote calls, each started from the success
 * callback of the one before it. The first step loads a host list so the main server address is
 * known. The chain then checks the username, password and optional image code, and lets the user
 * pick one of several matched shops. It loads the site settings, validates the account on the user
 * server, replaces the locally stored contacts and groups, and fetches the RTMP host before
 * opening MainActivity. State passes between steps through static SysConfig fields and a few
 * instance fields. Any failing step closes the progress dialog, shows a toast and ends the chain,
 * so the user must press login again.
 */
package com.mobile.pro.prokf.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.google.android.material.tabs.TabLayout;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.mobile.pro.prokf.R;
import com.mobile.pro.prokf.SysConfig;
import com.mobile.pro.prokf.base.BaseActivity;
import com.mobile.pro.prokf.bean.Shop;
import com.mobile.pro.prokf.db.bean.CMAgent;
import com.mobile.pro.prokf.db.bean.FMAgent;
import com.mobile.pro.prokf.db.bean.MAgentGroup;
import com.mobile.pro.prokf.db.bean.MChatGroup;
import com.mobile.pro.prokf.db.bean.MFriendGroup;
import com.mobile.pro.prokf.db.bean.WMAgent;
import com.mobile.pro.prokf.mana.ContactManager;
import com.mobile.pro.prokf.model.LoginInfo;
import com.mobile.pro.prokf.utils.CheckUrlAddress;
import com.mobile.pro.prokf.utils.HttpUtils;
import com.mobile.pro.prokf.utils.JavaRemoteUtils;
import com.mobile.pro.prokf.utils.MD5;
import com.mobile.pro.prokf.utils.XmlDoc;
import com.garrotix.biz.service.bean.Agent;
import com.garrotix.biz.service.bean.AgentEX;
import com.garrotix.biz.service.bean.AgentGroup;
import com.garrotix.biz.service.bean.AgentTrader;
import com.garrotix.biz.service.bean.AppSite;
import com.garrotix.biz.service.bean.FriendAgent;
import com.garrotix.biz.service.bean.FriendGroup;
import com.garrotix.biz.service.bean.MobileValidate;
import com.garrotix.biz.service.bean.RtmpHost;
import com.garrotix.rpc.ICallRemoteJavaResponder;

import flex.messaging.io.amf.ASObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.dom4j.Element;
import org.litepal.crud.DataSupport;

/**
 * Acts as the click listener for the login, register and cancel buttons. The image-code, privacy
 * and reset-password views get their own anonymous listeners in initListener.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private Button btn_login, btn_reg;
    private View accountLoginView;
    private EditText et_username, et_passworld, etCode;
    private RelativeLayout rl_imageCode;
    private CheckBox checkBox;
    private TextView button_canel, tvSecurity, tv_resetpwd, tvVersion;
    private TabLayout tab_layout;
    private ViewPager viewPager;
    private ImageView image;

    /**
     * Holds the user name returned by the site lookup. It is stored here but not read anywhere in
     * this class.
     */
    private String realuserName = "";
    /**
     * Holds the name typed into the form, captured on each login click. It is sent to the first
     * server check; later steps use the chosen shop's user name instead.
     */
    private String userName = "";
    /**
     * Holds the password as typed, captured on each login click. It is sent to the first check,
     * then saved into SysConfig.loginList and hashed into SysConfig.curAgentPwd after validation
     * succeeds.
     */
    private String pwd = "";
    private boolean validatepwd = true;
    /**
     * Holds the image code sent as the fourth remote argument. It is only re-read from the form
     * while the code row is visible; otherwise the last value read is sent again.
     */
    private String imageCode = "";
    /**
     * Holds the trader object from the site lookup response. It is kept here but not read again in
     * this class.
     */
    private AgentTrader agentTrader;
    private String sendMobile, validateCodestr;

    /**
     * Request code for ShopListActivity; onActivityResult handles results only when they carry
     * this code.
     */
    private static final int REQ_SHOP = 0x7a;

    @Override
    public void initView() {
        // The tab and pager views sit in the activity layout, while the username, password and
        // image-code fields sit in a separately inflated view.
        setContentView(R.layout.activity_login);

        btn_login = (Button) findViewById(R.id.btn_login);
        btn_reg = (Button) findViewById(R.id.btn_reg);
        tvSecurity = (TextView) findViewById(R.id.tv_security);
        tv_resetpwd = (TextView) findViewById(R.id.tv_resetpwd);
        checkBox = (CheckBox) findViewById(R.id.checkbox);

        // The account form is inflated without a parent so that SamplePagerAdapter can add it to
        // the pager container later. Its fields therefore have to be looked up on
        // accountLoginView, not on the activity.
        accountLoginView = LayoutInflater.from(this)
                .inflate(R.layout.account_login_view, null);
        et_username = (EditText) accountLoginView
                .findViewById(R.id.et_username);
        et_passworld = (EditText) accountLoginView
                .findViewById(R.id.et_passworld);
        rl_imageCode = (RelativeLayout) accountLoginView.findViewById(R.id.rl_imageCode);
        etCode = accountLoginView.findViewById(R.id.et_code);
        image = accountLoginView.findViewById(R.id.imageCode);
        tvVersion = (TextView) findViewById(R.id.tvVersion);
        button_canel = (TextView) findViewById(R.id.button_canel);
        tab_layout = (TabLayout) findViewById(R.id.tab_layout);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        viewPager.setAdapter(new SamplePagerAdapter());
        // Linking the tabs to the pager makes the single tab take its title from
        // SamplePagerAdapter.getPageTitle.
        tab_layout.setupWithViewPager(viewPager);
        viewPager.setCurrentItem(1);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // Pre-fills the form from the first saved login whose default flag is "1". The loop stops
        // at that entry, so if several are marked, only the earliest in the list is used.
        tvVersion.setText("Version " + SysConfig.getVersion(this));
        if (SysConfig.loginList != null) {
            for (LoginInfo loginInfo : SysConfig.loginList) {
                if (loginInfo.getDefaultUser().equalsIgnoreCase("1")) {
                    et_username.setText(loginInfo.getUserName());
                    et_passworld.setText(loginInfo.getPwd());
                    break;
                }
            }
        }
        // Starts fetching the host list as soon as the screen opens. A later login click then
        // finds the main server address already set, provided the fetch has finished by then.
        SysConfig.isOpenConnectForce = true;
        loadMainAppAddress();
        // When the activity was started with the "showMsg" extra set to true, the password
        // pre-filled just above is cleared, so the user has to type it again.
        boolean isLogout = getIntent().getBooleanExtra("showMsg", false);
        if (isLogout) {
            et_passworld.setText("");
        }
    }

    @Override
    public void initListener() {
        btn_login.setOnClickListener(this);
        button_canel.setOnClickListener(this);
        btn_reg.setOnClickListener(this);

        // Tapping the code image loads a fresh image from the server.
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadCodeImage();
            }
        });

        tvSecurity.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(LoginActivity.this, WorkSheetServiceActivity.class);
                // Opens the privacy page from the current host in WorkSheetServiceActivity, asking
                // it to hide its title bar.
                intent.putExtra("url", SysConfig.hostadd + "/rules/privacy.html");
                intent.putExtra("NO_TITLE", true);
                startActivity(intent);
            }
        });

        tv_resetpwd.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, ResetPwdActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Does nothing until the main server address is known. The current time in milliseconds is
     * added to the URL, so each load uses a distinct address and Glide cannot reuse a cached
     * image.
     */
    private void loadCodeImage() {
        if (SysConfig.mainServerAddress != null) {
            Glide.with(this)
                    .load(SysConfig.mainServerAddress + "/validateCode.jsp?time=" + System.currentTimeMillis())
                    .into(image);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login:
                //登录
                KeyBoardCancle(this);
                // Checks run in a fixed order and stop at the first failure: privacy box ticked,
                // user name not empty, password not empty, and then the image code. The image code
                // is checked only if the server has already made its row visible.
                if (!checkBox.isChecked()) {
                    showToast("请同意隐私策略");
                    return;
                }
                userName = et_username.getText().toString();
                pwd = et_passworld.getText().toString();
                if (TextUtils.isEmpty(userName)) {
                    showToast("账号不能为空");
                    return;
                }
                if (TextUtils.isEmpty(pwd)) {
                    showToast("密码不能为空");
                    return;
                } else {
                    if (rl_imageCode != null && rl_imageCode.getVisibility() == View.VISIBLE) {
                        imageCode = etCode.getText().toString();
                        if (TextUtils.isEmpty(imageCode)) {
                            showToast("请输入验证码");
                            return;
                        }
                    }

                    // This flag is set before every attempt but is not read anywhere in this
                    // class.
                    validatepwd = true;
                    login();
                }
                break;
            case R.id.btn_reg:
                goActivity(UserRegsitActivity.class);
                break;
            case R.id.button_canel:
                finish();
                break;
        }
    }


    /**
     * SysConfig.reset runs before every attempt, even one that is abandoned at once because the
     * main server address is still unknown. In that case the host list is requested again and the
     * user is asked to try later.
     */
    private void login() {
        SysConfig.reset();
        if (TextUtils.isEmpty(SysConfig.mainServerAddress)) {
            loadMainAppAddress();
            showToast("未初始化完成，请稍候再试");
            return;
        }
        openTipDialog("登录中...", false);
        // Sends the user name, password, the fixed value 0 and the image code to
        // mobileCheckUserNameExt on the main server. The progress dialog stays open until a result
        // or status arrives.
        JavaRemoteUtils.getMainServer().callRemoteMethod("publishPointManger", "mobileCheckUserNameExt", new ICallRemoteJavaResponder() {

            @Override
            public void onResult(Object result) {
                if (result == null) {
                    closeTipDialog();
                    showToast("初始化用户信息失败，请重试");
                    return;
                }

                // The response must carry "success" as a Boolean, because the cast unboxes it. On
                // failure it must also carry "isValidateCode".
                Map<String, Object> resultMap = (Map<String, Object>) result;
                boolean success = (boolean) resultMap.get("success");
                closeTipDialog();

                if (!success) {
                    // Appending "" turns a missing code into the text "null", which matches none
                    // of the four codes. Any code outside these four gets no toast here.
                    String infoCode = resultMap.get("infoCode") + "";
                    boolean isValidateCode = (boolean) resultMap.get("isValidateCode");

                    if ("errorCountLock".equalsIgnoreCase(infoCode)
                            || "userNoEnable".equalsIgnoreCase(infoCode)
                            || "userErr".equalsIgnoreCase(infoCode)
                            || "validateCodeErr".equalsIgnoreCase(infoCode)) {
                        String errMsg = "";
                        if ("userNoEnable".equalsIgnoreCase(infoCode)) {
                            errMsg = "账户已禁用";
                        } else if ("userErr".equalsIgnoreCase(infoCode)) {
                            // Builds the wrong-password message from the server's "trycount"
                            // value. For example, a trycount of 2 produces the message followed by
                            // "2" and then "次".
                            errMsg = "用户名或者密码错误,重试次数还剩：".concat(resultMap.get("trycount") + "").concat("次");
                        } else if ("errorCountLock".equalsIgnoreCase(infoCode)) {
                            errMsg = (String) resultMap.get("errmsg");
                        } else {
                            errMsg = "验证码错误";
                        }

                        showToast(errMsg);
                    }

                    // When the server asks for an image code, the first image is loaded and its
                    // row is shown, so the next click also checks etCode. runOnUiThread makes this
                    // view change run on the UI thread, whichever thread delivered the result.
                    if (isValidateCode) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (rl_imageCode != null) {
                                    loadCodeImage();
                                    rl_imageCode.setVisibility(View.VISIBLE);
                                }
                            }
                        });
                    }

                } else {
                    // Each server entry becomes a Shop. Because every value is turned into text
                    // with + "", a missing key becomes the string "null" rather than null.
                    List<Shop> userList = new ArrayList<>();
                    List<ASObject> objList = (List<ASObject>) resultMap.get("userList");
                    for (ASObject aso : objList) {
                        Shop shop = new Shop();
                        shop.setUserName(aso.get("userName") + "");
                        shop.setAgentName(aso.get("agentName") + "");
                        shop.setMobileNumber(aso.get("mobileNumber") + "");
                        // Only the text "1", compared without case, marks a shop as enabled. "0",
                        // any other value, or a missing key gives false.
                        shop.setEnable((aso.get("enable") + "").equalsIgnoreCase("1"));
                        shop.setCompany(aso.get("company") + "");
                        shop.setPid(aso.get("pid") + "");
                        shop.setToken(aso.get("token") + "");
                        userList.add(shop);
                    }

                    // Several matches, for example three shops, open ShopListActivity for the user
                    // to choose. Exactly one match continues directly. An empty list does nothing
                    // further, and the dialog was already closed above.
                    if (!userList.isEmpty()) {
                        if (userList.size() > 1) {
                            closeTipDialog();
                            Intent intent = new Intent(LoginActivity.this, ShopListActivity.class);
                            intent.putExtra("init_list", (Serializable) userList);
                            goActivityForResult(intent, REQ_SHOP);
                        } else {
                            configUserInfo(userList.get(0));
                        }
                    }
                }
            }

            @Override
            public void onStatus(Object obj) {
                closeTipDialog();
                showToast("获取用户信息失败，请重试");
            }
        }, new Object[]{userName, pwd, 0, imageCode});
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQ_SHOP:
                // The dialog was closed before the picker opened, so it is shown again before the
                // chosen shop continues the chain. A cancelled picker or a missing extra simply
                // ends the attempt.
                if (resultCode == RESULT_OK && data != null) {
                    Shop shop = (Shop) data.getSerializableExtra("choose_shop");
                    if (shop != null) {
                        openTipDialog("登录中...", false);
                        configUserInfo(shop);
                    }
                }
                break;
        }
    }

    /**
     * A null token is stored as an empty string, so later reads of SysConfig.sysToken always see a
     * string. The shop's user name, not the typed one, is carried on to the next steps.
     */
    private void configUserInfo(Shop shop) {
        SysConfig.sysToken = shop.getToken();
        if (SysConfig.sysToken == null) {
            SysConfig.sysToken = "";
        }
        SysConfig.pId = shop.getPid();
        appSiteListByUserName(shop.getUserName());
    }

    private void appSiteListByUserName(final String userName) {
        // Requests the site settings for this user from the main server. A null result and a
        // response containing "errorInfo" both end the chain with the same user-not-found toast.
        JavaRemoteUtils.getMainServer().callRemoteMethod("publishPointManger",
                "getAppSiteListByUserNameEx", new ICallRemoteJavaResponder() {

                    @Override
                    public void onStatus(Object obj) {
                        closeTipDialog();
                        showToast("验证用户信息失败，请重试");
                    }

                    @Override
                    public void onResult(Object result) {
                        if (result == null) {
                            closeTipDialog();
                            showToast("用户名不存在");
                            return;
                        }

                        Map<String, Object> resultMap = (Map<String, Object>) result;
                        if (resultMap.get("errorInfo") != null) {
                            closeTipDialog();
                            showToast("用户名不存在");
                            return;
                        } else {

                            realuserName = (String) resultMap.get("userName");
                            agentTrader = (AgentTrader) resultMap.get("trader");
                            SysConfig.communityId = (String) resultMap.get("communityId");
                            // The response must include "loginAppSite", because it is cast and
                            // converted with no null check. "communityAppSite" is optional and is
                            // converted only when present.
                            SysConfig.curAppSite = ((AppSite) resultMap.get("loginAppSite")).createMAppSite();

                            AppSite communityAppSite = ((AppSite) resultMap.get("communityAppSite"));
                            if (communityAppSite != null) {
                                SysConfig.communityAppSite = communityAppSite.createMAppSite();
                            }

                            SysConfig.bbsAddress = (String) resultMap.get("bbsAddress");
                            SysConfig.bbsPagePath = (String) resultMap.get("bbsPagePath");

                            SysConfig.goodFoodWebAddress = (String) resultMap.get("goodFoodWebAddress");
                            SysConfig.newsWebAddress = (String) resultMap.get("newsWebAddress");
                            SysConfig.businessWebAddress = (String) resultMap.get("businessWebAddress");
                            SysConfig.forumWebAddress = (String) resultMap.get("forumWebAddress");
                            SysConfig.sehandWebAddress = (String) resultMap.get("sehandWebAddress");

                            // "friendEnable" must be present and its text must be an integer; for
                            // example "1" gives 1.
                            SysConfig.friendEnable = Integer.parseInt(resultMap.get("friendEnable").toString());
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // CheckUrlAddress.checkUerServerUrl is called, and
                                    // validatorUser continues the chain from both its success and
                                    // failure callbacks. The outcome of that check therefore never
                                    // stops the login.
                                    CheckUrlAddress.checkUerServerUrl(new CheckUrlAddress.CheckCallBack() {
                                        @Override
                                        public void onSuccess() {
                                            validatorUser(userName);
                                        }

                                        @Override
                                        public void onFailure() {
                                            validatorUser(userName);
                                        }
                                    });
                                }
                            });
                        }
                    }
                }, new Object[]{userName});
    }

    /**
     * Feeds the pager one page, the account form inflated in initView. The same view object is
     * added and removed, and isViewFromObject compares identity.
     */
    private class SamplePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return 1;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return "用户登录";
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            container.addView(accountLoginView);
            return accountLoginView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }
    }

    /**
     * UI线程 Handler
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 13://获取验证码成功

                    closeTipDialog();
                    MobileValidate validate = (MobileValidate) msg.obj;
                    if (validate == null) {
                        showToast(getResources().getString(
                                R.string.me_mobile_sendvalidateCode_err));
                    } else {
                        showToast(getResources().getString(
                                R.string.me_mobile_sendvalidateCode_success));
                    }
                    break;
                case 14://获取验证码失败

                    closeTipDialog();
                    showToast(getResources().getString(
                            R.string.me_mobile_sendvalidateCode_err));
                    break;
            }

        }
    };

    /**
     * Returns null even though mHandler is defined above.
     */
    @Override
    public Handler getHandler() {
        return null;
    }

    /**
     * Fetches hostInfo.xml only while the main server address is null or empty. After an address
     * is known, later calls do nothing.
     */
    private void loadMainAppAddress() {
        if (SysConfig.mainServerAddress == null || SysConfig.mainServerAddress.equalsIgnoreCase("")) {
            AsyncHttpClient client = HttpUtils.getClient();
            client.get(SysConfig.hostadd + "/hostInfo.xml",
                    null,
                    new HttpAsyncHttpResponseHandler(true));
        }
    }

    /**
     * Handles the host-list response. The retry flag lets the first failure make one more attempt
     * against a different host, and the second handler is built with retry false so it cannot
     * retry again.
     */
    private class HttpAsyncHttpResponseHandler extends AsyncHttpResponseHandler {

        private boolean retry;

        public HttpAsyncHttpResponseHandler(boolean retry) {
            this.retry = retry;
        }

        @Override
        public void onStart() {
            super.onStart();
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            // The response bytes are decoded with the platform default charset before being parsed
            // as XML. A parse error closes the dialog and shows a toast.
            String content = new String(responseBody);
            XmlDoc xml;
            try {
                xml = new XmlDoc(content);
            } catch (Exception e) {
                closeTipDialog();
                showToast("解析主机地址失败，请重试！");
                return;
            }

            Element rootElement = xml.getDocument().getRootElement();

            // The root element needs at least two child elements; with fewer, the second get call
            // throws. Their trimmed texts become the two backup main addresses, and then
            // CheckUrlAddress.switchMainAddress is called.
            Element element1 = (Element) rootElement.elements().get(0);
            SysConfig.backupMainServerAddress1 = element1.getTextTrim();
            Element element2 = (Element) rootElement.elements().get(1);
            SysConfig.backupMainServerAddress2 = element2.getTextTrim();
            CheckUrlAddress.switchMainAddress();
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            // On the first failure, hostadd is replaced and the host list is requested once more
            // from the new host, provided no main address has been set in the meantime. A
            // network-error toast is shown on every failure, the retried one included.
            if (retry) {
                SysConfig.hostadd = "https://www.host.example";
                if (SysConfig.mainServerAddress == null || SysConfig.mainServerAddress.equalsIgnoreCase("")) {
                    AsyncHttpClient client = HttpUtils.getClient();
                    client.get(SysConfig.hostadd + "/hostInfo.xml",
                            null,
                            new HttpAsyncHttpResponseHandler(false));
                }
            }

            showToast(getResources().getString(R.string.neterror));
        }
    }

    private void validatorUser(final String userName) {
        // Sends the user name and SysConfig.version to loadMobileLoginInfo on the user server.
        // Only infoCode "0" continues. The codes "1", "2" and "3" each get their own message, and
        // any other code gets a generic one. The response must include infoCode, since
        // equalsIgnoreCase is called on it directly.
        JavaRemoteUtils.getUserServer().callRemoteMethod("agentService",
                "loadMobileLoginInfo", new ICallRemoteJavaResponder() {
                    @Override
                    public void onStatus(Object obj) {
                        closeTipDialog();
                        showToast("加载账户信息失败，请重试");
                    }

                    @Override
                    public void onResult(Object result) {
                        if (result == null) {
                            closeTipDialog();
                            showToast("用户名或密码错误");
                            return;
                        }

                        Map<String, Object> resultMap = (Map<String, Object>) result;
                        String infoCode = (String) resultMap.get("infoCode");
                        if (infoCode.equalsIgnoreCase("0")) {
                            if (SysConfig.loginList == null) {
                                SysConfig.loginList = new ArrayList<LoginInfo>();
                            }

                            boolean isExist = false;

                            // Updates the saved logins. If the user is already listed, compared
                            // without case, the saved password is updated and that entry becomes
                            // the only default. For example, with [a default "1", b] and user B
                            // logging in, b becomes "1" and a becomes "0".
                            for (LoginInfo loginInfo : SysConfig.loginList) {
                                if (loginInfo.getUserName().equalsIgnoreCase(userName)) {
                                    loginInfo.setPwd(pwd);
                                    loginInfo.setDefaultUser("1");
                                    isExist = true;
                                } else {
                                    loginInfo.setDefaultUser("0");
                                }
                            }

                            // A user not yet listed gets a new entry at index 0 marked as default,
                            // after every existing entry is set to "0". The first loop has already
                            // set them all to "0" in this case, so this second pass changes
                            // nothing.
                            if (!isExist) {
                                //保存或者修改当前用户信息
                                for (LoginInfo loginInfo : SysConfig.loginList) {
                                    loginInfo.setDefaultUser("0");
                                }

                                LoginInfo loginInfo = new LoginInfo();
                                loginInfo.setUserName(userName);
                                loginInfo.setPwd(pwd);
                                loginInfo.setDefaultUser("1");
                                SysConfig.loginList.add(0, loginInfo);

                            }

                            Agent agent = (Agent) resultMap.get("agent");
                            SysConfig.curAgentId = agent.getId();
                            // Stores the MD5 hash of the typed password for the session. The plain
                            // password stays in loginList.
                            SysConfig.curAgentPwd = MD5.md5(pwd);
                            SysConfig.curAgent = CMAgent.createCMAgent(agent);
                            // The agent takes its site address and host id from the login site
                            // stored in the previous step, so curAppSite must already be set here.
                            SysConfig.curAgent.setHttpAdd(SysConfig.curAppSite.getSiteAddress());
                            SysConfig.curAgent.setHostId(SysConfig.curAppSite.getAppSiteId());
                            SysConfig.workflowaddress = (String) resultMap.get("workflowaddress");

                            SysConfig.readSelf();
                            AgentEX agentEX = (AgentEX) resultMap.get("agentex");
                            SysConfig.agentex = agentEX.createAgentEX();
                            // The online-visit alert is on only when the server value equals 1.
                            // Any other number turns it off.
                            SysConfig.siteVisitOnlineAlert = agentEX.getSiteVisitOnlineAlert() == 1;

                            // The dialog text changes for the download step. The same dialog stays
                            // open until getChatGroupList and onLineRtmp finish or fail.
                            openTipDialog("正在下载好友数据，请稍等...", false);
                            JavaRemoteUtils.getUserServer()
                                    .callRemoteMethod("agentService", "getChatAgentAndFriendForMobile",
                                            new ICallRemoteJavaResponder() {
                                                @Override
                                                public void onStatus(Object obj) {
                                                    closeTipDialog();
                                                    showToast("获取好友信息失败，请重试");
                                                }

                                                @Override
                                                public void onResult(Object result) {
                                                    if (result == null) {
                                                        closeTipDialog();
                                                        showToast("获取好友信息失败，请重试");
                                                        return;
                                                    }

                                                    Map<String, Object> resultMap = (Map<String, Object>) result;
                                                    // Deletes this owner's stored agent groups, friend
                                                    // groups, friends and workers before saving the new
                                                    // data. A repeated login therefore replaces the rows
                                                    // instead of adding copies, and rows of other owners
                                                    // are kept.
                                                    DataSupport.deleteAll(MAgentGroup.class, "ownerAgentId=?",
                                                            SysConfig.curAgentId);
                                                    DataSupport.deleteAll(MFriendGroup.class, "ownerAgentId=?",
                                                            SysConfig.curAgentId);
                                                    DataSupport.deleteAll(FMAgent.class, "ownerAgentId=?",
                                                            SysConfig.curAgentId);
                                                    DataSupport.deleteAll(WMAgent.class, "ownerAgentId=?",
                                                            SysConfig.curAgentId);

                                                    Iterator<Agent> it = null;
                                                    // Each returned agent is saved as a worker row,
                                                    // marked as not a friend and tied to the current
                                                    // site and owner. The response must include
                                                    // "agentList", because the code iterates it without
                                                    // a null check.
                                                    List<Agent> agentList = (List<Agent>) resultMap.get("agentList");
                                                    // 将数据存进数据库中
                                                    it = agentList.iterator();
                                                    Agent agent;
                                                    WMAgent cmAgent;
                                                    List<WMAgent> workerList = new ArrayList<>();
                                                    while (it.hasNext()) {
                                                        agent = it.next();
                                                        cmAgent = WMAgent.createCMAgent(agent);
                                                        cmAgent.setHttpAdd(SysConfig.curAppSite.getSiteAddress());
                                                        cmAgent.setHostId(SysConfig.curAppSite.getAppSiteId());
                                                        cmAgent.setOwnerAgentId(SysConfig.curAgentId);
                                                        cmAgent.setFriend(false);
                                                        workerList.add(cmAgent);
                                                    }
                                                    // An empty list skips the save, which leaves this
                                                    // owner with no worker rows after the delete above.
                                                    // The same rule applies to each list below.
                                                    if (workerList.size() > 0) {
                                                        ContactManager.saveWorkerList(workerList);
                                                    }

                                                    List<AgentGroup> groupList = (List<AgentGroup>) resultMap
                                                            .get("groupList");
                                                    List<MAgentGroup> workerGroupList = new ArrayList<>();
                                                    // 将数据存进数据库中
                                                    for (AgentGroup agentGroup : groupList) {
                                                        MAgentGroup magentGroup = agentGroup.createMAgentGroup();
                                                        magentGroup.setOwnerAgentId(SysConfig.curAgentId);
                                                        workerGroupList.add(magentGroup);
                                                    }
                                                    if (workerGroupList.size() > 0) {
                                                        ContactManager.saveWorkerGroupList(workerGroupList);
                                                    }

                                                    Iterator<FriendAgent> friendIt = null;
                                                    List<FriendAgent> friendAgentList = (List<FriendAgent>) resultMap
                                                            .get("friendAgentList");
                                                    FriendAgent friendAgent;
                                                    FMAgent fmAgent;
                                                    List<FMAgent> friendList = new ArrayList<>();
                                                    friendIt = friendAgentList.iterator();
                                                    // Friend rows are built field by field from
                                                    // FriendAgent. Each one is marked as a friend and
                                                    // starts with online state "0", keeping the host and
                                                    // server address of the friend's own site.
                                                    while (friendIt.hasNext()) {
                                                        friendAgent = friendIt.next();
                                                        fmAgent = new FMAgent();
                                                        fmAgent.setFriend(true);
                                                        fmAgent.setOwnerAgentId(SysConfig.curAgentId);
                                                        fmAgent.setUserName(friendAgent.getFriendUserName());
                                                        fmAgent.setOnLine("0");
                                                        fmAgent.setHostId(friendAgent.getHostId());
                                                        fmAgent.setHttpAdd(friendAgent.getServerAddress());
                                                        fmAgent.setPublishPointId(friendAgent.getPublishPointId());
                                                        fmAgent.setGroupId(friendAgent.getFriendGroupId());
                                                        fmAgent.setAgentId(friendAgent.getFriendAgentId());
                                                        fmAgent.setAgentName(friendAgent.getFriendAgentName());
                                                        fmAgent.setSignature(friendAgent.getSignature());
                                                        fmAgent.setNoteName(friendAgent.getNoteName());
                                                        fmAgent.setHeadIcon(friendAgent.getHeadIcon());
                                                        fmAgent.setHeadImg(friendAgent.getHeadImg());
                                                        fmAgent.setIsAgent(friendAgent.getIsAgent());
                                                        friendList.add(fmAgent);
                                                    }
                                                    if (friendList.size() > 0) {
                                                        ContactManager.saveFriendList(friendList);
                                                    }

                                                    List<FriendGroup> friendGroupList = (List<FriendGroup>) resultMap
                                                            .get("friendGroupList");
                                                    List<MFriendGroup> friendGroups = new ArrayList<>();
                                                    for (FriendGroup friendGroup : friendGroupList) {
                                                        MFriendGroup friendGroup1 = friendGroup.createMFriendGroup();
                                                        friendGroup1.setOwnerAgentId(SysConfig.curAgentId);
                                                        friendGroups.add(friendGroup1);
                                                    }
                                                    if (friendGroups.size() > 0) {
                                                        ContactManager.saveFriendGroupList(friendGroups);
                                                    }
                                                    // Only after all four lists are saved does the chain
                                                    // move on to the chat groups.
                                                    getChatGroupList();
                                                }
                                            }, new Object[]{SysConfig.curAgent.getAgentId()});
                        } else if (infoCode.equalsIgnoreCase("1")) {
                            closeTipDialog();
                            showToast("账户已过期");

                        } else if (infoCode.equalsIgnoreCase("2")) {
                            closeTipDialog();
                            showToast("账户已被禁用");

                        } else if (infoCode.equalsIgnoreCase("3")) {
                            closeTipDialog();
                            showToast("手机版体验期已过，请升级到付费版");
                        } else {
                            closeTipDialog();
                            showToast("账户信息不可用,请联系管理员");
                        }
                    }
                }, new Object[]{userName, SysConfig.version});
    }

    /**
     * Loads the current agent's chat groups from the user server. The stored rows are deleted
     * first, so a null or empty result leaves this owner with no chat groups. onLineRtmp is called
     * after the result in every case.
     */
    private void getChatGroupList() {
        JavaRemoteUtils.getUserServer()
                .callRemoteMethod("chatGroupManager", "getUserChatGroupList", new ICallRemoteJavaResponder() {
                    @Override
                    public void onStatus(Object obj) {
                        closeTipDialog();
                        showToast("获取群组信息失败，请重试");
                    }

                    @Override
                    public void onResult(Object result) {
                        List<Object> objectList = (List<Object>) result;
                        DataSupport.deleteAll(MChatGroup.class, "ownerAgentId=?", SysConfig.curAgentId);
                        if (null != objectList && objectList.size() > 0) {
                            List<MChatGroup> chatGroups = new ArrayList<>();
                            for (Object object : objectList) {
                                Map<String, Object> map = (Map<String, Object>) object;
                                MChatGroup mChatGroup = new MChatGroup();
                                mChatGroup.setChatGroupBigClass((String) map.get("chatGroupBigClass"));
                                mChatGroup.setChatGroupIcon((String) map.get("chatGroupIcon"));
                                mChatGroup.setChatGroupId((String) map.get("id"));
                                mChatGroup.setChatGroupLitleClass((String) map.get("chatGroupLitleClass"));
                                mChatGroup.setChatGroupName((String) map.get("chatGroupName"));
                                mChatGroup.setChatGroupNote((String) map.get("chatGroupNote"));
                                mChatGroup.setChatGroupNotice((String) map.get("chatGroupNotice"));
                                mChatGroup.setCreateTime((Date) map.get("createTime"));
                                mChatGroup.setCreatorId((String) map.get("creatorId"));
                                // Reads the group grade through its text as a double and then
                                // truncates it. For example, "3.0" gives 3 and "2.9" gives 2. The
                                // key must be present, because toString is called on it.
                                mChatGroup.setGroupGrade(Double.valueOf(map.get("groupGrade").toString()).intValue());
                                mChatGroup.setGroupNumber((String) map.get("groupNumber"));
                                mChatGroup.setPermissions((String) map.get("permissions"));
                                mChatGroup.setOwnerAgentId(SysConfig.curAgentId);
                                mChatGroup.setHostId((String) map.get("hostId"));
                                mChatGroup.setServerAddress((String) map.get("serverAddress"));
                                chatGroups.add(mChatGroup);
                            }

                            if (chatGroups.size() > 0) {
                                DataSupport.deleteAll(MChatGroup.class, "ownerAgentId=?", SysConfig.curAgentId);
                                ContactManager.saveChatGroupList(chatGroups);
                            }
                        }

                        onLineRtmp();
                    }
                }, new Object[]{SysConfig.curAgent.getAgentId()});
    }

    /**
     * Fetches the RTMP host for the current agent. The login finishes only when the server reports
     * success and returns a non-empty RTMP password.
     */
    private void onLineRtmp() {
        JavaRemoteUtils.getUserServer().callRemoteMethod("agentService", "onLineRtmp",
                new ICallRemoteJavaResponder() {
                    @Override
                    public void onStatus(Object obj) {
                        closeTipDialog();
                        showToast("加载信息服务失败，请重试");
                    }

                    @Override
                    public void onResult(Object result) {
                        if (result == null) {
                            SysConfig.rtmpHost = null;
                            closeTipDialog();
                            showToast("无法获取信息服务，请重试");
                            return;
                        }

                        Map<String, Object> resultMap = (Map<String, Object>) result;
                        // "success" is read through its text, so a Boolean true and the string
                        // "true" both count as success. Any other text counts as failure.
                        boolean success = Boolean.parseBoolean(resultMap.get("success").toString());
                        if (success) {
                            RtmpHost rtmpHost = (RtmpHost) resultMap.get("rtmpHost");
                            // A successful response with an empty or missing RTMP password still
                            // stops the login and shows the server's own message.
                            // SysConfig.rtmpHost is left unchanged in that case.
                            if (rtmpHost.getRtmpPassword() == null || rtmpHost.getRtmpPassword().equalsIgnoreCase("")) {
                                closeTipDialog();
                                showToast((String) resultMap.get("msg"));
                            } else {
                                // Stores the host for this owner, clears the timeout flag and
                                // saves the configuration before leaving the screen. The saved
                                // state can then be used by onStart's early exit.
                                SysConfig.rtmpHost = rtmpHost.getMRtmpHost();
                                SysConfig.rtmpHost.setOwnerAgentId(SysConfig.curAgentId);
                                SysConfig.isAgentTimeOut = false;
                                SysConfig.saveConfig(getApplicationContext());
                                config();
                            }
                        } else {
                            SysConfig.rtmpHost = null;
                            closeTipDialog();
                            showToast("错误提示："
                                    + (String) resultMap.get("msg"));
                        }
                    }
                }, new Object[]{SysConfig.curAgent.getAgentId()});
    }

    @Override
    protected void onStart() {
        super.onStart();
        // When keekConnect is set and the agent, site, RTMP host and pid are all already known,
        // the whole login chain is skipped and MainActivity opens at once.
        if (SysConfig.keekConnect) {
            if (SysConfig.curAgent != null && SysConfig.curAppSite != null && SysConfig.rtmpHost != null
                    && SysConfig.pId != null) {
                config();
            }
        }

    }

    /**
     * Posts the move to MainActivity to the UI thread, because it is reached from a remote
     * callback as well as from onStart. CLEAR_TOP together with finish means the login screen does
     * not stay behind MainActivity.
     */
    private void config() {
        LoginActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // 启动mainActivity

                Intent mainIntent = new Intent(LoginActivity.this, MainActivity.class);
                mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(mainIntent);
                closeTipDialog();
                finish();
                overridePendingTransition(R.anim.slide_in_from_right,
                        R.anim.slide_out_to_left);
            }
        });
    }
}
