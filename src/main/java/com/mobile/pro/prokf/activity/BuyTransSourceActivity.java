/*
 * Lets the current agent buy service packages: it shows the agent's balance, a spinner of package
 * types and a list of templates for the chosen type, and computes the total as the typed quantity
 * times the selected template's price. Data comes from remote calls whose callbacks switch to the
 * UI thread before touching views or the shared lists. Picking a type reloads mList, which resets
 * selectedTemplate to the first template; clicking a row or editing the quantity refreshes the
 * total. The buy button checks the quantity locally and then sends the template id and quantity,
 * mapping the returned code to a message.
 */
package com.mobile.pro.prokf.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mobile.pro.prokf.R;
import com.mobile.pro.prokf.SysConfig;
import com.mobile.pro.prokf.base.BaseActivity;
import com.mobile.pro.prokf.utils.JavaRemoteUtils;
import com.mobile.pro.prokf.utils.LogUtil;
import com.garrotix.biz.service.bean.MainAgent;
import com.garrotix.biz.service.bean.MainPublishPoint;
import com.garrotix.biz.service.bean.ServicePackageTemplate;
import com.garrotix.rpc.ICallRemoteJavaResponder;
import com.yuyh.easyadapter.recyclerview.EasyRVAdapter;
import com.yuyh.easyadapter.recyclerview.EasyRVHolder;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class BuyTransSourceActivity extends BaseActivity {
    /**
     * The template that the total and the purchase refer to; null until a template list loads or a
     * row is clicked. TemplateAdapter reads it when binding rows, and setMoney and buy dereference
     * it.
     */
    private ServicePackageTemplate selectedTemplate;
    private TemplateAdapter mAdapter;
    private RecyclerView recyclerView;
    /**
     * Backing list shared by reference with mAdapter; it is refilled in place so the adapter keeps
     * seeing the same instance.
     */
    private List<ServicePackageTemplate> mList = new ArrayList<>();
    private TextView tvNum;
    private EditText etNum;
    private TextView tvMoney;
    private Button btnBuy;
    private TextView title;
    private Spinner spinner;
    private TextView tvLabel;
    private TextView tvAmount;
    private Button btnCharge;
    private ArrayAdapter adapter;
    /**
     * Type entries as maps read by their "typeCode" and "typeName" keys; backs the spinner adapter
     * and is likewise refilled in place rather than reassigned.
     */
    private List<Map<String, Object>> typeList = new ArrayList<>();

    @Override
    public void initView() {
        setContentView(R.layout.activity_buy_trans_source);
        title = (TextView) findViewById(R.id.tv_title);
        title.setText("购买资源包");
        tvAmount = (TextView) findViewById(R.id.tv_amount);
        btnCharge = (Button) findViewById(R.id.btn_charge);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        tvNum = (TextView) findViewById(R.id.tv_num);
        etNum = (EditText) findViewById(R.id.et_num);
        tvMoney = (TextView) findViewById(R.id.tv_money);
        btnBuy = (Button) findViewById(R.id.btn_buy);
        spinner = (Spinner) findViewById(R.id.spinner);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        mAdapter = new TemplateAdapter(this, mList);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        recyclerView.setAdapter(mAdapter);
        // Both loads are asynchronous. The template list is fetched after the types arrive,
        // for the first type, and again for each type picked in the spinner.
        loadMainPublishPoint();
        loadTemplateTypes();

        // Only ServicePackageTemplate items are accepted. notifyDataSetChanged redraws every row,
        // so the check mark moves from the old selection to the new one before the total is
        // recomputed.
        mAdapter.setOnItemClickListener(new EasyRVAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int viewType, Object data) {
                if (data instanceof ServicePackageTemplate) {
                    selectedTemplate = (ServicePackageTemplate) data;
                    mAdapter.notifyDataSetChanged();
                    setMoney();
                }
            }
        });

        // ArrayAdapter would otherwise show each Map's toString(); both overrides replace the text
        // with the entry's typeName at 14sp, for the closed spinner and for its dropdown rows.
        adapter = new ArrayAdapter<Map<String, Object>>(this, android.R.layout.simple_spinner_item, typeList) {

            @Override

            public View getView(int position, View convertView, ViewGroup parent) {

                View view = super.getView(position, convertView, parent);

                TextView tv = (TextView) view;

                tv.setTextSize(14);

                tv.setText(typeList.get(position).get("typeName").toString());

                return view;

            }


            @Override

            public View getDropDownView(int position, View convertView, ViewGroup parent) {

                View view = super.getDropDownView(position, convertView, parent);

                TextView tv = (TextView) view;

                tv.setTextSize(14);

                tv.setText(typeList.get(position).get("typeName").toString());

                return view;

            }

        };
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        // Each selection fetches the templates of that type by its typeCode; the result replaces
        // mList asynchronously.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                loadTemplateList(typeList.get(position).get("typeCode").toString());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Rejects any edit whose resulting text is a zero followed by more digits, by returning an
        // empty replacement; returning null keeps the edit as typed. Example: with "0" in the
        // field, typing 5 would give "05", so it is dropped; a lone "0" passes here and is refused
        // later by the buy button's check.
        etNum.setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                String a = source.toString();
                // Rebuilds the text as it would look after the edit: the part before dstart, the
                // new input, then the part after dend.
                if ((dest.subSequence(0, dstart) + a + dest.subSequence(dend, dest.length())) //合在一起判断
                        .matches("^0\\d+")) {    //正则表达式判断以0开头的话则过滤
                    return "";
                }
                return null;
            }
        }});

        etNum.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The total is recomputed only when a template is selected and the field is not
                // empty, so clearing the field leaves the last shown amount in place.
                if (selectedTemplate != null && !s.toString().isEmpty()) {
                    setMoney();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    @Override
    public void initListener() {
        btnBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The checks run in this order so parseInt is never reached with an empty field.
                if (selectedTemplate == null) {
                    showToast("请选择资源包");
                    return;
                }
                if (etNum.getText().toString().isEmpty()) {
                    showToast("请输入购买数量");
                    return;
                }
                if (Integer.parseInt(etNum.getText().toString()) <= 0) {
                    showToast("购买数量必须大于0");
                    return;
                }
                // A limit of zero or less means no local cap; with a limit of 5, for example,
                // entering 6 is refused before any remote call.
                if (selectedTemplate.getLimitBuyNumber() > 0 && Integer.parseInt(etNum.getText().toString()) > selectedTemplate.getLimitBuyNumber()) {
                    showToast("最大购买数量为" + selectedTemplate.getLimitBuyNumber());
                    return;
                }
                buy();
            }
        });

        btnCharge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goActivity(MyMoneyActivity.class);
            }
        });
    }

    /**
     * Fetches the publish point and main agent for the current user name from the user server and
     * shows the main agent's money count, formatted with the default locale's currency format and
     * followed by 元.
     */
    private void loadMainPublishPoint() {
        JavaRemoteUtils.getUserServer().callRemoteMethod("agentService", "getPublishPointAndMainByUserName", new ICallRemoteJavaResponder() {
            @Override
            public void onResult(Object o) {
                runOnUiThread(() -> {
                    if (o != null) {
                        Map<String, Object> resultMap = (Map<String, Object>) o;
                        MainPublishPoint mainPublishPoint = (MainPublishPoint) resultMap.get("mainPublishPoint");
                        MainAgent mainAgent = (MainAgent) resultMap.get("mainAgent");
                        tvAmount.setText(NumberFormat.getCurrencyInstance().format(mainAgent.getMoneyCount())+"元");
                    }
                });
            }

            @Override
            public void onStatus(Object o) {

            }
        }, new Object[]{SysConfig.curAgent.getUserName()});
    }

    /**
     * Loads the type list from the main server. After refilling typeList it selects the first type
     * and loads that type's templates directly; a null or empty result leaves the spinner and the
     * list unchanged.
     */
    private void loadTemplateTypes() {
        JavaRemoteUtils.getMainServer().callRemoteMethod("servicePackageManager", "getServicePackageTemplateTypes", new ICallRemoteJavaResponder() {
            @Override
            public void onResult(Object o) {
                LogUtil.e("getServicePackageTemplateTypes", String.valueOf(o));
                runOnUiThread(() -> {
                    if (o != null) {
                        List<Map<String, Object>> list = (List<Map<String, Object>>) o;
                        typeList.clear();
                        typeList.addAll(list);
                        adapter.notifyDataSetChanged();
                        if (typeList.size() > 0) {
                            spinner.setSelection(0);
                            loadTemplateList(typeList.get(0).get("typeCode").toString());
                        }
                    }
                });
            }

            @Override
            public void onStatus(Object o) {
                LogUtil.e("getServicePackageTemplateTypes", o.toString());
            }
        }, new Object[]{});
    }

    /**
     * Loads the enabled templates of one type. A non-empty result replaces mList and preselects
     * its first entry before the adapter is notified, so onBindData finds a selectedTemplate; an
     * empty result keeps the previous type's templates on screen.
     */
    private void loadTemplateList(String typeCode) {
        JavaRemoteUtils.getMainServer().callRemoteMethod("servicePackageManager", "getEnableServicePackageTemplate", new ICallRemoteJavaResponder() {
            @Override
            public void onResult(Object o) {
                LogUtil.e("getServicePackageTemplateList", o.toString());
                runOnUiThread(() -> {
                    List<ServicePackageTemplate> list = (List<ServicePackageTemplate>) o;
                    if (!list.isEmpty()) {
                        mList.clear();
                        mList.addAll(list);
                        selectedTemplate = mList.get(0);
                        mAdapter.notifyDataSetChanged();
                        setMoney();
                    }
                });
            }

            @Override
            public void onStatus(Object o) {
                LogUtil.e("getServicePackageTemplateList", o.toString());
            }
        }, new Object[]{typeCode});
    }

    /**
     * Shows price times quantity after the ￥ sign; a price of 5 and a quantity of 3, for example,
     * give 15. Requires selectedTemplate to be set, which every caller sets or checks first.
     */
    private void setMoney() {
        String num = etNum.getText().toString();
        //数量为空时不计算金额
        if (num.isEmpty()) {
            return;
        }
        tvMoney.setText("￥" + selectedTemplate.getPrice() * Integer.parseInt(num));
    }

    /**
     * Sends the selected template's id and the quantity text to the main server while a tip dialog
     * is shown; both callbacks close it on the UI thread. Only an "ok" code closes the screen;
     * each other listed code shows its own message and unlisted codes show nothing. onStatus
     * reports the failure text.
     */
    private void buy() {
        openTipDialog("");
        JavaRemoteUtils.getMainServer().callRemoteMethod("servicePackageManager", "payServicePackageTemplate", new ICallRemoteJavaResponder() {
            @Override
            public void onResult(Object o) {
                runOnUiThread(() -> {
                    closeTipDialog();
                    Map<String, Object> resultMap = (Map<String, Object>) o;
                    String code = (String) resultMap.get("code");
                    if (code.equalsIgnoreCase("ok")) {
                        showToast("购买成功");
                        finish();
                    } else if (code.equalsIgnoreCase("minlimit")) {
                        showToast("购买数量不能小于1");
                    } else if (code.equalsIgnoreCase("maxlimit")) {
                        showToast("购买数量不能大于10");
                    } else if (code.equalsIgnoreCase("accounterr")) {
                        showToast("帐户不可用，请联系管理员");
                    } else if (code.equalsIgnoreCase("splimited")) {
                        showToast("超出购买数量限制");
                    } else if (code.equalsIgnoreCase("moneyerr")) {
                        showToast("余额不足，请充值");
                    }
                });
            }

            @Override
            public void onStatus(Object o) {
                runOnUiThread(() -> {
                    closeTipDialog();
                    showToast("购买失败：" + o.toString());
                });
            }
        }, new Object[]{selectedTemplate.getId(), etNum.getText().toString()});
    }

    @Override
    public Handler getHandler() {
        return null;
    }

    /**
     * Inner adapter that reads the activity's selectedTemplate to mark the selected row, matched
     * by id with Objects.equals, with a visible check and a grey background; other rows get a
     * hidden check and a white background.
     */
    public class TemplateAdapter extends EasyRVAdapter<ServicePackageTemplate> {

        public TemplateAdapter(Context context, List<ServicePackageTemplate> list) {
            super(context, list, R.layout.trans_buy_item);
        }

        @Override
        protected void onBindData(EasyRVHolder viewHolder, int position, ServicePackageTemplate item) {
            viewHolder.setText(R.id.tv_name, item.getTemplateName());
            viewHolder.setVisible(R.id.selectCheck, (Objects.equals(selectedTemplate.getId(), item.getId())) ? View.VISIBLE : View.INVISIBLE);
            viewHolder.setBackgroundColor(R.id.layout, (Objects.equals(selectedTemplate.getId(), item.getId())) ? getResources().getColor(R.color.greay5) : getResources().getColor(R.color.white));
            viewHolder.setText(R.id.tv_Price, "￥" + item.getPrice());
            // A validity of zero or fewer days is shown as permanent (永久), otherwise as the number
            // of days.
            viewHolder.setText(R.id.tv_time, "有效期：" + (item.getPeriodOfValidity() > 0 ? item.getPeriodOfValidity() + "天" : "永久"));
        }
    }
}
