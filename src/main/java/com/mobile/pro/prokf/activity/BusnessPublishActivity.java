/*
 * Lets the current agent buy or renew a publishing period for one business content item, paid from
 * the agent's balance. initData starts two remote loads: the item, then (only once it arrives) the
 * community and its monthly price; and separately the agent's balance. Results from remote
 * callbacks are posted to mHandler as numbered messages, and it updates the screen. Once the
 * community is loaded, showCmsitem fills in the item's dates and status and sets isloaded. The
 * user then picks a start date (when allowed) and a month count, which updates the total price and
 * projected end date. The button checks the input and calls payMoney, and a successful result is
 * returned to the caller through setResult.
 */
package com.mobile.pro.prokf.activity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.mobile.pro.prokf.R;
import com.mobile.pro.prokf.SysConfig;
import com.mobile.pro.prokf.base.BaseActivity;
import com.mobile.pro.prokf.utils.JavaRemoteUtils;
import com.garrotix.biz.service.bean.CmsItem;
import com.garrotix.biz.service.bean.Community;
import com.garrotix.biz.service.bean.MainAgent;
import com.garrotix.biz.service.bean.MainPublishPoint;
import com.garrotix.rpc.ICallRemoteJavaResponder;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

public class BusnessPublishActivity extends BaseActivity {

    /**
     * Formats dates as year, month and day with unit characters and no time of day; it is used for
     * all three date labels.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
    private String serverAddress;
    private TextView title, startDate, endDate, statusinfo, priceinfo, monthslabel, pricecountinfo, moneycountinfo;
    private EditText months;
    private Button button, payButton;
    private String cmsItemId;
    private CmsItem adCmsItem;
    /**
     * selectStartDate is the start sent to payMoney and is kept at local midnight. selectEndDate
     * is only a preview shown on screen.
     */
    private Date selectStartDate, selectEndDate;
    private MainPublishPoint mainPublishPoint;
    private MainAgent mainAgent;
    /**
     * Set only after the community arrives and showCmsitem has run; until then the button refuses
     * to submit, because showCmsitem and the price both need SysConfig.community.
     */
    private boolean isloaded = false;

    @Override
    public void initView() {
        setContentView(R.layout.activity_busness_publish);
        title = (TextView) findViewById(R.id.title);
        startDate = (TextView) findViewById(R.id.startDate);
        endDate = (TextView) findViewById(R.id.endDate);
        statusinfo = (TextView) findViewById(R.id.statusinfo);
        priceinfo = (TextView) findViewById(R.id.priceinfo);
        monthslabel = (TextView) findViewById(R.id.monthslabel);
        pricecountinfo = (TextView) findViewById(R.id.pricecountinfo);
        moneycountinfo = (TextView) findViewById(R.id.moneycountinfo);
        months = (EditText) findViewById(R.id.months);
        button = (Button) findViewById(R.id.btn_);
        payButton = (Button) findViewById(R.id.payButton);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // Both extras are required: serverAddress picks the remote object used for loading and
        // paying, and cmsItemId picks the item to load.
        cmsItemId = getIntent().getStringExtra("cmsItemId");
        serverAddress = getIntent().getStringExtra("serverAddress");
        tv_title.setText("店铺续费管理");
        // The two loads run independently, so the balance may arrive before or after the item.
        loadCmsItem();
        loadMainPublishPoint();
    }

