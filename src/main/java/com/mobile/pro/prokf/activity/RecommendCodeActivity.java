/*
 * Fetches the current user's recommend code from the remote server and lets the user share it.
 * initData calls loaddata. The responder forwards a result as message 7 and a status as message 6
 * to mHandler, which updates the code text and codeloaded on the main thread. The share button
 * refuses to share until codeloaded is true.
 */
package com.mobile.pro.prokf.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.mobile.pro.prokf.R;
import com.mobile.pro.prokf.SysConfig;
import com.mobile.pro.prokf.base.BaseActivity;
import com.mobile.pro.prokf.utils.JavaRemoteUtils;
import com.mobile.pro.prokf.utils.ShareUtil;
import com.garrotix.rpc.ICallRemoteJavaResponder;
import com.garrotix.rpc.JavaRemoteCallClient;

/**
 * 分享ProKF推荐码
 */

public class RecommendCodeActivity extends BaseActivity {

    private TextView recommend_code;
    private Button sharebtn;

    @Override
    public void initView() {
        setContentView(R.layout.activity_recommend_code);

        recommend_code = (TextView) findViewById(R.id.recommend_code);

        sharebtn = (Button) findViewById(R.id.sharebtn);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        tv_title.setText("分享ProKF");
        loaddata();
    }

    /**
     * Set only after a non-null result is shown; it gates the share button.
     */
    private boolean codeloaded = false;

    private void loaddata() {
        final JavaRemoteCallClient mainserver = JavaRemoteUtils.getMainServer();

        final ICallRemoteJavaResponder responder = new ICallRemoteJavaResponder() {
            @Override
            public void onResult(Object resultData) {
                Message msg = Message.obtain();
                // Code 7 marks a result and 6 a status; handleMessage switches on these same
                // numbers.
                msg.what = 7;
                msg.obj = resultData;
                mHandler.sendMessage(msg);
            }

            @Override
            public void onStatus(Object status) {
                Message msg = Message.obtain();
                msg.what = 6;
                msg.obj = status;
                mHandler.sendMessage(msg);
            }
        };
        // The user name is the only argument.
        mainserver.callRemoteMethod("publishPointManger", "getRecommendCode", responder, new Object[]{SysConfig.curAgent.getUserName()});
    }


    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The tip dialog is closed on every message, whether it reports success or failure.
            RecommendCodeActivity.this.closeTipDialog();
            switch (msg.what) {
                case 6:
                    recommend_code.setText("加载错误");
                    break;
                case 7:

                    if (msg.obj != null) {

                        String recomendcode = (String) msg.obj;

                        recommend_code.setText(recomendcode);
                        codeloaded = true;
                    } else {
                        recommend_code.setText("加载错误");
                    }

                    break;
                default:
                    break;
            }
        }
    };


    @Override
    public void initListener() {
        sharebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!codeloaded) {
                    showToast("推荐码未加载完成，请稍候再分享");
                    return;
                }

                // The code is read back from the text view and trimmed; the body repeats the title
                // text and adds the download page URL on a new line.
                String shareTitle = "ProKF智慧社区APP，注册立收红包,推荐码:" + (recommend_code.getText().toString().trim());
                String siteUrl = SysConfig.hostadd + "/softDown/mobiledown.jsp";
                String imageUrl = SysConfig.hostadd + "/arcode.png";
                String shareText = "ProKF智慧社区APP，注册立收红包,推荐码:" + (recommend_code.getText().toString().trim()) + "\n" + SysConfig.hostadd + "/softDown/mobiledown.jsp";

                ShareUtil.showShare(RecommendCodeActivity.this.getBaseContext(), shareTitle, siteUrl, imageUrl, shareText);
            }
        });
    }

    @Override
    public Handler getHandler() {
        return null;
    }
}
