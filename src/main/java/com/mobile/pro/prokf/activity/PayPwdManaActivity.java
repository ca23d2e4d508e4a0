/*
 * Lets the agent set a six-digit payment password, confirmed by an SMS code sent to the bound
 * mobile number. onResume reads SysConfig.curAgent to show either the bound number or a bind
 * prompt, and onClick validates the input before starting remote calls. The remote callbacks and
 * the countdown timer never touch views directly: each posts a Message to mHandler, whose what
 * code chooses the update (13/14 for the SMS request, 8/9 for saving, 15 for a countdown tick).
 * The timer field is shared by the send button, the handler's countdown and onDestroy.
 */
package com.mobile.pro.prokf.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.mobile.pro.prokf.R;
import com.mobile.pro.prokf.SysConfig;
import com.mobile.pro.prokf.base.BaseActivity;
import com.mobile.pro.prokf.utils.JavaRemoteUtils;
import com.garrotix.biz.service.bean.MobileValidate;
import com.garrotix.rpc.ICallRemoteJavaResponder;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class PayPwdManaActivity extends BaseActivity {
    private Button payMoneyButton;
    private EditText tv_paypwd;
    private EditText tv_comfirmpwd;
    private EditText validateCode;
    private Button sendCodeButton;
    /**
     * Null while no countdown runs; a new Timer is created on each send and is cancelled and
     * nulled either when the count reaches zero or in onDestroy.
     */
    private Timer timer;
    /**
     * Seconds left before the send button is enabled again; reset to 60 on each send and lowered
     * by one on each what-15 tick.
     */
    private int timercount=60;
    private TextView tv_info;
    private TextView tv_mobile;
    private Button bindbutton;
    @Override
    public void initView() {
        setContentView(R.layout.activity_pay_pwd_mana);
        payMoneyButton = findViewById(R.id.payMoneyButton);
        tv_paypwd = findViewById(R.id.tv_paypwd);
        tv_comfirmpwd = findViewById(R.id.tv_comfirmpwd);
        tv_info = findViewById(R.id.tv_info);
        sendCodeButton = findViewById(R.id.sendCodeButton);
        tv_mobile = findViewById(R.id.tv_mobile);
        bindbutton = findViewById(R.id.bindbutton);
        validateCode = findViewById(R.id.validateCode);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        tv_title.setText("资金管理密码设置");
    }


    @Override
    protected void onResume() {
        super.onResume();
        // This check runs on every resume, not only at creation, so the bound or unbound state is
        // read again from SysConfig.curAgent each time the screen returns, for example after the
        // bind screen opened from bindbutton.
        if(TextUtils.isEmpty(SysConfig.curAgent.getMobileNumber())){
            tv_mobile.setText("未绑定");
            tv_info.setText("绑定手机号才能设置资金管理密码");
            tv_info.setVisibility(View.VISIBLE);
            bindbutton.setVisibility(View.VISIBLE);
        }else{
            tv_mobile.setText(SysConfig.curAgent.getMobileNumber());
            bindbutton.setVisibility(View.GONE);
            tv_info.setVisibility(View.GONE);
        }

    }

    @Override
    public void initListener() {
        payMoneyButton.setOnClickListener(this);
        sendCodeButton.setOnClickListener(this);
        bindbutton.setOnClickListener(this);
    }

    @Override
    public Handler getHandler() {
        // Returns null; the callbacks in this class post to the private mHandler instead.
        return null;
    }

    @Override
    protected void onDestroy() {
        // Stopping the timer ends the what-15 ticks, and clearing mHandler's queue drops posted
        // messages so none reach the views of a destroyed activity.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
           case R.id.bindbutton:
                goActivity(BindMobileActivity.class);
                break;
            case R.id.payMoneyButton:
                // Inputs are trimmed before checking, so " 123456 " is treated as "123456".
                String payPwd=tv_paypwd.getText().toString().trim();
                String confirmPwd=tv_comfirmpwd.getText().toString().trim();
                String code=validateCode.getText().toString().trim();
                // Checks run in order, and the first failure shows one toast and returns, so at
                // most one message appears per click.
                if(TextUtils.isEmpty(SysConfig.curAgent.getMobileNumber())){
                    showToast("绑定手机号才能设置资金管理密码");
                    return;
                }
                if(payPwd.equalsIgnoreCase("")){
                    showToast("请输入资金管理密码");
                    return;
                }
                // Length is checked before digits, so "12345a" passes this check and is then
                // rejected by isDigitsOnly with the same message.
                if(payPwd.length()!=6){
                    showToast("资金管理密码是6位数字");
                    return;
                }
                if(!TextUtils.isDigitsOnly(payPwd)){
                    showToast("资金管理密码是6位数字");
                    return;
                }
                if(confirmPwd.equalsIgnoreCase("")){
                    showToast("请输入确认密码");
                    return;
                }
                // Because payPwd is digits only by this point, ignoring case makes no difference,
                // and this is an exact match test.
                if(!payPwd.equalsIgnoreCase(confirmPwd)){
                    showToast("两次输入的密码不一致");
                    return;
                }
                if (TextUtils.isEmpty(code)) {
                    showToast("请输入短信验证码");
                    return;
                }

                // The dialog stays open until mHandler receives what 8 or 9 from savePwd.
                openTipDialog("正在设置资金管理密码");
                savePwd(payPwd,code);
                break;
            case R.id.sendCodeButton:
                //发送验证码
                if(TextUtils.isEmpty(SysConfig.curAgent.getMobileNumber())){
                    showToast("绑定手机号才能设置发送验证码");
                    return;
                }
                openTipDialog("正在发送验证码");
               // The SMS code is requested for the bound mobile number; a result posts what 13 and
               // a status callback posts what 14.
               JavaRemoteUtils.getMainServer().callRemoteMethod("mobileValidateManager", "createMobileBindCode", new ICallRemoteJavaResponder() {
                    @Override
                    public void onResult(Object result) {
                        Message msg = Message.obtain();
                        msg.what = 13;
                        msg.obj = result;
                        mHandler.sendMessage(msg);
                    }

                    @Override
                    public void onStatus(Object status) {
                        Message msg = Message.obtain();
                        msg.what = 14;
                        mHandler.sendMessage(msg);
                    }
                }, SysConfig.curAgent.getMobileNumber());
                // The button is disabled and the countdown starts as soon as the request is
                // issued, whatever its outcome.
                sendCodeButton.setEnabled(false);
                timer = new Timer();
                TimerTask timerTask = new TimerTask() {
                    public void run() {
                        Message msg = Message.obtain();
                        msg.what = 15;
                        mHandler.sendMessage(msg);
                    }
                };
                timercount=60;
                // A zero delay makes the first tick fire at once, so the label shows 59 right
                // away, and after 60 ticks at 1000 ms the count reaches 0 and the button comes
                // back.
                timer.schedule(timerTask, 0, 1000);
                break;
        }
    }

    /**
     * Sends the agent's user name, the new password and the SMS code, in that order; the result
     * map goes to what 8 and the status object to what 9.
     */
    private void savePwd(String payPwd,String code) {
       JavaRemoteUtils.getMainServer().callRemoteMethod("publishPointManger", "setPayPwd", new ICallRemoteJavaResponder() {
            @Override
            public void onResult(Object result) {
                Message msg = Message.obtain();
                msg.what = 8;
                msg.obj=result;
                mHandler.sendMessage(msg);
            }

            @Override
            public void onStatus(Object status) {
                Message msg = Message.obtain();
                msg.what = 9;
                msg.obj = status;
                mHandler.sendMessage(msg);
            }
        }, SysConfig.curAgent.getUserName(),payPwd,code);
    }
    /**
     * Created with the no-argument Handler constructor during activity construction, so messages
     * are handled on the main thread where the views can be changed.
     */
    private Handler mHandler=new Handler() {
        public void handleMessage(android.os.Message msg) {
            // This runs for every message except the countdown ticks.
            if (msg.what != 15) {
                closeTipDialog();
            }
            switch (msg.what) {
                //验证码
                case 14:
                    closeTipDialog();
                    showToast(getResources().getString(R.string.me_mobile_sendvalidateCode_err));
                    break;
                case 13:
                    // The result is cast to MobileValidate and only checked for null; null counts
                    // as a failed send.
                    MobileValidate obj = (MobileValidate) msg.obj;
                    closeTipDialog();
                    if (null == obj) {
                        showToast(getResources().getString(R.string.me_mobile_sendvalidateCode_err)
                        );
                        return;
                    }
                    showToast(getResources().getString(R.string.me_mobile_sendvalidateCode_success));
                    break;
                case 15:
                    // Example: starting at 60, the first tick leaves 59 and shows 59 followed by
                    // the secondestr text; the tick that brings it to 0 restores the label
                    // instead.
                    timercount--;
                    if(timercount==0){
                        sendCodeButton.setText(getResources().getString(R.string.me_sendvalidatecode));
                        sendCodeButton.setEnabled(true);
                        // A cancelled java.util.Timer cannot be scheduled again, so the field is
                        // cleared and the next send creates a fresh one.
                        timer.cancel();
                        timer=null;
                    }else{
                        sendCodeButton.setText(timercount+getResources().getString(R.string.secondestr));
                    }
                    break;
                case 8:
                    // The reply map carries "code" and "msg"; on success the server message is
                    // shown and the screen closes, otherwise it stays open with the server message
                    // so the user can retry.
                    Map map=(Map)msg.obj;
                    String  code=(String)map.get("code"); //1 成功
                    if(code.toString().equalsIgnoreCase("1")) {
                        try {
                            showToast((String) map.get("msg"));
                        } catch (Exception ex) {
                        }
                        finish();
                    }
                    else {
                        try {
                            showToast((String) map.get("msg"));
                        } catch (Exception ex) {
                        }
                    }
                    break;
                case 9:
                    try {
                        showToast("设置密码失败,请重试");
                    } catch (Exception ex) {
                    }
                    // Besides the toast, tv_info keeps the failure text visible on screen.
                    tv_info.setText("设置密码失败,请重试");
                    tv_info.setVisibility(View.VISIBLE);
                    break;
            }

        }

    };

}
