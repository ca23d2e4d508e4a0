/*
 * Pays a red package from the agent's balance, guarded by a six-digit payment password. The
 * package, payee name, server address and relation title come in as intent extras. Each resume
 * reloads the balance and password state, and mHandler stores the result in mainPublishPoint and
 * mainAgent. The pay button acts only after that load has filled them; it then calls
 * saveRedPackage, and when the reply code is "1" it sends a notification for the package through
 * ServiceClient and closes. Other links open the top-up chooser or the password screen.
 */
package com.mobile.pro.prokf.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.mobile.pro.prokf.R;
import com.mobile.pro.prokf.SysConfig;
import com.mobile.pro.prokf.base.BaseActivity;
import com.mobile.pro.prokf.imClient.ServiceClient;
import com.mobile.pro.prokf.utils.JavaRemoteUtils;
import com.garrotix.biz.service.bean.MainAgent;
import com.garrotix.biz.service.bean.MainPublishPoint;
import com.garrotix.biz.service.bean.RedPackage;
import com.garrotix.rpc.ICallRemoteJavaResponder;

import java.text.NumberFormat;
import java.util.Map;

public class PayRedPackageActivity extends BaseActivity {
    private RedPackage redPackage;
    private String payName;
    /**
     * A currency NumberFormat for the default locale, used only to format the loaded balance.
     */
    private NumberFormat format = NumberFormat.getCurrencyInstance();
    private EditText tv_paypwd;
    private TextView tv_moneyCount;
    private TextView tv_editPayPwd;

    private TextView moneycountinfo;
    private Button payButton;
    private Button payMoneyButton;
    private TextView tv_payName;
    private final int payType=0;
    private MainPublishPoint mainPublishPoint;
    private MainAgent  mainAgent;
    private String serverAddress;
    private String relationTitle;
    private TextView tv_reload;

    @Override
    public void initView() {
        payName = getIntent().getStringExtra("payName");
        // initData and the pay path read redPackage without a null check, so the caller must put a
        // RedPackage in the "redPackage" extra.
        redPackage = (RedPackage) getIntent().getSerializableExtra("redPackage");
        serverAddress = getIntent().getStringExtra("serverAddress");
        relationTitle = getIntent().getStringExtra("relationTitle");
        setContentView(R.layout.activity_pay_money);
        moneycountinfo = findViewById(R.id.moneycountinfo);
        payButton = findViewById(R.id.payButton);
        payMoneyButton = findViewById(R.id.payMoneyButton);
        tv_payName = findViewById(R.id.tv_payName);
        tv_moneyCount = findViewById(R.id.tv_moneyCount);
        tv_editPayPwd = findViewById(R.id.tv_editPayPwd);
        tv_reload = findViewById(R.id.tv_reload);
        tv_paypwd = findViewById(R.id.tv_paypwd);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        tv_title.setText(payName);
        tv_payName.setText(payName);
        // The package amount is shown as the raw number, while the balance below is shown through
        // the currency formatter.
        tv_moneyCount.setText(String.valueOf(redPackage.getMoneyCount()));
    }

