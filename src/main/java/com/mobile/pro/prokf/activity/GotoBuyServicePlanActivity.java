/*
 * Screen that buys, renews or upgrades a service plan, depending on the "buyType" intent extra.
 * initView reads the target plan, the current plan, the publish points and the type from the
 * intent and binds the views. initData then picks the title and which one of the three action
 * buttons to show, fills in the plan details, and starts remote loads for the gift-month rules
 * and, for upgrades, for the month count. Each remote callback posts a Message with a code from 4
 * to 9 to mHandler, so results reach the UI on the main thread. A successful payment or upgrade
 * returns RESULT_OK with the updated main publish point and the plan.
 */
package com.mobile.pro.prokf.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.mobile.pro.prokf.R;
import com.mobile.pro.prokf.SysConfig;
import com.mobile.pro.prokf.base.BaseActivity;
import com.mobile.pro.prokf.dialog.CommAlertDialog;
import com.mobile.pro.prokf.dialog.DialogListener;
import com.mobile.pro.prokf.utils.JavaRemoteUtils;
import com.garrotix.biz.service.bean.MainPublishPoint;
import com.garrotix.biz.service.bean.PayResultInfo;
import com.garrotix.biz.service.bean.PublishPoint;
import com.garrotix.biz.service.bean.ServicePlan;
import com.garrotix.rpc.ICallRemoteJavaResponder;

import java.text.NumberFormat;
import java.util.Map;

public class GotoBuyServicePlanActivity extends BaseActivity {
    /**
     * Target plan. Its name, price, agent limit and web/mobile flag are shown, and its id is sent
     * with every payment or upgrade call.
     */
    private ServicePlan servicePlan;
    //当前使用的服务类型
    private ServicePlan curServicePlan;
    /**
     * Only its end time is read here, and it is sent to getDiffMonthByNow when upgrading.
     */
    private MainPublishPoint mainPublishPoint;
    private PublishPoint publishPoint;
    // 0-购买,1-为续费，2-升级
    private String buyType;


    private TextView servicePlanName;
    private TextView servicePlanPrice;
    private TextView agentMax;
    private TextView webMobileEnable;
    private TextView pricecountinfo;
    private TextView givemonthinfotext;
    private TextView givemonthLabel;
    private EditText buyCount;
    private EditText recommendCode;
    private Button buybutton;
    private Button gotobuybutton;
    private Button upgradebutton;
    private View recommendCodeLayout;
    /**
     * Gift-month rules from the server. It stays null until message 5 arrives, and
     * setGiveMonthLabel does nothing while it is null. The gift label therefore first updates on
     * the next change to buyCount after the map is loaded.
     */
    private Map<String,Object> giveMap=null;

    @Override
    public Handler getHandler() {
        // No handler is given to the base class. Remote results go straight to the private
        // mHandler below.
        return null;
    }

    @Override
    public void initView() {
        // The layout must be set before any findViewById call below, or those lookups find no
        // views.
        setContentView(R.layout.activity_goto_buy_service_plan);
        // The extra keys must match what the caller puts in. initData dereferences servicePlan and
        // buyType without null checks, so the caller has to supply both.
        this.servicePlan=(ServicePlan)this.getIntent().getSerializableExtra("servicePlan");
        this.curServicePlan=(ServicePlan)this.getIntent().getSerializableExtra("curServicePlan");
        this.mainPublishPoint=(MainPublishPoint)this.getIntent().getSerializableExtra("mainPublishPoint");
        this.publishPoint=(PublishPoint)this.getIntent().getSerializableExtra("publishPoint");
        // Must be "0", "1" or "2". Any other value skips every branch in initData and leaves the
        // button visibility as the layout defines it.
        this.buyType=this.getIntent().getStringExtra("buyType");

        servicePlanName = (TextView) findViewById(R.id.servicePlanName);
        servicePlanPrice = (TextView) findViewById(R.id.servicePlanPrice);
        agentMax = (TextView) findViewById(R.id.agentMax);
        webMobileEnable = (TextView) findViewById(R.id.webMobileEnable);
        pricecountinfo = (TextView) findViewById(R.id.pricecountinfo);
        givemonthinfotext = (TextView) findViewById(R.id.givemonthinfotext);
        givemonthLabel = (TextView) findViewById(R.id.givemonthLabel);

        buyCount = (EditText) findViewById(R.id.buyCount);
        recommendCode = (EditText) findViewById(R.id.recommendCode);
        buybutton = (Button) findViewById(R.id.buybutton);
        gotobuybutton = (Button) findViewById(R.id.gotobuybutton);
        upgradebutton = (Button) findViewById(R.id.upgradebutton);
        recommendCodeLayout=(View)findViewById(R.id.recommendCodeLayout);



    }



