/*
 * Runs the registration screen: the register button is enabled only while the agreement box is
 * ticked, and each tick also opens the privacy page. On a tap, onClick checks that the main server
 * address is known, then checks email, password and confirmation locally, then calls
 * mobileUserRegist remotely with the email and password. The remote responder only posts a Message
 * to mHandler, which runs on the main looper and turns the reply's errorInfo into a toast, or on
 * success swaps the form for the go-to-login panel. SysConfig.mainServerAddress is shared state:
 * the hostInfo.xml handler writes it, and onClick reads it before registering.
 */
package com.mobile.pro.prokf.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.mobile.pro.prokf.R;
import com.mobile.pro.prokf.SysConfig;
import com.mobile.pro.prokf.base.BaseActivity;
import com.mobile.pro.prokf.utils.HttpUtils;
import com.mobile.pro.prokf.utils.JavaRemoteUtils;
import com.mobile.pro.prokf.utils.Validator;
import com.mobile.pro.prokf.utils.XmlDoc;
import com.garrotix.rpc.ICallRemoteJavaResponder;

import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.dom4j.Element;

public class UserRegsitActivity extends BaseActivity {
    private Button btn_reg;
    private EditText email,pwd,confirepwd;
    private CheckBox checkbox;
    private String userName;
    private String pwdstr="";
    /**
     * reg_body holds the form and gologinbody the post-success panel; showSuccess shows only one
     * of the two at a time.
     */
    private View gologinbody,reg_body;
    @Override
    public void initView() {
        setContentView(R.layout.activity_user_regsit);
        btn_reg=(Button)findViewById(R.id.btn_reg);
        email=(EditText)findViewById(R.id.email);
        pwd=(EditText)findViewById(R.id.pwd);
        confirepwd=(EditText)findViewById(R.id.confirepwd);
        checkbox=(CheckBox)findViewById(R.id.checkbox);
        reg_body=findViewById(R.id.reg_body);
        gologinbody=findViewById(R.id.gologinbody);

    }

    @Override
    public void initData(Bundle bundle) {
        tv_title.setText("用户注册");
        // Starts disabled so no request can be sent before the box is ticked; gologinbody stays
        // hidden until the server reports success.
        btn_reg.setEnabled(false);
        gologinbody.setVisibility(View.GONE);
    }

