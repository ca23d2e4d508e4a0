/*
 * Lets the signed-in agent bind a new mobile number in two steps: first a verification code is
 * sent to the entered number, then that code is submitted. Both clicks go through onClick, which
 * starts remote calls. The responder callbacks of those calls post numbered messages to mHandler,
 * so all result handling and view updates run in one place. A passed code check chains into a
 * second remote call that binds the number to the agent, then stores it in SysConfig and finishes.
 * A Timer posts a tick every second to drive the countdown before sending is enabled again.
 */
package com.mobile.pro.prokf.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.mobile.pro.prokf.R;
import com.mobile.pro.prokf.SysConfig;
import com.mobile.pro.prokf.base.BaseActivity;
import com.mobile.pro.prokf.utils.JavaRemoteUtils;
import com.mobile.pro.prokf.utils.Validator;
import com.garrotix.biz.service.bean.MobileValidate;
import com.garrotix.rpc.ICallRemoteJavaResponder;

import java.util.Timer;
import java.util.TimerTask;

public class BindMobileActivity extends BaseActivity implements View.OnClickListener{

    private TextView currentmobileNumber;
    private TextInputEditText mobile;
    private TextInputEditText validateCode;
    private Button saveButton;
    private Button sendCodeButton;
    /**
     * Recreated on each send click and set to null when the countdown ends, so a later send or
     * finish can tell whether a timer is still running.
     */
    private Timer timer;
    //验证码计数，到0时停止
    private int timercount=60;
    /**
     * Number the code was requested for, set on each send click. Both the code check and the
     * binding call reuse it, so editing the field after sending does not change what gets bound.
     */
    private String sendMobile;
    private TextInputLayout validateCodelayout,mobilelayout;
    private TextView info_text;
    /**
     * Intent extra; when it equals "yes" ignoring case, a successful bind hands the new number
     * back to the caller as the "mobile" result extra.
     */
    private String returnmobile;
    /**
     * 初始化布局文件
     */
    @Override
    public void initView() {
        setContentView(R.layout.activity_bind_mobile);
        currentmobileNumber=(TextView)findViewById(R.id.currentmobileNumber);
        mobile=(TextInputEditText)findViewById(R.id.mobile);
        validateCode=(TextInputEditText)findViewById(R.id.validateCode);
        saveButton=(Button)findViewById(R.id.saveButton);
         sendCodeButton=(Button)findViewById(R.id.sendCodeButton);
         validateCodelayout=(TextInputLayout)findViewById(R.id.validateCodelayout);
         mobilelayout=(TextInputLayout)findViewById(R.id.mobilelayout);
         info_text=(TextView)findViewById(R.id.info_text);
    }

    /**
     * 初始化数据
     */
    @Override
    public void initData(Bundle savedInstanceState) {
        returnmobile=getIntent().getStringExtra("returnmobile");
       tv_title.setText(getResources().getString(R.string.me_mobile_bind));
       // Shows the number held in SysConfig.curAgent, which case 7 of mHandler updates after a
       // successful bind.
       currentmobileNumber.setText(SysConfig.curAgent.getMobileNumber());

  }



    /**
     * 初始化界面监听器
     */
    @Override
    public void initListener() {
        saveButton.setOnClickListener(this);
        sendCodeButton.setOnClickListener(this);

    }

