/*
 * Base fragment that inflates the subclass layout, runs init and then initView once the view
 * exists, and loads data lazily. initData runs at most once per instance, the first time the
 * fragment has both a view and a user-visible hint. That moment is reached either in
 * onActivityCreated, if the hint is already set, or later in setUserVisibleHint. The isfirst flag
 * shared by both paths keeps the second one from loading again. The loading dialog and toasts use
 * the same message scheme as BaseActivity, posting to a private Handler.
 */
package com.mobile.pro.prokf.base;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.mobile.pro.prokf.dialog.LoadingDialog;

public abstract class BaseFragment extends Fragment {


    private View mview;
    public String TAG = this.getClass().getName();
    private Bundle mBundle;
    /**
     * True until initData has run through either path. It is never set back.
     */
    private boolean isfirst = true;

    @Override
    public void onPause() {
        super.onPause();
        Log.e("onPause","onPause");
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.e("onStop","onStop");

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e("onDestroy","onDestroy");

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.e("onDestroyView","onDestroyView");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // A hint can arrive before the view exists (mview null), in which case loading waits for
        // onActivityCreated. The bundle saved in onCreate is used because this callback has none.
        if(isVisibleToUser && isVisible() && mview != null && isfirst){
            initData(mBundle);
            isfirst = false;
        }
        super.setUserVisibleHint(isVisibleToUser);
    }


    private LoadingDialog tipDialog = null;
    private DialogInterface.OnCancelListener onCancelListener;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate( savedInstanceState);
        // Kept for the setUserVisibleHint path.
        mBundle = savedInstanceState;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Not attached here: the container adds the returned view itself.
        View view = inflater.inflate(setView(), container, false);
        return view;
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mview = view;
        // The init hook, empty by default, runs before initView.
        init(savedInstanceState);
        initView(mview);
    }

    /**
     * 首次可见时加载数据
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The user-visible hint defaults to true, so a fragment whose host never sets it loads
        // here.
        if(getUserVisibleHint() && mview != null && isfirst){
            initData(savedInstanceState);
            isfirst = false;
        }

        // Runs every time onActivityCreated runs, whether or not data was loaded, and always after
        // initView.
        initListener();
    }

    protected abstract int setView();

    public void init(Bundle savedInstanceState) {
    }

    protected abstract void initView(View mview);

    protected abstract void initData(Bundle savedInstanceState);


    protected abstract void initListener();

    public void openTipDialog(String message) {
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
        onCancelListener = listener;
        mHandler.sendMessage(msg);
    }


    public void closeTipDialog() {
        Message msg = Message.obtain();
        msg.what = CLOSETIPDIALOG;
        mHandler.sendMessage(msg);
    }


    public void showToast(String message) {
        Message msg = Message.obtain();
        msg.what = SHOWTOAST;
        msg.obj = message;
        mHandler.sendMessage(msg);
    }

    public static final int OPENTIPDIALOG = 1;
    public static final int CLOSETIPDIALOG = 0;
    public static final int SHOWTOAST = 2;
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case OPENTIPDIALOG:
                    if (tipDialog == null) {
                        tipDialog = new LoadingDialog();
                    }
                    Bundle data = msg.getData();
                    if (onCancelListener != null) {
                        tipDialog.setListener(onCancelListener);
                    }

                    tipDialog.setMsg((String) msg.obj);
                    boolean key = data.getBoolean("cancelable");
                    tipDialog.setCancelable(key);
                    if (!tipDialog.isAdded()) {
                        // Uses the fragment manager that holds this fragment, not its child
                        // manager.
                        tipDialog.show(getFragmentManager(), "tipDialog");
                    }

                    break;
                case CLOSETIPDIALOG:


                    if (tipDialog != null ) {
                        if(tipDialog.getDialog() == null || tipDialog.getDialog().isShowing()) {
                            tipDialog.dismissAllowingStateLoss();
                        }
                    }
                    // Cleared after every close, so the next open creates a new dialog.
                    tipDialog = null;

                    break;
                case SHOWTOAST:
                    Toast.makeText(getContext(), (String) msg.obj, Toast.LENGTH_SHORT).show();
                    break;

                default:
                    break;
            }
        }
    };

}