    @Override
    public void initListener() {
        btn_reg.setOnClickListener(this);

        checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Unticking disables the button again, so the button state always follows the box.
                btn_reg.setEnabled(isChecked);
               // Every change to ticked opens the privacy page, including re-ticking after an
               // untick.
               if(isChecked){
                   //隐私政策  查看

                   Intent it = new Intent(UserRegsitActivity.this, WorkSheetServiceActivity.class);
                   it.putExtra("url", SysConfig.hostadd+"/rules/privacy.html");
                   it.putExtra("NO_TITLE",true);

                   startActivity(it);

               }
            }
        });

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_reg:
                KeyBoardCancle(this);
                // With no server address yet, this only starts an asynchronous fetch and asks the
                // user to retry; the registration is not queued, so the user must tap again after
                // the address arrives.
                if (SysConfig.mainServerAddress == null || SysConfig.mainServerAddress.equalsIgnoreCase("")) {
                    loadMainAppAddress();
                    showToast("未初始化完成，请稍候再试");
                    return;
                }
                userName = email.getText().toString().trim();
                pwdstr=pwd.getText().toString().trim();
                if (TextUtils.isEmpty(userName)) {
                    showToast("请输入电子邮箱");
                    return;
                }else if(!Validator.isEmail(userName)){
                    showToast("电子邮箱格式不正确");
                    return;
                }


                if (TextUtils.isEmpty(pwdstr)) {
                    showToast("请输入登录密码");
                    return;
                } else if(pwdstr.length()<8){
                    showToast("密码至少8位");
                    return;
                }else{
                    // Requires a letter first, at least one digit after that letter, and 8–16
                    // characters in total; "a1234567" passes, while "12345678a" (digit first),
                    // "abcdefgh" (no digit) and a 17-character input all fail.
                    Pattern p = Pattern.compile("^[a-zA-Z](?=.*\\d).{7,15}$");
                    java.util.regex.Matcher m = p.matcher(pwdstr);
                    if(!m.matches()){
                        showToast("密码格式不正确");
                        return;
                    }
                }

                if (TextUtils.isEmpty(confirepwd.getText().toString().trim())) {
                    showToast("请输入确认密码");
                    return;
                } else if(!pwdstr.equals(confirepwd.getText().toString().trim())) {
                    showToast("两次密码不一致");
                } else {
                    SysConfig.reset();
                    openTipDialog("正在注册...", false);
                    // The argument order is email then password; the callbacks only build
                    // Messages, so all UI work is done by mHandler.
                    JavaRemoteUtils.getMainServer().callRemoteMethod("publishPointManger", "mobileUserRegist", new ICallRemoteJavaResponder() {
                        @Override
                        public void onResult(Object data) {
                            Message msg = Message.obtain();
                            // A null result is treated as a failure and shares code 3 with
                            // onStatus errors.
                            if (data == null) {
                                msg.what = 3;
                            } else {
                                msg.what = 1;
                            }
                            msg.obj = data;
                            mHandler.sendMessage(msg);
                        }

                        @Override
                        public void onStatus(Object error) {
                            Message msg = Message.obtain();
                            msg.what = 3;
                            msg.obj = error;
                            mHandler.sendMessage(msg);
                        }
                    }, new Object[]{userName,pwdstr});
                }
                break;
            default:
                break;
        }
    }

    private void loadMainAppAddress() {
        if (SysConfig.mainServerAddress == null || SysConfig.mainServerAddress.equalsIgnoreCase("")) {
            // Each tap while the address is still empty issues a new GET for hostInfo.xml.
            HttpUtils.getClient().get(SysConfig.hostadd+"/hostInfo.xml", null, new HttpAsyncHttpResponseHandler());
        }
    }

    private class HttpAsyncHttpResponseHandler extends AsyncHttpResponseHandler {
        @Override
        public void onStart() {
            super.onStart();
        }

        @Override
        public void onFailure(int statusCode, Header[] headers,
                              byte[] bytes, Throwable throwable) {
            // On failure the address stays empty, so the next register tap starts the fetch again.
            showToast(getResources().getString(R.string.neterror));
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] response) {
            // The bytes are decoded with the platform default charset before being parsed as XML.
            String strResult = new String(response);
            XmlDoc doc = null;
            try {
                doc = new XmlDoc(strResult);
            } catch (Exception e) {
                closeTipDialog();
                showToast("网络错误，请检查您的网络");
                return;
            }
            List<Element> items = doc.getDocument().getRootElement()
                    .elements();
            // The text of the root's first child element becomes the address, and any later
            // children are ignored; this needs at least one child element.
            SysConfig.mainServerAddress = items.get(0).getTextTrim();
        }

    }

    /**
     * Bound to the main looper, so the toasts and view changes run on the UI thread whatever
     * thread the responder calls back on.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            // The dialog is closed for every message, so the per-branch closeTipDialog calls below
            // repeat this.
            closeTipDialog();
            switch (msg.what) {

                case 1: // 调用远程接口成功
                    // On success the payload must be a Map holding errorInfo; an errorInfo value
                    // not listed below shows nothing.
                    Map<String, Object> map = (Map<String, Object>) msg.obj;
                    String result = map.get("errorInfo").toString();
                    if (result.equalsIgnoreCase("validateFail")) {
                        closeTipDialog();
                        showToast("验证失败");
                    }else if (result.equalsIgnoreCase("createFail")) {
                        closeTipDialog();
                        showToast("注册失败，请重试");
                    }else if (result.equalsIgnoreCase("sameMobile")) {
                        closeTipDialog();
                        showToast("手机号已被注册，请使用其它手机号注册");
                    }else if (result.equalsIgnoreCase("emailError")) {
                        closeTipDialog();
                        showToast("电子邮箱格式错误");
                    }else if (result.equalsIgnoreCase("sameEmail")) {
                        closeTipDialog();
                        showToast("电子邮箱已被注册，请使用其它邮箱注册");
                    }else if (result.equalsIgnoreCase("recommendCodeErr")) {
                        closeTipDialog();
                        showToast("注册失败，推荐码无效");
                    }else if (result.equalsIgnoreCase("success")) {
                        showSuccess();
                    }
                    break;
                case 3: // 错误提示
                    closeTipDialog();
                    showToast("注册失败，请重试");
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public Handler getHandler() {
        // Returns null; this screen handles replies through its own mHandler field.
        return null;
    }

    private void showSuccess() {
        gologinbody.setVisibility(View.VISIBLE);
        reg_body.setVisibility(View.GONE);
    }

    /**
     * Opens the login screen and finishes this one, so Back does not return to the completed
     * registration.
     */
    public void gologin(View v){
        goActivity(LoginActivity.class);
        finish();
    }

}
