/*
 * Launch screen that loads saved configuration off the main thread and decides where to go next.
 * When the server address, the connection flag or any of the session values is missing, it opens
 * the login screen after one second if the privacy flag is "1" and otherwise shows a privacy
 * dialog. With a complete session it stores the privacy agreement and asks
 * OpenShopManager.tokenEnable whether to continue: true opens the main screen, false resets the
 * configuration and opens login with a message, and an error status also opens the main screen.
 */
package com.mobile.pro.prokf.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.mobile.pro.prokf.R;
import com.mobile.pro.prokf.SysConfig;
import com.mobile.pro.prokf.utils.CheckUrlAddress;
import com.mobile.pro.prokf.utils.DrawInfo;
import com.mobile.pro.prokf.utils.OpenShopManager;
import com.garrotix.rpc.ICallRemoteJavaResponder;

public class SplashActivity extends FragmentActivity {

    /**
     * Used only to post the delayed login start.
     */
    private FrameLayout splash_root;
    /**
     * Keeps the launch flow from starting again when the activity is resumed a second time.
     */
    private boolean launchStarted;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        DrawInfo.measure(this);
        super.onCreate(savedInstanceState);
        // When this activity is not the root of its task it finishes at once, so the task already
        // running comes back to the front.
        if (!isTaskRoot()) {
            finish();
            return;
        }
        setContentView(R.layout.activity_splash);
        splash_root = findViewById(R.id.splash_root);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (launchStarted) {
            return;
        }
        launchStarted = true;
        // Runs on the first resume only. Reading config and syncing addresses happen off the main thread,
        // and all UI work goes back through runOnUiThread.
        new Thread() {
            @Override
            public void run() {
                SysConfig.readConfig(SplashActivity.this.getApplicationContext());
                CheckUrlAddress.syncMainAddress();
                CheckUrlAddress.syncUserServerAddress();
                // Any one missing value sends the user through the login or privacy path instead
                // of checking the token.
                if (TextUtils.isEmpty(SysConfig.mainServerAddress) || !SysConfig.keekConnect || SysConfig.curAgent == null || SysConfig.curAppSite == null || SysConfig.rtmpHost == null || SysConfig.pId == null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // "1" is the stored agreement flag; login then opens after a one
                            // second delay.
                            if (SysConfig.getPrivacyAgree().equalsIgnoreCase("1")) {
                                splash_root.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
                                        startActivity(intent);
                                        SplashActivity.this.overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
                                        finish();
                                    }
                                }, 1000);
                            } else {
                                showPrivacy();
                            }
                        }
                    });
                } else {
                    // The agreement is stored on this path without showing the dialog.
                    SysConfig.savePrivacyAgree();
                    OpenShopManager.tokenEnable(new ICallRemoteJavaResponder() {
                        @Override
                        public void onResult(Object result) {
                            Log.e("onResult", result.toString());
                            // The result is unboxed to a boolean, so it must be a Boolean.
                            boolean bool = (boolean) result;
                            if (bool) {
                                goMain();
                            } else {
                                goLogin();
                            }
                        }

                        @Override
                        public void onStatus(Object errorInfo) {
                            // A failed token check still goes to the main screen.
                            goMain();
                        }
                    });
                }
            }
        }.start();

    }

    /**
     * Posted to the UI thread because it is called from the token responder callback.
     */
    private void goMain() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                startActivity(intent);
                SplashActivity.this.overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
                finish();
            }
        });
    }

    private void goLogin() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Configuration is reset before login opens, and "showMsg" asks the login screen
                // to show a notice.
                SysConfig.reset();
                Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
                intent.putExtra("showMsg", true);
                startActivity(intent);
                SplashActivity.this.overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
                finish();
            }
        });
    }

    /**
     * Builds a non-cancelable notice in which characters 15 to 19 of privacy_info act as a link to
     * the privacy page; those fixed offsets must match the link words in every translation of that
     * string.
     */
    private void showPrivacy() {
        Dialog dialog = new Dialog(this);
        View rootView = LayoutInflater.from(this).inflate(R.layout.privacy_notice, null);
        TextView tv_agree = rootView.findViewById(R.id.tv_agree);
        TextView tv_refuse = rootView.findViewById(R.id.tv_refuse);
        TextView tv_privacy = rootView.findViewById(R.id.tv_privacy);
        SpannableString spannableString = new SpannableString(getString(R.string.privacy_info));
        spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.lightblue)), 15, 19, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ClickableSpan myClickableSpan = new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // Keeps the link colour but removes the default underline.
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(@NonNull View widget) {
                Intent intent = new Intent(SplashActivity.this, WorkSheetServiceActivity.class);
                // The privacy page is loaded from hostadd plus a fixed path inside
                // WorkSheetServiceActivity.
                intent.putExtra("url", SysConfig.hostadd + "/rules/privacy.html");
                startActivity(intent);
            }
        };
        spannableString.setSpan(myClickableSpan, 15, 19, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Without a link movement method the clickable span would not receive taps.
        tv_privacy.setMovementMethod(LinkMovementMethod.getInstance());
        tv_privacy.setText(spannableString);
        tv_agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Agreeing stores the flag, so later launches skip this dialog.
                SysConfig.savePrivacyAgree();
                Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
                startActivity(intent);
                SplashActivity.this.overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
                finish();
            }
        });
        tv_refuse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Refusing closes the app screen without storing agreement, so the dialog shows
                // again next launch.
                SplashActivity.this.finish();
            }
        });
        dialog.setContentView(rootView);
        // Back and outside taps are ignored; only agree or refuse closes the dialog.
        dialog.setCancelable(false);
        dialog.show();
    }
}
