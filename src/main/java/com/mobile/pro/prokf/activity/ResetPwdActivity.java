/*
 * Lets a user request a password-reset email. submitform checks that the address is non-empty and
 * well-formed, then opens a loading dialog and calls createResetPwd on the remote restPwdManager
 * with the address. The responder callbacks post messages to mHandler, which closes the dialog and
 * shows the outcome. On an "ok" code the submit button is hidden and the info text is shown
 * instead.
 */
package com.mobile.pro.prokf.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.blankj.utilcode.util.LogUtils;
import com.mobile.pro.prokf.R;
import com.mobile.pro.prokf.base.BaseActivity;
import com.mobile.pro.prokf.utils.JavaRemoteUtils;
import com.mobile.pro.prokf.utils.Validator;
import com.garrotix.rpc.ICallRemoteJavaResponder;
import com.garrotix.rpc.JavaRemoteCallClient;

import java.util.Map;

public class ResetPwdActivity extends BaseActivity {

    private EditText email;
    private Button payButton;
    private View info_text;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_reset_pwd);
        email = (EditText) findViewById(R.id.email);
        payButton = (Button) findViewById(R.id.payButton);
        info_text = findViewById(R.id.info_text);

    }

    @Override
    public void initData(Bundle savedInstanceState) {
        tv_title.setText("找回登录密码");

    }

    @Override
    public void initListener() {

    }

    @Override
    public Handler getHandler() {
        return mHandler;
    }

    /**
     * Bound to the main looper, so messages from the remote callbacks are handled on the UI
     * thread, whichever thread the callbacks run on.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {


            // The dialog is closed before the switch, so every message, whether success or error,
            // ends the loading state.
            closeTipDialog();
            switch (msg.what) {
                case 3:
                    showToast(getResources().getString(R.string.neterror));
                    break;
                case 8:
                    Map result = (Map) msg.obj;
                    // The result must be a Map with a "code" entry; a missing entry would throw at
                    // toString. Any code other than "ok" is reported as an invalid address.
                    String code = result.get("code").toString();
                    if (code.equals("ok")) {
                        showToast("邮件已发送，请收取邮件进行密码重置");
                        info_text.setVisibility(View.VISIBLE);
                        payButton.setVisibility(View.GONE);
                    } else {
                        showToast("此邮箱无效");
                    }

                    break;
            }
        }

    };

    public void submitform(View v){
        String emailAddress = email.getText().toString();
        // Checks run in order, empty first and then format. Each failure shows a toast and returns
        // before the dialog opens, so no remote call is made.
        if(TextUtils.isEmpty(emailAddress)){
            showToast("请输入电子邮箱");
            return ;
        }

        if(!Validator.isEmail(emailAddress)){
            showToast("电子邮箱格式不正确");
            return;
        }

        JavaRemoteCallClient callClient = JavaRemoteUtils.getMainServer();

        openTipDialog(getResources().getString(R.string.loading), true);
        // The argument array holds only the entered address.
        callClient.callRemoteMethod("restPwdManager", "createResetPwd", new ICallRemoteJavaResponder() {
            @Override
            public void onResult(Object result) {
                // A null result is reported as a network error (what 3), which closes the dialog.
                if (result != null) {

                    LogUtils.e(result);
                    Message message = Message.obtain();
                    message.what = 8;
                    message.obj = result;
                    ResetPwdActivity.this.mHandler.sendMessage(message);

                } else {
                    ResetPwdActivity.this.mHandler.sendEmptyMessage(3);
                }
            }

            @Override
            public void onStatus(Object status) {
                // A status callback is handled as a failure: it posts what 3 with the status as
                // obj, but the handler shows only the generic network error and does not read obj.
                Message message = Message.obtain();
                message.what = 3;
                message.obj = status;
                ResetPwdActivity.this.mHandler.sendMessage(message);

            }
        }, new Object[]{emailAddress});


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
