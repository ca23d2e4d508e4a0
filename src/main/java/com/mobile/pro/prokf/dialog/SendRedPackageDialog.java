/*
 * Shows a centred dialog for tipping one recipient with a red packet. It displays the recipient's
 * name and round head icon, then fills the amount field with random values every 50 ms until a
 * non-zero one settles. On send it checks the amount and opens PayRedPackageActivity. Call
 * setRedPackage, and normally setRelationTitle and setServerAddress, before the dialog is shown:
 * onCreateView reads the packet at once and onClick passes all three on as intent extras. The
 * fragment keeps its inflated view and its roll counter when the view is created again.
 */
package com.mobile.pro.prokf.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.bumptech.glide.Glide;
import com.mobile.pro.prokf.R;
import com.mobile.pro.prokf.SysConfig;
import com.mobile.pro.prokf.activity.PayRedPackageActivity;
import com.mobile.pro.prokf.base.BaseActivity;
import com.mobile.pro.prokf.customview.CycleTransform;
import com.mobile.pro.prokf.utils.RedPackageUtil;
import com.garrotix.biz.service.bean.RedPackage;

public class SendRedPackageDialog extends DialogFragment implements View.OnClickListener {

    private View dialogView;
    private TextView closebutton;
    private EditText moneyred;
    private TextView moneyedit,agentNametv;
    private Button sendRedPackageButton;
    private DialogListener dialogListener;
    private ImageView headIcon;

    /**
     * Holds the recipient and the amount. It must be non-null before onCreateView runs, and
     * onClick writes the chosen amount into it before passing it to the payment screen.
     */
    private RedPackage redPackage;
    private String relationTitle;
    private String serverAddress;

    /**
     * Counts scheduled random rolls; getRadomRedMoney checks the amount only once this exceeds 20.
     * Nothing here sets it back to 0, so a second onCreateView on the same instance checks
     * straight away instead of rolling again.
     */
    private int getredcount = 0;

    public String getRelationTitle() {
        return relationTitle;
    }

    public void setRelationTitle(String relationTitle) {
        this.relationTitle = relationTitle;
    }

    public RedPackage getRedPackage() {
        return redPackage;
    }

    public void setRedPackage(RedPackage redPackage) {
        this.redPackage = redPackage;
    }

    public String getServerAddress() {
        return serverAddress;
    }

    public void setServerAddress(String serverAddress) {
        this.serverAddress = serverAddress;
    }

    public void setDialogListener(DialogListener dialogListener) {
        this.dialogListener = dialogListener;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.DialogStyle);
    }
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle
            savedInstanceState) {
        Dialog dialog=getDialog();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        Window window=dialog.getWindow();
        WindowManager.LayoutParams wL=window.getAttributes();
        wL.gravity= Gravity.CENTER;
        window.setAttributes(wL);
        // The view is inflated only once and kept in dialogView; later calls reuse the same view
        // and its listeners.
        if(dialogView==null) {
            dialogView = inflater.inflate(R.layout.dialog_send_redpackage, container);
            closebutton = dialogView.findViewById(R.id.closebutton);
            moneyedit = dialogView.findViewById(R.id.moneyedit);
            agentNametv = dialogView.findViewById(R.id.agentName);
            moneyred = dialogView.findViewById(R.id.moneyred);
            headIcon = dialogView.findViewById(R.id.headIcon);
            sendRedPackageButton = dialogView.findViewById(R.id.sendRedPackageButton);
            closebutton.setOnClickListener(this);
            moneyedit.setOnClickListener(this);
            sendRedPackageButton.setOnClickListener(this);
        }else{
            // A view can have only one parent, so the kept view is detached from the previous
            // dialog window before it is returned again; attaching it while it still has a parent
            // would throw.
            ViewGroup parent = (ViewGroup) dialogView.getParent();
            if (parent != null) {
                parent.removeView(dialogView);
            }
        }

        agentNametv.setText(redPackage.getAcceptRedPackageAgentName());
        // The head icon URL is the recipient's host address plus the getHeadIcon path and the user
        // id, e.g. host A and id 7 give A/getHeadIcon?userId=7.
        final String agentHeadUrl=redPackage.getAcceptRedPackageAgentHostAddress()+"/getHeadIcon?userId="+redPackage.getAcceptRedPackageAgentId();
        // Loads the icon as a bitmap cropped by CycleTransform, showing default_head while loading
        // and on failure; any exception while setting up the load is only printed, so the dialog
        // still opens.
        try {
            Glide.with(getContext())
                    .load(agentHeadUrl)
                    .asBitmap()
                    .transform(new CycleTransform(getContext()))
                    .placeholder(R.drawable.default_head)
                    .error(R.drawable.default_head)
                    .into(headIcon);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        getRadomRedMoney();
        return dialogView;
    }

    /**
     * Rolls the amount: each call schedules a Runnable 50 ms later that writes a new
     * RedPackageUtil value into moneyred and calls this method again, then increments getredcount.
     * Starting from 0, the 22nd call sees a count of 21, after 21 rolls or about 1.05 s, and stops
     * if the shown amount is non-zero, enabling the send button. If the amount is 0 the count
     * drops to 10, which gives 11 more rolls before the next check.
     */
    private void getRadomRedMoney() {
        if (getredcount > 20) {
            float redValue=Float.parseFloat(moneyred.getText().toString().trim());
            if (redValue==0) {
                getredcount = 10;
            }else {
                sendRedPackageButton.setEnabled(true);
                return;
            }
        }
        // Handler() binds to the calling thread's looper, here the main thread, since onCreateView
        // makes the first call, so every setText runs on the UI thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // 50ms 反復
                float rand= RedPackageUtil.getRadomRed();
                moneyred.setText(String.valueOf(rand));
                getRadomRedMoney();
            }
        }, 50);
        getredcount++;
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.closebutton:
                dismiss();
                break;
            case R.id.sendRedPackageButton:
                // Checks run in the order empty, above 20, zero, then tipping oneself; the first
                // that fails shows a toast and leaves the dialog open.
                if (TextUtils.isEmpty(moneyred.getText().toString().trim())) {
                    ((BaseActivity) getActivity()).showToast("请输入红包金额");
                    return;
                }
                float sendMaxMoney=Float.parseFloat("20");
                float redValue=Float.parseFloat(moneyred.getText().toString().trim());
                // Only strictly greater values are rejected, so 20 passes and 20.01 does not.
                if (redValue>sendMaxMoney) {
                    ((BaseActivity) getActivity()).showToast("红包不能超过20元");
                    return;
                }
                if (redValue==0) {
                    ((BaseActivity) getActivity()).showToast("红包不能为0.00元");
                    return;
                }
                // The recipient id is compared case-insensitively with SysConfig.curAgentId.
                if(redPackage.getAcceptRedPackageAgentId().equalsIgnoreCase(SysConfig.curAgentId)){
                    ((BaseActivity) getActivity()).showToast("不能打赏自己");
                    return;
                }
                // The amount is stored in the packet before the packet goes into the intent, so
                // the payment screen receives it.
                redPackage.setMoneyCount(redValue);
                // 跳转支付界面
                Intent intent=new Intent(getContext(), PayRedPackageActivity.class);
                intent.putExtra("payName","打赏红包("+redPackage.getAcceptRedPackageAgentName()+")");
                intent.putExtra("relationTitle",relationTitle);
                intent.putExtra("redPackage",redPackage);
                intent.putExtra("serverAddress",serverAddress);
                ((BaseActivity) getActivity()).goActivity(intent);
                // Dismissed only after the payment activity has been started; every failed check
                // above returns before this point.
                dismiss();
                break;
        }
    }
}
