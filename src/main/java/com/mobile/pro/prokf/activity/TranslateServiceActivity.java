/*
 * This is the settings screen for message translation. Two spinners pick the language for received
 * and sent messages, and two toggles switch each direction on or off. initData fills both spinners
 * from parallel resource arrays of codes and labels and preselects the codes held in SysConfig's
 * static fields. Every listener writes its change back into those fields and persists them at once
 * through SysConfig.saveConfig. The title-bar text view opens TransSourceActivity.
 */
package com.mobile.pro.prokf.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.blankj.utilcode.util.LogUtils;
import com.mobile.pro.prokf.R;
import com.mobile.pro.prokf.SysConfig;
import com.mobile.pro.prokf.base.BaseActivity;

public class TranslateServiceActivity extends BaseActivity {

    private Spinner receiveSpinner,sendSpinner;
    private ToggleButton receiveToggle,sendToggle;
    private TextView tvTans;

    // 资源数组
    private String[] languageCodes;
    /**
     * This array runs parallel to languageCodes, so a spinner position is used directly as an
     * index into the codes. Both arrays must therefore keep the same order and length.
     */
    private String[] languageLabels;

    @Override
    public void initView() {
        setContentView(R.layout.activity_translate_service);
        TextView title=findViewById(R.id.tv_title);
        title.setText("翻译服务");

        tvTans=findViewById(R.id.tv_right);
        tvTans.setText("资源包管理");

        receiveSpinner = findViewById(R.id.receiveTranslateLanguage);
        sendSpinner = findViewById(R.id.sendTranslateLanguage);
        receiveToggle=findViewById(R.id.receiveTranslate);
        sendToggle=findViewById(R.id.sendTranslate);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // 获取资源中定义的语言数组
        languageCodes = getResources().getStringArray(R.array.language_codes);
        languageLabels = getResources().getStringArray(R.array.language_labels);

        // 接收与发送翻译 Spinner 共用同一个适配器
        ArrayAdapter<String> adapter = new ArrayAdapter<>(
                this,
                android.R.layout.simple_spinner_item,
                languageLabels
        );
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        receiveSpinner.setAdapter(adapter);
        // 设置默认选项
        int defaultReceiveIndex = getCodeIndex(languageCodes, SysConfig.receiveTransLng);
        // When the stored code is not in the array, the result is -1 and no selection is set. The
        // spinner then stays on its first entry.
        if (defaultReceiveIndex != -1) {
            receiveSpinner.setSelection(defaultReceiveIndex);
        }

        // 配置发送翻译 Spinner
        sendSpinner.setAdapter(adapter);
        // 设置默认选项
        int defaultSendIndex = getCodeIndex(languageCodes, SysConfig.sendTransLng);
        if (defaultSendIndex != -1) {
            sendSpinner.setSelection(defaultSendIndex);
        }
        // Restores both toggle states from SysConfig before any user interaction.
        sendToggle.setChecked(SysConfig.sendTransEnable);
        receiveToggle.setChecked(SysConfig.receiveTransEnable);
    }

    @Override
    public void initListener() {

        tvTans.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goActivity(TransSourceActivity.class);
            }
        });

        receiveSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // 获取对应的资源代码
                SysConfig.receiveTransLng= languageCodes[position];
                SysConfig.saveConfig(TranslateServiceActivity.this);
                // Logs at error level under the tag recelanguage. It prints the field and the
                // array entry, which are the same value just assigned.
                LogUtils.e("recelanguage",SysConfig.receiveTransLng,languageCodes[position]);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // 默认不处理
            }
        });

        sendSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // 获取对应的资源代码
                SysConfig.sendTransLng= languageCodes[position];
                SysConfig.saveConfig(TranslateServiceActivity.this);
                LogUtils.e("sendlanguage",SysConfig.sendTransLng,languageCodes[position]);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // 默认不处理
            }
        });

        // Each toggle change is saved immediately, so the setting persists even if the user leaves
        // without any further action.
        receiveToggle.setOnCheckedChangeListener((buttonView, receiveTransEnable) -> {
            SysConfig.receiveTransEnable=receiveTransEnable;
            SysConfig.saveConfig(this);
        });

        sendToggle.setOnCheckedChangeListener((buttonView, sendTransEnable) -> {
            SysConfig.sendTransEnable=sendTransEnable;
            SysConfig.saveConfig(this);
        });
    }

    @Override
    public Handler getHandler() {
        return null;
    }


    /**
     * 根据资源代码获取索引
     *
     * @param codes     资源代码数组
     * @param targetCode 目标代码
     * @return 对应索引，若未找到返回 -1
     */
    private int getCodeIndex(String[] codes, String targetCode) {
        // This is a linear search that returns the first matching index. For example, codes {a, b,
        // c} with target b returns 1. A null targetCode never matches, so the result is -1.
        for (int i = 0; i < codes.length; i++) {
            if (codes[i].equals(targetCode)) {
                return i;
            }
        }
        return -1;
    }
}
