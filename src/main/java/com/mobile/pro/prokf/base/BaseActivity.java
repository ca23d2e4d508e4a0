/*
 * Base screen for the app's activities. onCreate sets up the status bar and the swipe-back edge,
 * then calls the subclass hooks in a fixed order: initView, then lookup of the shared title-bar
 * and search views, then initData and initListener. The loading dialog and toasts are driven
 * through one Handler, so callers only post a message and the dialog work runs on the handler's
 * thread. The open and close methods share the tipDialog and onCancelListener fields with that
 * handler. The navigation helpers and finish add matching slide animations.
 */
package com.mobile.pro.prokf.base;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.mobile.pro.prokf.R;
import com.mobile.pro.prokf.dialog.LoadingDialog;
import com.mobile.pro.prokf.utils.DrawInfo;
import com.yuyh.library.imgsel.utils.StatusBarCompat;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

public abstract class BaseActivity extends SwipeBackActivity implements View.OnClickListener {
    /**
     * Taken from the runtime class, so each subclass logs under its own name.
     */
    public String TAG = this.getClass().getName();
    public static int softHeight = 0;
    /**
     * Reused across repeated opens until a close message sets it back to null.
     */
    private LoadingDialog tipDialog = null;
    /**
     * Written by openTipDialog before its message is sent and read only when the message is
     * handled, so a second open that comes before the first is handled applies the newer listener.
     */
    private DialogInterface.OnCancelListener onCancelListener;

    public Handler getBaseHandler() {
        return mHandler;
    }
    public static final int OPENTIPDIALOG = 1;
    public static final int CLOSETIPDIALOG = 0;
    public static final int SHOWTOAST = 2;

    public static final int EXIT_APPLICATION_REQUEST_CODE = 9000;
    public static final int EXIT_APPLICATION_RESULT_CODE = 9001;

    protected ImageView iv_search;
    protected EditText et_search;
    protected RelativeLayout rl_search_input;
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the activity, and
     * every case below runs there.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case OPENTIPDIALOG:
                    if (tipDialog == null) {
                        tipDialog = new LoadingDialog();
                    }
                    Bundle data = msg.getData();
                    // Only a non-null listener is applied, so passing null leaves whatever
                    // listener a reused dialog already holds.
                    if (onCancelListener != null) {
                        tipDialog.setListener(onCancelListener);
                    }

                    tipDialog.setMsg((String) msg.obj);
                    // The key must match the one put in openTipDialog. getBoolean returns false
                    // when the key is absent.
                    boolean key = data.getBoolean("cancelable");
                    tipDialog.setCancelable(key);
                    // A repeat open while the dialog is already added only updates its text and
                    // cancelable flag instead of showing the same fragment twice.
                    if (!tipDialog.isAdded()) {
                        tipDialog.show(getSupportFragmentManager(), "tipDialog");
                    }

                    break;
                case CLOSETIPDIALOG:


                    if (tipDialog != null ) {
                        // Dismisses when the dialog is not built yet (getDialog is null) or is on
                        // screen. dismissAllowingStateLoss does not throw after the activity state
                        // has been saved.
                        if(tipDialog.getDialog() == null || tipDialog.getDialog().isShowing()) {
                            tipDialog.dismissAllowingStateLoss();
                        }
                    }
                    // Cleared in every case, so the next open builds a fresh dialog.
                    tipDialog = null;