    @Override
    public void initListener() {
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the top-up method chooser; the balance is loaded again in onResume when
                // this screen returns.
                goActivity(PaySelectActivity.class);

            }
        });
        payMoneyButton.setOnClickListener(this);
        tv_reload.setOnClickListener(this);
        tv_editPayPwd.setOnClickListener(this);

    }

    @Override
    public Handler getHandler() {
        return null;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_reload:
                // Lets the user retry the balance load by hand after case 4 has made this link
                // visible.
                loadMainPublishPoint(); //重新加载
                break;
            case R.id.tv_editPayPwd: //修改
                goActivity(PayPwdManaActivity.class);
                break;
            case R.id.payMoneyButton:
                // mainPublishPoint and mainAgent are set together in case 5, so a non-null
                // mainPublishPoint means mainAgent is filled as well.
                if (mainPublishPoint == null) {
                    showToast("余额未加载完成，请稍候再试");
                    return;
                }
                // Example: a package of 50 against a balance of 30 stops here with the top-up
                // toast.
                if (redPackage.getMoneyCount() > mainAgent.getMoneyCount()) {
                    showToast("余额不足，请先充值");
                    return;
                }
                // Only checks that a payment password exists on the loaded agent; the typed
                // password is not compared here but sent with the request.
                if (mainAgent.getPayPwd() == null || mainAgent.getPayPwd().toString().trim().length() == 0) {
                    showToast("请先设置付款密码");
                    return;
                }
                String payPwd = tv_paypwd.getText().toString().trim();
                // Only the length is checked here, so digit-only input is not enforced on this
                // screen.
                if (payPwd.length() != 6) {
                    showToast("请输入6位数字密码");
                    return;
                }
                payRedPackage(payPwd);
                break;

        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        loadMainPublishPoint();
    }

    private void payRedPackage(String payPwd) {
        openTipDialog("正在付款，请等候",false);
        // Arguments go in the order password, package, relation title, server address; the result
        // posts what 8 and the status posts what 9.
        JavaRemoteUtils.getMainServer().callRemoteMethod("publishPointManger", "saveRedPackage", new ICallRemoteJavaResponder() {
            @Override
            public void onResult(Object result) {
                Message msg = Message.obtain();
                msg.what = 8;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }

            @Override
            public void onStatus(Object status) {
                Message msg = Message.obtain();
                msg.what = 9;
                msg.obj = status;
                mHandler.sendMessage(msg);
            }
        }, payPwd, redPackage, relationTitle, serverAddress);
    }

    /*获取余额和资金密码*/
    private void loadMainPublishPoint() {
        // Fetched by agent ID; the result map posts what 5 and a status callback posts what 4.
        JavaRemoteUtils.getMainServer().callRemoteMethod("publishPointManger", "getMainPublishPointAndMainAgent",
                new ICallRemoteJavaResponder() {
                    @Override
                    public void onResult(Object result) {
                        Message msg = Message.obtain();
                        msg.what = 5;
                        msg.obj = result;
                        mHandler.sendMessage(msg);
                    }

                    @Override
                    public void onStatus(Object status) {
                        Message msg = Message.obtain();
                        msg.what = 4;
                        msg.obj = status;
                        mHandler.sendMessage(msg);
                    }
                }, SysConfig.curAgent.getAgentId());

    }

    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            // Runs for every message, including the balance load results, which never opened a
            // dialog.
            closeTipDialog();
            switch (msg.what) {
                case 8:
                    Map map = (Map) msg.obj;
                    String code = (String) map.get("code"); //1 成功
                    if (code.toString().equalsIgnoreCase("1")) {
                        showToast((String) map.get("msg"));
                        // The notification is sent only after a "1" code, and uses the same
                        // redPackage object that was paid.
                        ServiceClient.serviceClient.sendRedPackageNotifyMsg(redPackage); //发信息通知
                        finish();
                    } else {
                        showToast((String) map.get("msg"));
                    }
                    break;
                case 9:
                    try {
                        showToast("付款失败，请重试");
                    } catch (Exception ex) {
                    }
                    break;
                case 5:
                    // A null result leaves both fields null, so the pay button keeps showing the
                    // "not loaded" toast.
                    if (msg.obj == null)
                        return;
                    Map resultMap = (Map) msg.obj;
                    mainPublishPoint = (MainPublishPoint) resultMap.get("mainPublishPoint");
                    mainAgent = (MainAgent) resultMap.get("mainAgent");
                    moneycountinfo.setText(format.format(mainAgent.getMoneyCount()) + "元");
                    // The label is chosen by whether the loaded pay password is blank after
                    // trimming, offering to set a password or to change it.
                    if (mainAgent.getPayPwd() == null || mainAgent.getPayPwd().trim().length() == 0)
                        tv_editPayPwd.setText("设置管理密码" + "\ue621");
                    else
                        tv_editPayPwd.setText("修改管理密码" + "\ue621");
                    break;
                case 4:
                    try {
                        showToast("加载余额失败");
                    } catch (Exception ex) {
                    }
                    tv_reload.setVisibility(View.VISIBLE);
                    break;
            }
        }
    };

}