    /**
     * Called only from message 5, after both adCmsItem and SysConfig.community have been set.
     */
    private void showCmsitem() {
        selectStartDate = adCmsItem.getStartTime();
        {
            if (selectStartDate != null) {
                // Drops the time of day from the existing start so that a same-day start passes
                // the "at least today" check in the button handler, which compares against today's
                // midnight.
                Calendar calstart = Calendar.getInstance();
                calstart.setTime(selectStartDate);
                calstart.set(Calendar.HOUR_OF_DAY, 0);
                calstart.set(Calendar.MINUTE, 0);
                calstart.set(Calendar.SECOND, 0);
                calstart.set(Calendar.MILLISECOND, 0);
                selectStartDate = calstart.getTime();
            }
            selectEndDate = adCmsItem.getEndTime();
        }
        title.setText(adCmsItem.getTitle());
        // A null time or a time of 0 both count as no date.
        if (adCmsItem.getStartTime() != null && adCmsItem.getStartTime().getTime() != 0) {
            startDate.setText(sdf.format(adCmsItem.getStartTime()));
        } else {
            startDate.setText("无");
        }
        if (adCmsItem.getEndTime() != null && adCmsItem.getEndTime().getTime() != 0) {
            endDate.setText(sdf.format(adCmsItem.getEndTime()));
        } else {
            endDate.setText("无");
        }
        // Only an item with both dates is treated as a renewal. Anything else is a first purchase
        // and gets the other month label and the not-yet-active status.
        if (adCmsItem.getStartTime() != null && adCmsItem.getStartTime().getTime() != 0 && adCmsItem.getEndTime() != null && adCmsItem.getEndTime().getTime() != 0) {
            monthslabel.setText("续费月数");
            if (adCmsItem.getEndTime() != null && adCmsItem.getEndTime().getTime() > new Date().getTime()) {
                // For an item that is still active, the start cannot be changed, because
                // updateEndDateInfo extends from the current end instead.
                startDate.setEnabled(false);
                statusinfo.setText("已生效");
            } else {
                statusinfo.setText("已过期");
            }
        } else {
            monthslabel.setText("购买月数");
            statusinfo.setText("未生效");
        }
        // The date picker is attached only when there is no start yet or the item has already
        // ended, which matches the cases the button checks against today.
        if (adCmsItem.getStartTime() == null || adCmsItem.getStartTime().getTime() == 0 || (adCmsItem.getEndTime() != null && adCmsItem.getEndTime().getTime() <= new Date().getTime())) {
            startDate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Calendar calendar = Calendar.getInstance();
                    if (selectStartDate != null && selectStartDate.getTime() > 0) {
                        calendar.setTime(selectStartDate);
                    }
                    // The picker opens on the current start if one exists, otherwise on today.
                    DatePickerDialog dialog = new DatePickerDialog(BusnessPublishActivity.this, dateSetListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                    dialog.show();
                }
            });
        }
        priceinfo.setText(SysConfig.community.getBusPrice() + "元/月");
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Each message closes the progress dialog first, whichever request it answers.
            closeTipDialog();
            switch (msg.what) {
                // Community load failed: shows the network error and leaves the screen.
                case 4:
                    try {
                        showToast(getResources().getString(R.string.neterror));
                    } catch (Exception e) {
                    }
                    finish();
                    break;
                case 5:
                    // With no data, isloaded stays false, so the button keeps refusing to submit.
                    if (msg.obj == null) return;
                    Map<String, Object> data = (Map<String, Object>) msg.obj;
                    SysConfig.community = (Community) data.get("community");
                    showCmsitem();
                    isloaded = true;
                    break;
                // Balance load failed: only a toast is shown, and the rest of the screen stays
                // usable.
                case 6:
                    try {
                        showToast("加载余额失败");
                    } catch (Exception e) {
                    }
                    break;
                case 8:
                    Map<String, Object> data2 = (Map<String, Object>) msg.obj;
                    // The payment counts as successful only when the returned code equals
                    // "sucess", ignoring case. The updated item is then handed back to the caller.
                    if (data2.get("code").toString().equalsIgnoreCase("sucess")) {
                        showToast("保存成功");
                        CmsItem item = (CmsItem) data2.get("cmsItem");
                        Intent intent = new Intent();
                        intent.putExtra("cmsItem", item);
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        // On any other code, the server's message is shown and the screen stays
                        // open so the user can retry.
                        showToast(data2.get("msg").toString());
                    }
                    break;
                // Payment call failed: shows the network error without closing the screen.
                case 9:
                    try {
                        showToast(getResources().getString(R.string.neterror));
                    } catch (Exception e) {
                    }
                    break;
                // Balance loaded: shows the agent's money as a currency string with at most three
                // fraction digits, followed by the unit character.
                case 7:
                    if (msg.obj == null) return;
                    Map<String, Object> data7 = (Map<String, Object>) msg.obj;
                    mainPublishPoint = (MainPublishPoint) data7.get("mainPublishPoint");
                    mainAgent = (MainAgent) data7.get("mainAgent");
                    /** 保留小数点后三位 */
                    NumberFormat format = NumberFormat.getCurrencyInstance();
                    format.setMaximumFractionDigits(3);
                    moneycountinfo.setText(format.format(mainAgent.getMoneyCount()) + "元");
                    break;
            }

        }
    };

    @Override
    public void initListener() {

        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goActivity(PaySelectActivity.class);
            }
        });
        // Each edit recalculates the total price and the projected end date.
        months.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                int months = 0;
                try {
                    // A blank or non-numeric field throws, which leaves months at 0. A monthly
                    // price of 30 and an input of 4 shows 120, while an input of "abc" shows 0.
                    months = Integer.valueOf(BusnessPublishActivity.this.months.getText().toString().trim());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                /** 保留小数点后三位 */
                NumberFormat format = NumberFormat.getCurrencyInstance();
                format.setMaximumFractionDigits(3);
                pricecountinfo.setText(format.format(SysConfig.community.getBusPrice() * months) + "元");
                updateEndDateInfo();
            }
        });
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in order: data loaded, start date present, start not in the past
                // where it may be chosen, and at least one month.
                if (!isloaded) {
                    showToast("数据未加载完成，请稍等");
                    return;
                }
                if (selectStartDate == null || selectStartDate.getTime() == 0) {
                    showToast("开始时间不能为空");
                    return;
                }
                {
                    // calstart is today at local midnight, so any start earlier than today is
                    // rejected.
                    Calendar calstart = Calendar.getInstance();
                    calstart.set(Calendar.HOUR_OF_DAY, 0);
                    calstart.set(Calendar.MINUTE, 0);
                    calstart.set(Calendar.SECOND, 0);
                    calstart.set(Calendar.MILLISECOND, 0);
                    // First purchase (no start on the item): the chosen start must be today or
                    // later.
                    if ((adCmsItem.getStartTime() == null || adCmsItem.getStartTime().getTime() == 0) && selectStartDate.getTime() < calstart.getTime().getTime()) {
                        showToast("开始时间至少为今天");
                        return;
                    }
                    // Expired item: the same rule applies. An active item skips both checks
                    // because its start is its old, locked start.
                    if (adCmsItem.getEndTime() != null && adCmsItem.getEndTime().getTime() < new Date().getTime() && selectStartDate.getTime() < calstart.getTime().getTime()) {
                        showToast("开始时间至少为今天");
                        return;
                    }
                }
                int months = 0;
                try {
                    months = Integer.valueOf(BusnessPublishActivity.this.months.getText().toString().trim());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Also catches input that failed to parse, since it stays at 0.
                if (months < 1) {
                    showToast("请至少购买1个月");
                    return;
                }
                paymoney(months);
            }
        });
    }

    private void loadMainPublishPoint() {
        // Uses a different remote object from the item and payment calls. It fetches the publish
        // point and the agent record for the current user name, and message 7 reads the balance
        // from that record.
        JavaRemoteUtils.getUserServer().callRemoteMethod("agentService", "getPublishPointAndMainByUserName", new ICallRemoteJavaResponder() {
            @Override
            public void onResult(Object entity) {
                //服务器成功返回
                final Message msg = Message.obtain();
                msg.what = 7;
                msg.obj = entity;
                mHandler.sendMessage(msg);
            }

            @Override
            public void onStatus(Object arg) {
                final Message msg = Message.obtain();
                msg.what = 6;
                msg.obj = arg;
                mHandler.sendMessage(msg);
            }
        }, SysConfig.curAgent.getUserName());
    }

    @Override
    public Handler getHandler() {
        return null;
    }

    /**
     * Shows a progress dialog that message 8 or 9 closes. The server receives the agent name, user
     * name, community id, item id, chosen start and month count, so the end date shown on screen
     * is not sent.
     */
    private void paymoney(int months) {
        openTipDialog("正在执行操作...");
        JavaRemoteUtils.getFriendRemoteObject(serverAddress).callRemoteMethod("cmsManager", "payMoney", new ICallRemoteJavaResponder() {
            @Override
            public void onResult(Object entity) {
                //服务器成功返回
                final Message msg = Message.obtain();
                msg.what = 8;
                msg.obj = entity;
                mHandler.sendMessage(msg);
            }

            @Override
            public void onStatus(Object arg) {
                final Message msg = Message.obtain();
                msg.what = 9;
                msg.obj = arg;
                mHandler.sendMessage(msg);
            }
        }, SysConfig.curAgent.getAgentName(), SysConfig.curAgent.getUserName(), SysConfig.communityId, adCmsItem.getId(), selectStartDate, months);
    }

    DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // Builds the picked day at local midnight, the same form showCmsitem gives to an
            // existing start.
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, monthOfYear);
            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            selectStartDate = calendar.getTime();
            startDate.setText(sdf.format(selectStartDate));
            updateEndDateInfo();
        }
    };

    /**
     * Does nothing until a start date exists.
     */
    private void updateEndDateInfo() {
        if (selectStartDate != null && selectStartDate.getTime() > 0) {
            int months = 0;
            try {
                months = Integer.valueOf(this.months.getText().toString().trim());
            } catch (Exception e) {
                e.printStackTrace();
            }
            Calendar calendar = Calendar.getInstance();
            // If the item is still running, the new end is its current end plus the months. For
            // example, an item ending on the 10th and renewed for 2 months shows the 10th two
            // months later. Otherwise the months are added to the chosen start.
            if (adCmsItem.getEndTime() != null && calendar.getTime().getTime() < adCmsItem.getEndTime().getTime()) {
                calendar.setTime(adCmsItem.getEndTime());
                calendar.add(Calendar.MONTH, months);
                selectEndDate = calendar.getTime();
            } else {
                calendar.setTime(selectStartDate);
                // With 0 months (for example an empty field), the preview end equals the start.
                calendar.add(Calendar.MONTH, months);
                selectEndDate = calendar.getTime();
            }
            endDate.setText(sdf.format(selectEndDate));
        }
    }


    /**
     * On the first load, a null item or a connection failure closes the screen, because nothing
     * else can work without the item.
     */
    private void loadCmsItem() {
        JavaRemoteUtils.getFriendRemoteObject(serverAddress).callRemoteMethod("cmsManager", "getCmsItem", new ICallRemoteJavaResponder() {
            @Override
            public void onResult(Object entity) {
                //服务器成功返回
                if (entity != null) {
                    adCmsItem = (CmsItem) entity;
                    // The community is requested only after the item is stored, so adCmsItem is
                    // always set before message 5 reaches showCmsitem.
                    loadCommunity();
                } else {
                    closeTipDialog();
                    try {
                        showToast(getResources().getString(R.string.neterror));
                    } catch (Exception e) {
                    }
                    finish();
                }
            }

            @Override
            public void onStatus(Object arg) {
                //连接服务器失败
                closeTipDialog();
                try {
                    showToast(getResources().getString(R.string.neterror));
                } catch (Exception e) {
                }
                finish();
            }
        }, "business", cmsItemId, SysConfig.curAgent.getAgentId());
    }

    private void loadCommunity() {
        // Unlike the item calls, this uses the main server and the configured community id.
        // Success posts message 5 and failure posts message 4.
        JavaRemoteUtils.getMainServer().callRemoteMethod("communityManager", "getCommunity", new ICallRemoteJavaResponder() {
            @Override
            public void onResult(Object entity) {
                final Message msg = Message.obtain();
                msg.what = 5;
                msg.obj = entity;
                mHandler.sendMessage(msg);
            }

            @Override
            public void onStatus(Object arg) {
                final Message msg = Message.obtain();
                msg.what = 4;
                msg.obj = arg;
                mHandler.sendMessage(msg);
            }
        }, SysConfig.communityId);
    }
}