                    break;
                case SHOWTOAST:
                    Toast.makeText(BaseActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
                    break;


                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The translucent status bar is requested only on API 19 and 20.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        DrawInfo.measure(this);
        // measure runs first so sys_width is read after it. With a width of 1080, 1080 * 0.4f
        // gives 432, which is then passed through px2dip.
        int touchEdgeSize = DrawInfo.px2dip(this, DrawInfo.sys_width * 0.4f);
        getSwipeBackLayout().setEdgeSize(touchEdgeSize);//touch the edge of the screen,can move

        // initView runs before the lookups below so that the layout it sets is in place. The
        // content frame must then have a first child, or parentView is null.
        initView();
        ViewGroup contentFrameLayout = (ViewGroup) getWindow().getDecorView().findViewById(android.R.id.content);
        View parentView = contentFrameLayout.getChildAt(0);
        parentView.setFitsSystemWindows(true);
        StatusBarCompat.compat(this,ContextCompat.getColor(this,R.color.title_bar_bg));
        // Shared title-bar and search views. Each stays null when the subclass layout lacks that
        // id.
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_right = (TextView) findViewById(R.id.tv_right);
        iv_right = (ImageView) findViewById(R.id.iv_right);

        iv_search = (ImageView) findViewById(R.id.iv_search);
        et_search = (EditText) findViewById(R.id.et_search);
        rl_search_input = (RelativeLayout) findViewById(R.id.rl_search_input);


        // Only iv_back and tv_right get this activity as their click listener, and the base
        // onClick reacts only to iv_back, so subclasses handle tv_right themselves.
        if (iv_back != null) {
            iv_back.setOnClickListener(this);
        }
        if (tv_right != null) {
            tv_right.setOnClickListener(this);
        }

        // Runs after the shared views are looked up, so both hooks can use them.
        initData(savedInstanceState);
        initListener();

    }
    public ImageView iv_back;
    public TextView tv_title;
    public TextView tv_right;
    public ImageView iv_right;
    public void closeTipDialog() {
        Message msg = Message.obtain();
        msg.what = CLOSETIPDIALOG;
        mHandler.sendMessage(msg);
    }


    public void showToast(String text) {
        Message msg = Message.obtain();
        msg.what = SHOWTOAST;
        msg.obj = text;
        mHandler.sendMessage(msg);
    }
    public void openTipDialog(String message) {
        // The short overloads default to cancelable true and no cancel listener.
        openTipDialog(message, true,null);
    }
    public void openTipDialog(String message, boolean Cancelable) {
        openTipDialog(message, Cancelable,null);
    }
    public void openTipDialog(String message, DialogInterface.OnCancelListener listener) {
        openTipDialog(message, true,listener);
    }

    public void openTipDialog(String message, boolean Cancelable, DialogInterface.OnCancelListener listener) {

        Message msg = Message.obtain();
        msg.what = OPENTIPDIALOG;
        msg.obj = message;
        Bundle data = new Bundle();
        data.putBoolean("cancelable", Cancelable);
        msg.setData(data);
        // The listener travels in the field rather than in the message.
        onCancelListener = listener;
        mHandler.sendMessage(msg);
    }


    //隐藏软键盘
    public void KeyBoardCancle(FragmentActivity activity) {
        // Hides the keyboard unless the window's soft input mode is exactly STATE_HIDDEN. A
        // focused view is needed to supply the window token.
        if (activity.getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            if (activity.getCurrentFocus() != null)
                ((InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);

        }

    }
    //虚拟键盘是否显示
    public boolean isshowKeyboard(FragmentActivity activity) {
        // Reads the declared soft input mode rather than the keyboard's live state. It is true
        // only for exactly STATE_VISIBLE with a focused view.
        if (activity.getWindow().getAttributes().softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE) {
            if (activity.getCurrentFocus() != null) {

                return true;
            }
        }
        return false;
    }

    public abstract void initData(Bundle savedInstanceState);

    public abstract void initView();

    public abstract void initListener();

    public abstract Handler getHandler();

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                // The back arrow goes through finish, so the reverse slide plays.
                finish();
                break;

            default:
                break;
        }
    }


    public void goActivity(Class<?> o) {
        Intent intent = new Intent(BaseActivity.this,
                o);
        startActivity(intent);
        // Called right after starting the activity, so this transition uses these animations.
        overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
    }

    public void goActivityForResult(Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode);
        overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
    }
    public void goActivity(Intent intent) {
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
    }

    @Override
    public void finish() {
        super.finish();
        // After super.finish, the slide runs in the opposite direction to goActivity.
        overridePendingTransition(R.anim.slide_in_from_left,
                R.anim.slide_out_to_right);
    }


}
