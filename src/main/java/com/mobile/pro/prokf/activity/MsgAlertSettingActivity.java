/*
 * Edits the message alert options. initData copies the values held in SysConfig into the toggles
 * and text fields, and the title bar's right button saves them. Saving checks that both number
 * fields are non-empty, then sends only the online-visit alert flag to the user server. Only when
 * that call succeeds does mHandler copy every control back into SysConfig, persist it, push the
 * same options to ServiceClient and close the screen. The show-visitor toggle gates the
 * online-alert toggle both when loading and when it changes.
 */
package com.mobile.pro.prokf.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ToggleButton;

import com.mobile.pro.prokf.R;
import com.mobile.pro.prokf.SysConfig;
import com.mobile.pro.prokf.base.BaseActivity;
import com.mobile.pro.prokf.imClient.ServiceClient;
import com.mobile.pro.prokf.utils.JavaRemoteUtils;
import com.garrotix.rpc.ICallRemoteJavaResponder;

/**
 * 消息提醒设置
 */
public class MsgAlertSettingActivity extends BaseActivity {

    /**
     * The toggles map in order to SysConfig.msgSound, siteVisitOnlineAlert, vibration and
     * showSiteVisitor.
     */
    private ToggleButton me_msgalert_newmsg_sound,me_msgalert_visit_online_alert,me_msgalert_newmsg_vibrate,me_msgalert_visit_online_show;
    /**
     * Inputs for sitiVisitTimeOutAlert and sitiVisitCountOutAlert, parsed as integers only when
     * the save succeeds.
     */
    private EditText me_msgalert_visit_online_timealert,me_msgalert_visit_online_visitcountalert;

    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Closes the saving dialog for both outcomes before looking at the result.
            closeTipDialog();

            switch (msg.what) {
                // On success the server result is not read; local settings are taken from the
                // controls' current state.
                case 8:
                    SysConfig.msgSound = me_msgalert_newmsg_sound.isChecked();
                    SysConfig.vibration = me_msgalert_newmsg_vibrate.isChecked();
                    SysConfig.showSiteVisitor = me_msgalert_visit_online_show.isChecked();
                    SysConfig.siteVisitOnlineAlert = me_msgalert_visit_online_alert.isChecked();
                    try {
                        // If the text is not a valid integer, the exception is swallowed and the
                        // old SysConfig value is kept.
                        SysConfig.sitiVisitTimeOutAlert = Integer.valueOf(me_msgalert_visit_online_timealert.getText().toString());
                    } catch (NumberFormatException e) {
                    }
                    try {
                        SysConfig.sitiVisitCountOutAlert = Integer.valueOf(me_msgalert_visit_online_visitcountalert.getText().toString());
                    } catch (NumberFormatException e) {
                    }

                    // Persists before notifying ServiceClient, so a RemoteException there still
                    // leaves the config saved.
                    SysConfig.saveConfig(MsgAlertSettingActivity.this);
                    try {
                        ServiceClient.serviceClient.saveMsgAlertOption(SysConfig.msgSound, SysConfig.vibration, SysConfig.showSiteVisitor
                                , SysConfig.siteVisitOnlineAlert, SysConfig.sitiVisitTimeOutAlert, SysConfig.sitiVisitCountOutAlert);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }

                    try {
                        showToast("保存完成");
                    } catch (Exception e) {
                    }

                    // The screen closes only on success; on failure (case 9) it stays open with
                    // the edits intact.
                    finish();
                    break;
                case 9:
                    try {
                        showToast(getResources().getString(R.string.neterror));
                    } catch (Exception e) {

                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void initView() {
        setContentView(R.layout.activity_msg_alert_setting);
        me_msgalert_newmsg_sound = (ToggleButton) findViewById(R.id.me_msgalert_newmsg_sound);
        me_msgalert_visit_online_alert = (ToggleButton) findViewById(R.id.me_msgalert_visit_online_alert);
        me_msgalert_newmsg_vibrate = (ToggleButton) findViewById(R.id.me_msgalert_newmsg_vibrate);
        me_msgalert_visit_online_show = (ToggleButton) findViewById(R.id.me_msgalert_visit_online_show);
        me_msgalert_visit_online_timealert = (EditText) findViewById(R.id.me_msgalert_visit_online_timealert);
        me_msgalert_visit_online_visitcountalert = (EditText) findViewById(R.id.me_msgalert_visit_online_visitcountalert);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        tv_title.setText(getResources().getString(R.string.me2));
        tv_right.setText(getResources().getString(R.string.save));
        if (SysConfig.msgSound) {
            me_msgalert_newmsg_sound.setChecked(true);
        } else {
            me_msgalert_newmsg_sound.setChecked(false);
        }

        if (SysConfig.vibration) {
            me_msgalert_newmsg_vibrate.setChecked(true);
        } else {
            me_msgalert_newmsg_vibrate.setChecked(false);
        }

        if (SysConfig.siteVisitOnlineAlert) {
            me_msgalert_visit_online_alert.setChecked(true);
        } else {
            me_msgalert_visit_online_alert.setChecked(false);
        }

        // When visitors are hidden, the online alert is forced off and disabled, matching the
        // change listener below.
        if (SysConfig.showSiteVisitor) {
            me_msgalert_visit_online_show.setChecked(true);
            me_msgalert_visit_online_alert.setEnabled(true);
        } else {
            me_msgalert_visit_online_show.setChecked(false);
            me_msgalert_visit_online_alert.setEnabled(false);
            me_msgalert_visit_online_alert.setChecked(false);
        }

        // Shows the stored numbers as text so they can be edited and parsed back on save.
        me_msgalert_visit_online_timealert.setText(String.valueOf(SysConfig.sitiVisitTimeOutAlert));
        me_msgalert_visit_online_visitcountalert.setText(String.valueOf(SysConfig.sitiVisitCountOutAlert));

    }

    @Override
    public void initListener() {
        me_msgalert_visit_online_show.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Unchecking show also clears the alert toggle, so a save afterwards sends 0 for
                // the alert flag.
                if (isChecked) {
                    me_msgalert_visit_online_alert.setEnabled(true);
                } else {
                    me_msgalert_visit_online_alert.setChecked(false);
                    me_msgalert_visit_online_alert.setEnabled(false);
                }
            }
        });

        tv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String timeAlert = me_msgalert_visit_online_timealert.getText().toString();
                String visitCountAlert = me_msgalert_visit_online_visitcountalert.getText().toString();

                // Only empty text is rejected here; non-numeric text is handled when the handler
                // parses it.
                if(timeAlert.equalsIgnoreCase("")){
                    showToast(getResources().getString(R.string.me_msgalert_online_timeinput));
                    return;
                }
                if(visitCountAlert.equalsIgnoreCase("")){
                    showToast(getResources().getString(R.string.me_msgalert_online_visitcountinput));
                    return;
                }

                openTipDialog("正在保存");
                // Sends the agent id and the alert flag as 1 or 0; the other options are saved
                // only locally and through ServiceClient.
                JavaRemoteUtils.getUserServer().callRemoteMethod("agentService", "updateSiteVisitOnlineAlert", new ICallRemoteJavaResponder() {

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
                }, new Object[]{SysConfig.curAgentId , me_msgalert_visit_online_alert.isChecked()? 1 : 0});
            }
        });

    }

    @Override
    public Handler getHandler() {
        return null;
    }
}
