/*
 * Shows the result of a fund withdrawal. initView reads an amount and an integer result code from
 * the launching Intent, and initData turns the code into a message. Of the two buttons, one simply
 * closes the screen and the other opens UserWithDrawActivity and then closes this one.
 */
package com.mobile.pro.prokf.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.mobile.pro.prokf.R;
import com.mobile.pro.prokf.base.BaseActivity;

import java.text.NumberFormat;

public class TransferResultActivity extends BaseActivity {

    private TextView resultInfo;
    private Button finishButton, goButton;
    private TextView resultmoney;
    /**
     * The currency formatter follows the device's default locale, so the symbol and digit grouping
     * it prints vary by locale.
     */
    private NumberFormat format = NumberFormat.getCurrencyInstance();
    private float transferCount;
    private int resultCode;


    @Override
    public void initView() {
        setContentView(R.layout.activity_transfer_result);
        resultInfo = (TextView) findViewById(R.id.resultInfo);
        resultmoney = (TextView) findViewById(R.id.resultmoney);
        finishButton = (Button) findViewById(R.id.finishButton);
        goButton=(Button) findViewById(R.id.goButton);
        // Both extras default to 0 when absent, so a launch without extras shows the plain failure
        // message and no amount.
        transferCount=getIntent().getFloatExtra("transferCount",0);
        resultCode=getIntent().getIntExtra("resultCode",0);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        tv_title.setText("资金转出结果");

        // Codes -1 through 6 each map to fixed text, and any other value falls to the
        // unknown-result message. Only 1 (success) and 2 (still processing) also fill resultmoney,
        // with the formatted amount followed by 元.
        if(resultCode==-1){
            resultInfo.setText("\uE654不支持的转出方式");
        }
        else if(resultCode==0){
            resultInfo.setText("转出失败");
        }
        else if(resultCode==1){
            resultInfo.setText("\uE61A转出成功");
            resultmoney.setText(format.format(transferCount) + "元");
        }
        else if(resultCode==2){
            resultInfo.setText("转出订单正在处理中，请稍候再查询结果");
            resultmoney.setText(format.format(transferCount) + "元");
        }
        else if(resultCode==3){
            resultInfo.setText("\uE654以前还有未处理完的订单，不能进行转出");
        }else if(resultCode==4){
            resultInfo.setText("\uE654未绑定收款帐号，转出失败");
        }else if(resultCode==5){
            resultInfo.setText("\uE654余额不足，转出失败");
        }else if(resultCode==6){
            resultInfo.setText("\uE654密码错误，转出失败");
        }else{
            resultInfo.setText("\uE654系统错误，结果未知");
        }

    }

    @Override
    public void initListener() {
        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        goButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing after starting the withdrawal screen removes this result page from the
                // back stack, so Back does not return to it.
                goActivity(UserWithDrawActivity.class);
                finish();
            }
        });
    }

    @Override
    public Handler getHandler() {
        return null;
    }


}