    @Override
    public void initData(Bundle savedInstanceState) {

        // Each branch shows exactly one of the three action buttons, so only the matching click
        // handler can be reached.
        if (this.buyType.equalsIgnoreCase("0")) {
            this.tv_title.setText("购买客服套餐");
            buybutton.setVisibility(View.VISIBLE);
            gotobuybutton.setVisibility(View.GONE);
            upgradebutton.setVisibility(View.GONE);
            this.buyCount.setHint("请输入购买月数");
        } else if (this.buyType.equalsIgnoreCase("1")) {
            this.tv_title.setText("续费客服套餐");
            buybutton.setVisibility(View.GONE);
            gotobuybutton.setVisibility(View.VISIBLE);
            upgradebutton.setVisibility(View.GONE);
            this.buyCount.setHint("请输入续费月数");
        } else if (this.buyType.equalsIgnoreCase("2")) {
            this.tv_title.setText("升级客服套餐");
            // The placeholder is not a number, so setpricecountinfo parses it as 0 and shows a
            // total of 0 until the real count arrives.
            this.buyCount.setText("加载中...");
            this.recommendCodeLayout.setVisibility(View.GONE);
            buybutton.setVisibility(View.GONE);
            gotobuybutton.setVisibility(View.GONE);
            upgradebutton.setVisibility(View.VISIBLE);
            this.buyCount.setEnabled(false);
            this.getDiffMonth();
        }


        servicePlanName.setText(servicePlan.getServiceName());
        // format is the currency formatter field declared further down. Field initializers run
        // before initData, so it is ready here.
        servicePlanPrice.setText(format.format(servicePlan.getPrice()) + "元");
        agentMax.setText(String.valueOf(servicePlan.getAgentMax()));
        // A flag value of "1" shows as available, and any other value as unavailable.
        webMobileEnable.setText(servicePlan.getWebMobileEnable().equalsIgnoreCase("1") ? "可用" : "不可用");

        // Computes the total from whatever the count field holds now. An empty field gives 0
        // months and a total of 0.
        this.setpricecountinfo();


        // Runs asynchronously. The rules text and giveMap are set later, in message 5 or failure
        // message 4.
        this.loadGiveMonthInfo();
    }