    /**
     * 重载父类方法
     */
    @Override
    public Handler getHandler() {
        return null;
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.saveButton:
                String  validateCodes = validateCode.getText().toString().trim();
                // Only emptiness is checked here; whether the code is correct is decided by the
                // remote mobileValidate call.
                if (validateCodes.equalsIgnoreCase("")){
                    showToast(getResources().getString(R.string.me_mobile_inputvalidateCode));
                    return;
                }
                info_text.setText(getResources().getString(R.string.me_mobile_code_save));
                // Stays disabled until a reply arrives. Every failure path in mHandler (16 with
                // false, 17, 6, and 7 without success) enables it again.
                saveButton.setEnabled(false);
                // The callbacks only forward the reply to mHandler: 16 carries the result object,
                // 17 signals a status failure.
                JavaRemoteUtils.getMainServer().callRemoteMethod("mobileValidateManager", "mobileValidate", new ICallRemoteJavaResponder() {
                    @Override
                    public void onResult(Object o) {
                        Message msg= Message.obtain();
                        msg.what=16;
                        msg.obj=o;
                        mHandler.sendMessage(msg);
                    }

                    @Override
                    public void onStatus(Object o) {
                        Message msg= Message.obtain();
                        msg.what=17;
                        mHandler.sendMessage(msg);
                    }
                }, sendMobile,validateCodes);
                break;
            case R.id.sendCodeButton:
                sendMobile= mobile.getText().toString().trim();
                // Rejects the agent's current number, compared ignoring case. The null check skips
                // the comparison for an agent with no number.
                if (SysConfig.curAgent.getMobileNumber()!=null&&SysConfig.curAgent.getMobileNumber().equalsIgnoreCase(sendMobile)){
                    showToast(getResources().getString(R.string.me_mobile_inputnewmobile));
                    return;
                }
                // The format check comes after the same-number check, so entering the current
                // number shows a toast rather than a field error.
                if (!Validator.isMobile(sendMobile)){
                    mobile.setError(getResources().getString(R.string.me_mobile_inputrightmobile));
                    return;
                }
                // Clears any error left on the field by an earlier invalid entry.
                mobile.setError(null);
                info_text.setText(getResources().getString(R.string.me_mobile_codesending));
                // Replies are posted as 13, carrying a MobileValidate, or 14 for a status failure.
                JavaRemoteUtils.getMainServer().callRemoteMethod("mobileValidateManager", "createMobileBindCodeAndValidate", new ICallRemoteJavaResponder() {
                    @Override
                    public void onResult(Object o) {
                        Message msg= Message.obtain();
                        msg.what=13;
                        msg.obj=o;
                        mHandler.sendMessage(msg);
                    }

                    @Override
                    public void onStatus(Object o) {
                        Message msg= Message.obtain();
                        msg.what=14;
                        mHandler.sendMessage(msg);
                    }
                },sendMobile);
                // Disabled as soon as the request is issued, whatever its outcome; only the end of
                // the countdown enables it again.
                sendCodeButton.setEnabled(false);
                //开始计时
                if (timer!=null){
                    // Cancelling an earlier timer leaves a single tick source driving timercount.
                    timer.cancel();
                }
                timer = new Timer();
                TimerTask task = new TimerTask(){
                    public void run() {
                        Message msg= Message.obtain();
                        msg.what=15;
                        mHandler.sendMessage(msg);

                    }
                };
                // Reset before scheduling. With zero delay the first tick arrives almost at once
                // and drops the count to 59, so the 60th tick, about 59 seconds later, reaches 0.
                timercount=60;
                timer.schedule(task, 0, 1000); //立即执行，之后每1000ms执行一次
                break;
            default:
                break;

        }
    }

    /**
     * Handles every message posted by the callbacks and the timer: 13/14 send result, 15 countdown
     * tick, 16/17 code check, 7/6 bind result.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 13:
                    MobileValidate mobileValidate=(MobileValidate)msg.obj;
                    if (mobileValidate==null){
                        info_text.setText(getResources().getString(R.string.me_mobile_sendvalidateCode_err));

                    }else {
                        // A non-null MobileValidate whose validateCode is "sameMobile" means the
                        // number is already in use; any other object counts as a code sent.
                        if (mobileValidate.getValidateCode()!=null&&mobileValidate.getValidateCode().equalsIgnoreCase("sameMobile")){
                            info_text.setText("手机号已被使用，请使用其它手机号");
                        }else {
                            info_text.setText(getResources().getString(R.string.me_mobile_sendvalidateCode_success));

                        }
                    }
                    break;
                case 14:
                    info_text.setText(getResources().getString(R.string.me_mobile_sendvalidateCode_err));
                    break;
                case 15:
                    //刷新界面显示
                    timercount--;
                    // The label counts down 59, 58, and so on. At 0 it restores the original text,
                    // enables sending again and drops the timer.
                    if (timercount==0){
                        //计时结束
                        sendCodeButton.setText(getResources().getString(R.string.me_sendvalidatecode));
                        sendCodeButton.setEnabled(true);
                        timer.cancel();
                        timer=null;
                    }else {
                        sendCodeButton.setText(timercount+getResources().getString(R.string.secondestr));
                    }
                    break;

                case 16:
                    // The reply is read through its text, so it passes only when that text is
                    // "true", ignoring case.
                    boolean returnBol=Boolean.parseBoolean(msg.obj.toString());
                    if (!returnBol){
                        info_text.setText(getResources().getString(R.string.me_mobile_code_err));
                        saveButton.setEnabled(true);
                    }else {

                        // Binding goes to the user server rather than the main server used for
                        // codes, and sends the agent id together with sendMobile.
                        JavaRemoteUtils.getUserServer().callRemoteMethod("agentService", "bindMobileNumber", new ICallRemoteJavaResponder() {
                            @Override
                            public void onResult(Object o) {
                                Message msg= Message.obtain();
                                msg.what=7;
                                msg.obj=o;
                                mHandler.sendMessage(msg);
                            }

                            @Override
                            public void onStatus(Object o) {
                                Message msg= Message.obtain();
                                msg.what=6;
                                mHandler.sendMessage(msg);

                            }
                        },SysConfig.curAgent.getAgentId(),sendMobile);
                    }
                    break;
                case 17:
                    info_text.setText(getResources().getString(R.string.me_mobile_code_err));
                    saveButton.setEnabled(true);
                    break;
                case 6:
                    showToast(getResources().getString(R.string.neterror));
                    saveButton.setEnabled(true);
                    break;
                case 7:
                    String result=(String)msg.obj;
                    // Only a reply equal to "sucess" ignoring case counts as bound. "mobileSame"
                    // and every other reply, including null, keep the activity open.
                    if (result!=null&&result.equalsIgnoreCase("sucess")){
                        //保存到SysConfig
                        SysConfig.curAgent.setMobileNumber(sendMobile);
                        // Updates the shared agent first, then saves it through
                        // SysConfig.saveConfig.
                        SysConfig.saveConfig(BindMobileActivity.this);
                        showToast(getResources().getString(R.string.me_mobile_binded));
                        if (returnmobile!=null&&returnmobile.equalsIgnoreCase("yes")){
                            Intent intent=new Intent();
                            intent.putExtra("mobile",sendMobile);
                            // A result is set only when requested; otherwise finish returns the
                            // default canceled result.
                            setResult(RESULT_OK,intent);
                        }
                        finish();

                    }else if (result!=null&&result.equalsIgnoreCase("mobileSame")){
                        showToast(getResources().getString(R.string.me_mobile_binded_mobileSame));
                        info_text.setText(getResources().getString(R.string.me_mobile_binded_mobileSame));
                        saveButton.setEnabled(true);
                    }else {
                        showToast(getResources().getString(R.string.neterror));
                        info_text.setText(getResources().getString(R.string.neterror));
                        saveButton.setEnabled(true);
                    }
                    break;
            }
        }
    };
    @Override
    public void finish() {
        // Stops a countdown that is still running, so its task no longer posts ticks to mHandler
        // after the activity closes; any exception from cancel is ignored.
        if (timer!=null){
            try{
                timer.cancel();
            }
           catch (Exception e){

           }
        }
        super.finish();
    }
}
