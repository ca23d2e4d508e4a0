/*
 * Lets the signed-in agent change their password. It checks the new password, its confirmation and
 * the old password locally, then calls agentService.editPwdByOldPwd remotely. The reply reaches
 * mHandler, which reads its "code" entry. On "true" it stores the MD5 of the new password in
 * SysConfig, stops the ServiceClient and saves the config, then returns a result carrying an exit
 * flag. Any other code is shown as a message, and the save button is enabled again.
 */
package com.mobile.pro.prokf.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputEditText;
import com.mobile.pro.prokf.R;
import com.mobile.pro.prokf.SysConfig;
import com.mobile.pro.prokf.base.BaseActivity;
import com.mobile.pro.prokf.imClient.ServiceClient;
import com.mobile.pro.prokf.utils.JavaRemoteUtils;
import com.mobile.pro.prokf.utils.MD5;
import com.garrotix.rpc.ICallRemoteJavaResponder;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PwdEditActivity extends BaseActivity {
    private TextInputEditText oldpwd;
    private TextInputEditText newpwd;
    private TextInputEditText comfimnewpwd;
    /**
     * Kept as a field because the handler hashes it after the server replies.
     */
    private String newpwdstr;
    private String comfimnewpwdstr;
    private Button saveButton;
    private TextView info_text;
    @Override
    public void initView() {
        setContentView(R.layout.activity_pwd_edit);
        newpwd=(TextInputEditText) findViewById(R.id.newpwd);
        comfimnewpwd=(TextInputEditText) findViewById(R.id.comfimnewpwd);
        saveButton=(Button)findViewById(R.id.saveButton);
        info_text=(TextView)findViewById(R.id.info_text);
        oldpwd=(TextInputEditText)findViewById(R.id.oldpwd);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        tv_title.setText(getResources().getString(R.string.me5));
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
    @Override
    public void initListener() {
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Inputs are trimmed and checked in order; the first failed check writes its
                // message to info_text and stops.
                newpwdstr=newpwd.getText().toString().trim();
                comfimnewpwdstr=comfimnewpwd.getText().toString().trim();
                String oldpwdstr=oldpwd.getText().toString().trim();
                if(TextUtils.isEmpty(newpwdstr)){
                    info_text.setText(getResources().getString(R.string.me_pwd_newinput_tip));
                    return;
                }
                if(newpwdstr.length()<8){
                    info_text.setText("密码至少8位");
                    return;
                }
                // The first character must be a letter, a digit must appear somewhere, and the
                // total length must be 8 to 16 (one plus 7 to 15). For example, "abc12345"
                // matches, "1abcdefg" fails because it starts with a digit, and "abcdefgh" fails
                // because it has no digit. The length check above gives its own message for inputs
                // under 8 characters.
                String fulregex="^[a-zA-Z](?=.*\\d).{7,15}$";
                Pattern p = Pattern.compile(fulregex);
                Matcher m = p.matcher(newpwdstr);
                if(m.matches()==false){
                    info_text.setText("密码格式不正确");
                    return;
                }
                if(TextUtils.isEmpty(comfimnewpwdstr)){
                    info_text.setText(getResources().getString(R.string.me_pwd_newinput_comfirm_tip));
                    return;
                }
                if(newpwdstr.equals(comfimnewpwdstr)==false){
                    info_text.setText(getResources().getString(R.string.me_pwd_newinput_comfirm_err));
                    return;
                }
                if(TextUtils.isEmpty(oldpwdstr)){
                    info_text.setText(getResources().getString(R.string.me_pwd_oldinput_tip));
                    return;
                }
                // Disabled until the reply arrives, so the request cannot be sent twice; the
                // failure paths enable it again.
                saveButton.setEnabled(false);
                info_text.setText("");
                openTipDialog(getResources().getString(R.string.saveloading), false);
                // Arguments are sent in the order agent id, new password, old password.
                JavaRemoteUtils.getUserServer().callRemoteMethod("agentService", "editPwdByOldPwd",
                        new ICallRemoteJavaResponder() {
                            @Override
                            public void onResult(Object resultData) {
                                Message msg = Message.obtain();
                                msg.what = 8;
                                msg.obj = resultData;
                                mHandler.sendMessage(msg);
                            }
                            @Override
                            public void onStatus(Object statusCode) {
                                Message msg = Message.obtain();
                                msg.what = 9;
                                mHandler.sendMessage(msg);
                            }
                        }, new Object[]{SysConfig.curAgent.getAgentId(), newpwdstr,oldpwdstr});
            }
        });
    }
    @Override
    public Handler getHandler() {
        return null;
    }
    /**
     * Every message closes the progress dialog first. Message 9 means the call failed; message 8
     * carries the server's reply map.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            closeTipDialog();
            switch (msg.what) {
                case 9:
                    // request failed
                    saveButton.setEnabled(true);
                    showToast(getResources().getString(R.string.neterror));
                    info_text.setText(getResources().getString(R.string.neterror));
                    break;
                case 8:
                    // server answered
                    Map chkcode=(Map)msg.obj;
                    // Read with toString, so the check works whether the server sends a boolean or
                    // the text "true".
                    String code=chkcode.get("code").toString();
                    if(code.equalsIgnoreCase("true")){
                        showToast(getResources().getString(R.string.me_pwd_edit_success));
                        info_text.setText(getResources().getString(R.string.me_pwd_edit_success));
                        // The local login password becomes the MD5 of the new one and is copied
                        // into curAgentPwd. After that keekConnect is cleared, the service is
                        // stopped, and only then is the config saved.
                        SysConfig.curAgent.setLoginPwd(MD5.md5(newpwdstr));
                        SysConfig.curAgentPwd=SysConfig.curAgent.getLoginPwd();
                        SysConfig.keekConnect=false;
                        ServiceClient.serviceClient.stopService();
                        SysConfig.saveConfig(PwdEditActivity.this);
                        // The caller reads "exitflag" from this RESULT_OK intent, set to
                        // BaseActivity.EXIT_APPLICATION_RESULT_CODE.
                        Intent intent = new Intent();
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("exitflag", BaseActivity.EXIT_APPLICATION_RESULT_CODE);
                        setResult(RESULT_OK,intent);
                        finish();
                    }else{
                        // Fallback text for codes not matched below. "pwdnull" gets the
                        // old-password prompt; "oldpwdnull" and "oldpwderror" get the
                        // wrong-old-password message.
                        String info="unknowed error";
                        if(code.equalsIgnoreCase("pwdnull")){
                            info=getResources().getString(R.string.me_pwd_oldinput_tip);
                        }
                        if(code.equalsIgnoreCase("oldpwdnull")||code.equalsIgnoreCase("oldpwderror")){
                            info=getResources().getString(R.string.me_pwd_oldpwd_err);
                        }
                        showToast(info);
                        info_text.setText(info);
                        saveButton.setEnabled(true);
                    }
                    break;
            }
        }
    };
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            default:
                super.onClick(view);
        }
    }
}