    @Override
    public void initListener() {
        // Recalculates the total and the gift label on every edit. This includes the programmatic
        // setText from message 7, which is how an upgrade's total gets filled in.
        this.buyCount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                setpricecountinfo();
            }
        });

        buybutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Empty or non-numeric input leaves months at 0, which is rejected below with a
                // toast.
                int months = 0;
                try {
                    months = Integer.parseInt(buyCount.getText().toString());
                } catch (Exception ex) {

                }
                if (months == 0) {
                    showToast("请正确输入月数");
                    return;
                }
                // A final copy is needed so the anonymous dialog listener can capture the value.
                final int finalMonths = months;


                CommAlertDialog commAlertDialog = new CommAlertDialog();
                commAlertDialog.setAlertMsg("确定要购买" + months + "个月吗？");
                commAlertDialog.setDialogListener(new DialogListener() {
                    @Override
                    public void onConfirm(DialogFragment dialog) {

                        // The non-cancelable progress dialog stays open until mHandler closes it
                        // when the result or status message arrives.
                        openTipDialog("操作进行中，请稍等", false);
                        // Argument order is user name, plan id, months, agent name, recommend
                        // code. A result posts message 8 and a status callback posts message 9.
                        JavaRemoteUtils.getUserServer().callRemoteMethod("sysManage", "payMoneyByCode", new ICallRemoteJavaResponder() {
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
                                mHandler.sendMessage(msg);
                            }
                        }, new Object[]{SysConfig.curAgent.getUserName(), servicePlan.getId(), finalMonths, SysConfig.curAgent.getAgentName(),recommendCode.getText().toString()});

                    }

                    @Override
                    public void onCancel(DialogFragment dialog) {

                    }

                    @Override
                    public void onClose(DialogFragment dialog) {

                    }
                });

                commAlertDialog.show(getSupportFragmentManager(), "commAlertDialog");

            }
        });

        // Renewal sends the same remote call with the same arguments as a purchase. Only the
        // confirmation text differs.
        gotobuybutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int months = 0;
                try {
                    months = Integer.parseInt(buyCount.getText().toString());
                } catch (Exception ex) {

                }
                if (months == 0) {
                    showToast("请正确输入月数");
                    return;
                }
                final int finalMonths = months;


                CommAlertDialog commAlertDialog = new CommAlertDialog();
                commAlertDialog.setAlertMsg("确定要续费" + months + "个月吗？");
                commAlertDialog.setDialogListener(new DialogListener() {
                    @Override
                    public void onConfirm(DialogFragment dialog) {
                        openTipDialog("操作进行中，请稍等", false);

                        JavaRemoteUtils.getUserServer().callRemoteMethod("sysManage", "payMoneyByCode", new ICallRemoteJavaResponder() {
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
                                mHandler.sendMessage(msg);
                            }
                        }, new Object[]{SysConfig.curAgent.getUserName(), servicePlan.getId(), finalMonths, SysConfig.curAgent.getAgentName(),recommendCode.getText().toString()});

                    }

                    @Override
                    public void onCancel(DialogFragment dialog) {

                    }

                    @Override
                    public void onClose(DialogFragment dialog) {

                    }
                });

                commAlertDialog.show(getSupportFragmentManager(), "commAlertDialog");
            }
        });

        // No month count is taken from the field here. Only the user, the plan id and the agent
        // name are sent to upgradeServicePlan.
        upgradebutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                final CommAlertDialog commAlertDialog = new CommAlertDialog();
                commAlertDialog.setAlertMsg("确定要升级到" + servicePlan.getServiceName() + "吗？");
                commAlertDialog.setDialogListener(new DialogListener() {
                    @Override
                    public void onConfirm(DialogFragment dialog) {
                        openTipDialog("操作进行中，请稍等", false);

                        JavaRemoteUtils.getUserServer().callRemoteMethod("sysManage", "upgradeServicePlan", new ICallRemoteJavaResponder() {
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
                                mHandler.sendMessage(msg);
                            }
                        }, new Object[]{SysConfig.curAgent.getUserName(), servicePlan.getId(), SysConfig.curAgent.getAgentName()});


                    }

                    @Override
                    public void onCancel(DialogFragment dialog) {

                    }

                    @Override
                    public void onClose(DialogFragment dialog) {

                    }
                });

                commAlertDialog.show(getSupportFragmentManager(), "commAlertDialog");

            }
        });


    }




    /**
     * Asks the server for the month count between now and the main publish point's end time. The
     * answer (message 7) is written into buyCount, and a status callback (message 6) shows a
     * network error.
     */
    private void getDiffMonth() {

        JavaRemoteUtils.getUserServer().callRemoteMethod("sysManage", "getDiffMonthByNow", new ICallRemoteJavaResponder() {
            @Override
            public void onResult(Object result) {
                Message msg = Message.obtain();
                msg.what = 7;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }

            @Override
            public void onStatus(Object status) {
                Message msg = Message.obtain();
                msg.what = 6;
                mHandler.sendMessage(msg);
            }
        }, new Object[]{this.mainPublishPoint.getEndTime()});


    }

    /**
     * Total for the current count. For a purchase or renewal it is price × months, e.g. 100 × 3 =
     * 300. For an upgrade it is the price difference × months, e.g. (100 − 60) × 3 = 120.
     * Unparsable text is logged and treated as 0.
     */
    private void setpricecountinfo() {
        int months = 0;
        try {
            months=Integer.valueOf(buyCount.getText().toString().trim());
        }catch (Exception ex){
            ex.printStackTrace();
        }

        // A default-locale currency formatter, allowed up to three fraction digits for the total.
        NumberFormat currencyFormat = NumberFormat.getCurrencyInstance();
        currencyFormat.setMaximumFractionDigits(3);
        if (!this.buyType.equalsIgnoreCase("2")) {
            pricecountinfo.setText(currencyFormat.format(servicePlan.getPrice() * months) + "元");
        } else {
            pricecountinfo.setText(currencyFormat.format(servicePlan.getPrice() * months - this.curServicePlan.getPrice() * months) + "元");
        }

        this.setGiveMonthLabel(months);

    }


    /**
     * Thresholds are checked from largest to smallest, so the first match wins. For example, 18
     * months fails the 36 and 24 checks, matches 12, and shows the one-year gift count. Fewer than
     * 6 months shows no gift.
     */
    private void setGiveMonthLabel(int months) {

        if (this.giveMap == null) {
            return;
        }

        if (months >= 36) {
            givemonthLabel.setText("赠送" + giveMap.get("buythreeyeargivemonth") + "个月");
        } else if (months >= 24) {
            givemonthLabel.setText("赠送" + giveMap.get("buytwoyeargivemonth") + "个月");
        } else if (months >= 12) {
            givemonthLabel.setText("赠送" + giveMap.get("buyoneyeargivemonth") + "个月");
        } else if (months >= 6) {
            givemonthLabel.setText("赠送" + giveMap.get("buysixgivemonth") + "个月");
        } else {
            givemonthLabel.setText("无赠送");
        }

    }


    /**
     * Uses the main server rather than the user server and sends no arguments. A result posts
     * message 5, and a status callback posts message 4.
     */
    private void loadGiveMonthInfo() {
        JavaRemoteUtils.getMainServer().callRemoteMethod("sysConfig", "getGiveMonthInfo", new ICallRemoteJavaResponder() {
            @Override
            public void onResult(Object result) {
                Message msg = Message.obtain();
                msg.what = 5;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }

            @Override
            public void onStatus(Object status) {
                Message msg = Message.obtain();
                msg.what = 4;
                mHandler.sendMessage(msg);
            }
        }, new Object[]{});
    }

    /**
     * Formats the per-month unit price shown in initData.
     */
    private NumberFormat format = NumberFormat.getCurrencyInstance();

    /**
     * Applies remote results on the main thread. closeTipDialog runs first for every message,
     * including load results that never opened a dialog.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            closeTipDialog();
            switch (msg.what) {

                // Gift rules failed to load. Resource or toast errors are swallowed so the handler
                // keeps working.
                case 4:
                    try {
                        givemonthinfotext.setText("加载优惠信息失败");
                        showToast(getResources().getString(R.string.neterror));
                    } catch (Exception ex) {

                    }

                    break;
                case 5:
                    // Expected to be a String-to-Object map. After this, setGiveMonthLabel starts
                    // using it on the next count change.
                    giveMap = (Map<String, Object>) msg.obj;
                    String totalLabelText = "";
                    totalLabelText += "优惠规则：最低购买月数为" + giveMap.get("minBuyMonth") + "个月,";
                    totalLabelText += "购买6个月送" + giveMap.get("buysixgivemonth") + "个月,";
                    totalLabelText += "购买1年送" + giveMap.get("buyoneyeargivemonth") + "个月,";
                    totalLabelText += "购买2年月送" + giveMap.get("buytwoyeargivemonth") + "个月,";
                    totalLabelText += "购买3年月送" + giveMap.get("buythreeyeargivemonth") + "个月";
                    givemonthinfotext.setText(totalLabelText);
                    break;
                case 6:
                    try {
                        showToast(getResources().getString(R.string.neterror));
                    } catch (Exception ex) {

                    }
                    break;
                case 7:

                    int months = 0;
                    try {
                        // The server value is parsed as a double and truncated, e.g. "5.0" gives 5
                        // and "5.7" gives 5. Failure leaves 0. The setText below fires the text
                        // watcher, which recomputes the total.
                        months = (int) Double.parseDouble(msg.obj.toString());
                    } catch (Exception ex) {

                    }

                    buyCount.setText(String.valueOf(months));
                    break;
                case 8://购买、续费、升级结果
                    // Result of a purchase, renewal or upgrade. A null result shows a failure
                    // toast and keeps the screen open.
                    PayResultInfo payResult = (PayResultInfo) msg.obj;
                    if (payResult == null) {
                        showToast("操作失败，请重试");
                        return;
                    }
                    // Only a code equal to that literal, ignoring case, counts as success. Any
                    // other code shows the server's message and keeps the screen open for another
                    // try.
                    if (!payResult.getCode().equalsIgnoreCase("sucess")) {
                        showToast(payResult.getMsg());
                    } else {
                        showToast("操作成功");
                        // The caller receives the updated main publish point and the plan that was
                        // bought, then this screen closes.
                        Intent intent = new Intent();
                        intent.putExtra("mainPublishPoint", payResult.getMainPublishPoint());
                        intent.putExtra("servicePlan",servicePlan);
                        setResult(RESULT_OK, intent);
                        finish();
                    }


                    break;
                // A payment or upgrade call reported a status instead of a result. A network error
                // toast is shown, and the screen stays open.
                case 9:
                    try {
                        showToast(getResources().getString(R.string.neterror));
                    } catch (Exception ex) {

                    }
                    break;
                default:
                    break;
            }
        }
    };
}
