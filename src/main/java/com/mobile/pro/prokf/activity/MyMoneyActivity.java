/*
 * Shows the current user's money count and links to payment, MoneyOutActivity and the money-record
 * screens. loadMainPublishPoint calls the remote agentService with the user name. Its callbacks
 * post code 5 with the result, or code 4 on a status reply, to mHandler. mHandler stores the
 * returned publish point and agent and shows the formatted amount. The stored mainPublishPoint
 * supplies the id the three record screens need, so those entries do nothing until a load
 * succeeds. The amount is fetched in initData and again on every onResume.
 */
package com.mobile.pro.prokf.activity;

import android.content.Intent;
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
import com.garrotix.biz.service.bean.MainAgent;
import com.garrotix.biz.service.bean.MainPublishPoint;
import com.garrotix.rpc.ICallRemoteJavaResponder;

import java.text.NumberFormat;
import java.util.Map;

public class MyMoneyActivity extends BaseActivity {

    private TextView moneycountinfo;
    private Button payButton;
    private Button tixianButton;
    private View paypwdmana;
    private View userWithDrawyrecord;
    private View commoneyrecord, recommendCodemoneyrecord, outmoneyrecord;
    /**
     * Uses the currency format of the device's default locale; the handler appends 元, so the text
     * carries that locale's symbol and decimals plus the suffix.
     */
    private NumberFormat format = NumberFormat.getCurrencyInstance();
    private MainPublishPoint mainPublishPoint;
    private MainAgent mainAgent;
    /**
     * Created with the activity and so bound to the main thread's looper, which means the remote
     * results are applied on the UI thread; every message first closes the tip dialog.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            closeTipDialog();
            switch (msg.what) {
                case 4:
                    // The toast is wrapped so that any exception from showing it is swallowed.
                    try {
                        showToast("加载余额失败");
                    } catch (Exception e) {

                    }
                    break;
                case 5:
                    // A result with no payload is ignored, which leaves any earlier amount on
                    // screen.
                    if (null == msg.obj) {
                        return;
                    }
                    // The result is a map keyed mainPublishPoint and mainAgent; both replace the
                    // fields, and the shown amount comes from the agent's moneyCount.
                    Map<String, Object> tmpMap = (Map<String, Object>) msg.obj;
                    mainPublishPoint = (MainPublishPoint) tmpMap.get("mainPublishPoint");
                    mainAgent = (MainAgent) tmpMap.get("mainAgent");
                    moneycountinfo.setText(format.format(mainAgent.getMoneyCount()) + "元");
                    break;
            }
        }
    };

    @Override
    public void initView() {
        setContentView(R.layout.activity_my_money);
        moneycountinfo = (TextView) this.findViewById(R.id.moneycountinfo);
        payButton = (Button) findViewById(R.id.payButton);
        tixianButton = (Button) this.findViewById(R.id.tixianButton);
        commoneyrecord = this.findViewById(R.id.commoneyrecord);
        outmoneyrecord = this.findViewById(R.id.outmoneyrecord);
        recommendCodemoneyrecord = this.findViewById(R.id.recommendCodemoneyrecord);
        userWithDrawyrecord = this.findViewById(R.id.userWithDrawyrecord);
        paypwdmana = this.findViewById(R.id.paypwdmana);
    }

    @Override
    public void initListener() {
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goActivity(PaySelectActivity.class);
            }
        });
        tixianButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goActivity(MoneyOutActivity.class);
            }
        });
        // These five entries share the activity's onClick below, which dispatches by view id.
        commoneyrecord.setOnClickListener(this);
        outmoneyrecord.setOnClickListener(this);
        recommendCodemoneyrecord.setOnClickListener(this);
        paypwdmana.setOnClickListener(this);
        userWithDrawyrecord.setOnClickListener(this);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        tv_title.setText(getResources().getString(R.string.me9));
        // INVISIBLE keeps the button's space in the layout, while GONE removes the
        // userWithDrawyrecord row entirely.
        tixianButton.setVisibility(View.INVISIBLE);
        userWithDrawyrecord.setVisibility(View.GONE);
        loadMainPublishPoint();
    }

    @Override
    public Handler getHandler() {
        return null;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.commoneyrecord:
                // Each record screen needs the publish point's id as mainPublishPointId, so a tap
                // before the first successful load does nothing.
                if (null != mainPublishPoint) {
                    Intent intent = new Intent(MyMoneyActivity.this, InComeMoneyRecordActivity.class);
                    intent.putExtra("mainPublishPointId", mainPublishPoint.getId());
                    goActivity(intent);
                }
                break;
            case R.id.outmoneyrecord:
                if (null != mainPublishPoint) {
                    Intent intent = new Intent(MyMoneyActivity.this, OutMoneyRecordActivity.class);
                    intent.putExtra("mainPublishPointId", mainPublishPoint.getId());
                    goActivity(intent);
                }
                break;
            case R.id.recommendCodemoneyrecord:
                if (null != mainPublishPoint) {
                    Intent intent = new Intent(MyMoneyActivity.this, RecommendCodeMoneyRecordActivity.class);
                    intent.putExtra("mainPublishPointId", mainPublishPoint.getId());
                    goActivity(intent);
                }
                break;
            case R.id.paypwdmana:
                goActivity(PayPwdManaActivity.class);
                break;
            case R.id.userWithDrawyrecord:
                goActivity(UserWithDrawActivity.class);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here refreshes the amount after returning from the pay or MoneyOutActivity
        // screens.
        loadMainPublishPoint();
    }

    private void loadMainPublishPoint() {
        String methodName = "getPublishPointAndMainByUserName";
        String serviceName = "agentService";
        // The responder does no view work itself: it forwards onResult as code 5 and onStatus as
        // code 4 to mHandler, which updates the UI.
        JavaRemoteUtils.getUserServer()
                .callRemoteMethod(serviceName, methodName, new ICallRemoteJavaResponder() {
                    @Override
                    public void onResult(Object obj) {
                        Message msg = Message.obtain();
                        msg.what = 5;
                        msg.obj = obj;
                        mHandler.sendMessage(msg);
                    }

                    @Override
                    public void onStatus(Object obj) {
                        Message msg = Message.obtain();
                        msg.what = 4;
                        msg.obj = obj;
                        mHandler.sendMessage(msg);
                    }
                }, new Object[]{SysConfig.curAgent.getUserName()});
    }
}
