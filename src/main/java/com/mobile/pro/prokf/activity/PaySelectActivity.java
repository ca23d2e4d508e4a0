/*
 * Shows only the top-up methods that the server enables. initView hides all four rows, initData
 * fetches a comma-separated config string through getPayConfig, and mHandler makes visible the row
 * for each token it recognises. Each row opens its own payment screen. A failed call shows a toast
 * and closes the screen, while a null config leaves every row hidden.
 */
package com.mobile.pro.prokf.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.mobile.pro.prokf.R;
import com.mobile.pro.prokf.base.BaseActivity;
import com.mobile.pro.prokf.utils.JavaRemoteUtils;
import com.garrotix.rpc.ICallRemoteJavaResponder;
import com.garrotix.rpc.JavaRemoteCallClient;

public class PaySelectActivity extends BaseActivity {
private View aliay_pay;
private View wx_pay;
private View artificial_pay;
private View crypto_pay;

    @Override
    public void initView() {
        setContentView(R.layout.activity_pay_select);
        aliay_pay=findViewById(R.id.aliay_pay);
        wx_pay=findViewById(R.id.wx_pay);
        artificial_pay=findViewById(R.id.artificial_pay);
        crypto_pay=findViewById(R.id.crypto_pay);
        // All rows start hidden so that only methods named in the server config can be shown.
        aliay_pay.setVisibility(View.GONE);
        wx_pay.setVisibility(View.GONE);
        artificial_pay.setVisibility(View.GONE);
        crypto_pay.setVisibility(View.GONE);

    }

    @Override
    public void initData(Bundle savedInstanceState) {
       tv_title.setText("充值方式");
        getPayConfig();
    }



    @Override
    public void initListener() {
        aliay_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goActivity(PayActivity.class);

            }
        });
        wx_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goActivity(PayWxActivity.class);

            }
        });
        artificial_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goActivity(ArtificialPayActivity.class);

            }
        });
        crypto_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goActivity(CryptoPayActivity.class);

            }
        });
    }

    @Override
    public Handler getHandler() {
        return null;
    }

    private void getPayConfig(){
        JavaRemoteCallClient clientProxy = JavaRemoteUtils.getMainServer();
        // The dialog is closed by the first line of mHandler, which runs for messages 0, 6 and 7
        // alike.
        openTipDialog(getResources().getString(R.string.loading), true);
        clientProxy.callRemoteMethod("publishPointManger","getPayConfig", new ICallRemoteJavaResponder() {
                    @Override
                    public void onResult(Object result) {
                        Object obj = result;
                        // A null config only closes the loading dialog, so no method is shown.
                        if (obj == null) {
                            mHandler.sendEmptyMessage(0);
                            return;
                        }
                        Message msg = Message.obtain();
                        msg.what = 7;
                        msg.obj = result;
                        mHandler.sendMessage(msg);
                    }

                    @Override
                    public void onStatus(Object status) {
                        // A status callback posts what 6, which shows a toast and closes the
                        // screen.
                        Message msg = Message.obtain();
                        msg.what = 6;
                        msg.obj = status;
                        mHandler.sendMessage(msg);
                    }
                  }
        );

    }
    private Handler mHandler=new Handler() {
        public void handleMessage(android.os.Message msg) {
            closeTipDialog();
            switch (msg.what) {
                case 7:
                    // Tokens are compared without trimming, so "0,2" shows the first two rows but
                    // "0, 2" shows only the first; unknown tokens are skipped and repeated ones do
                    // no harm.
                    String payConfig = (String)msg.obj;
                    String[] arr=payConfig.split(",");
                    for(String pay:arr) {
                        // Each token matches at most one row, so continue moves straight on to the
                        // next token.
                        if(pay.equalsIgnoreCase("0")) { //支付宝
                           aliay_pay.setVisibility(View.VISIBLE);
                           continue;
                        }
                        if(pay.equalsIgnoreCase("2")) { //微信
                            wx_pay.setVisibility(View.VISIBLE);
                            continue;
                        }
                        if(pay.equalsIgnoreCase("4")) { //人工
                            artificial_pay.setVisibility(View.VISIBLE);
                            continue;
                        }
                        if(pay.equalsIgnoreCase("1")) { //虚拟币
                            crypto_pay.setVisibility(View.VISIBLE);
                            continue;
                        }
                    }
                    break;
                case 6:
                    showToast("加载数据失败");
                    // Closing on failure returns the user to the screen that opened this chooser,
                    // with no row to pick.
                    finish();
                    break;

            }
        }
    };
}
