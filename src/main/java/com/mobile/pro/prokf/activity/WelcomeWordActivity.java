/*
 * Lets the current agent edit the online and offline greetings plus the answer-timeout value and
 * message. initData opens a loading dialog and asks the remote agentService for the agent and its
 * extension by agent id. The reply reaches mHandler, which fills the four fields and only then
 * attaches the save action to the right-hand title text. Saving writes the edited values back into
 * the same Agent and AgentEX objects and sends both to editAgentAndEX. On a "1" reply it copies
 * the values into SysConfig, persists them and closes the screen.
 */
package com.mobile.pro.prokf.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.mobile.pro.prokf.R;
import com.mobile.pro.prokf.SysConfig;
import com.mobile.pro.prokf.base.BaseActivity;
import com.mobile.pro.prokf.utils.JavaRemoteUtils;
import com.garrotix.biz.service.bean.Agent;
import com.garrotix.biz.service.bean.AgentEX;
import com.garrotix.rpc.ICallRemoteJavaResponder;
import com.garrotix.rpc.JavaRemoteCallClient;

import java.util.Map;

public class WelcomeWordActivity extends BaseActivity {
    private EditText onLineWords,offLineWords,answerTimeOutMsg,answerTimeOut;
    /**
     * Both objects are filled in message case 1, and the save listener changes these same
     * instances before sending them back.
     */
    Agent agent = null;
    AgentEX agentEX = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_welcome_word);
        onLineWords = (EditText) findViewById(R.id.onLineWords);
        offLineWords = (EditText) findViewById(R.id.offLineWords);
        answerTimeOutMsg = (EditText) findViewById(R.id.answerTimeOutMsg);
        answerTimeOut = (EditText) findViewById(R.id.answerTimeOut);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        tv_title.setText(getResources().getString(R.string.webim_webcomeword_webcomeword));
        tv_right.setText(getResources().getString(R.string.save));
        //初始化的时候查询欢迎语
        JavaRemoteCallClient remoteCaller = JavaRemoteUtils.getUserServer();
        // mHandler closes this dialog when it handles any message.
        openTipDialog(getResources().getString(R.string.loading), true);
        remoteCaller.callRemoteMethod("agentService", "getAgentAndEx", new ICallRemoteJavaResponder() {
            @Override
            public void onResult(Object obj) {
                // A null reply posts no message.
                if (obj != null) {
                    Message msg = Message.obtain();
                    msg.what = 1;
                    msg.obj = obj;
                    getHandler().sendMessage(msg);
                }
            }

            @Override
            public void onStatus(Object obj) {
                Message message = Message.obtain();
                message.what = 3;
                message.obj = obj;
                getHandler().sendMessage(message);
            }
        }, new Object[]{SysConfig.curAgent.getAgentId()});
    }

    @Override
    public Handler getHandler() {
        return mHandler;
    }

    private Handler mHandler = new Handler() {
        @SuppressWarnings("unchecked")
        public void handleMessage(android.os.Message msg) {
            // Runs before the switch, so the loading dialog closes for every message code,
            // including unknown ones.
            closeTipDialog();
            switch (msg.what) {
                case 1:
                    // The reply is a map holding the Agent under "agent" and the AgentEX under
                    // "agentex".
                    Map<String , Object> dbFilters  = (Map<String, Object>) msg.obj;
                    agent = (Agent) dbFilters.get("agent");
                    agentEX = (AgentEX) dbFilters.get("agentex");
                    // TextUtils.isEmpty is true for null as well as "", so a missing greeting
                    // shows as an empty field.
                    onLineWords.setText(TextUtils.isEmpty(agent.getOnLineWords())?"":agent.getOnLineWords());
                    offLineWords.setText(TextUtils.isEmpty(agent.getOffLineWords())?"":agent.getOffLineWords());
                    // The timeout is a number, and String.valueOf shows it as plain digits.
                    answerTimeOut.setText(String.valueOf(agentEX.getAnswerTimeOut()));
                    answerTimeOutMsg.setText(TextUtils.isEmpty(agentEX.getAnswerTimeOutMsg())?"":agentEX.getAnswerTimeOutMsg());
                    // The save action is attached here, after the data has loaded, so the agent
                    // objects it changes are never null.
                    tv_right.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //保存当前编辑的 欢迎语
                            agent.setOnLineWords(onLineWords.getText().toString().trim());
                            agent.setOffLineWords(offLineWords.getText().toString().trim());
                            // An empty timeout field keeps the loaded value. Text that is not a
                            // plain integer makes Integer.parseInt throw NumberFormatException.
                            if(!TextUtils.isEmpty(answerTimeOut.getText().toString())){
                                agentEX.setAnswerTimeOut(Integer.parseInt(answerTimeOut.getText().toString()));
                            }
                            // A blank timeout message keeps the loaded message instead of clearing
                            // it.
                            if(!TextUtils.isEmpty(answerTimeOutMsg.getText().toString().trim())){
                                agentEX.setAnswerTimeOutMsg(answerTimeOutMsg.getText().toString().trim());
                            }
                            JavaRemoteCallClient client = JavaRemoteUtils.getUserServer();
                            openTipDialog(getResources().getString(R.string.saveloading),true);
                            ICallRemoteJavaResponder responder = new ICallRemoteJavaResponder() {
                                @Override
                                public void onResult(Object obj) {
                                    closeTipDialog();
                                    // The reply is compared as a string: "1" saves locally and
                                    // closes, "nameerr" reports illegal characters, and anything
                                    // else reports a failed save.
                                    String result = (String) obj;
                                    if (result.equalsIgnoreCase("1")) {
                                        //修改本地存储
                                        SysConfig.curAgent.setOffLineWords(agent.getOffLineWords());
                                        SysConfig.curAgent.setOnLineWords(agent.getOnLineWords());
                                        SysConfig.agentex.setAnswerTimeOutMsg(agentEX.getAnswerTimeOutMsg());
                                        SysConfig.agentex.setAnswerTimeOut(agentEX.getAnswerTimeOut());
                                        SysConfig.saveConfig(getApplicationContext());
                                        finish();
                                    } else if (result.equalsIgnoreCase("nameerr")){
                                        showToast("内容包含不合法字符");
                                    } else {
                                        showToast("保存失败");
                                    }
                                }

                                @Override
                                public void onStatus(Object obj) {
                                    // A status callback during save only closes the dialog and
                                    // shows the toast. The screen stays open with the edits.
                                    closeTipDialog();
                                    showToast(getResources().getString(R.string.neterror));
                                }
                            };
                            client.callRemoteMethod("agentService", "editAgentAndEX", responder, new Object[]{agent,agentEX});
                        }
                    });
                    break;
                case 3:
                    closeTipDialog();
                    showToast(getResources().getString(R.string.neterror));
                    // Without the loaded agent data nothing can be edited, so a status callback
                    // during load ends the screen.
                    finish();
                    break;
                default:
                    break;
            }
        };
    };

    @Override
    public void initListener() {

    }
}
