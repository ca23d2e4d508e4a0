/*
 * Holds the process-wide application object plus static references to the main activity and the
 * current BaseActivity, and routes Handler messages to them. onCreate stores the instance first,
 * then initialises properties, the LitePal database, the uncaught-exception handler and the
 * message store, and reads the config. Only the process whose name equals the application id also
 * tracks activity lifecycles and sets up the small-video recorder. Messages go to the current
 * activity's handler, or to the main activity when there is no current activity or it has no
 * handler. addAccount registers an account of this app's type and turns on periodic sync when the
 * account is first created.
 */
package com.mobile.pro.prokf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.mabeijianxi.smallvideorecord2.JianXiCamera;
import com.mobile.pro.prokf.activity.MainActivity;
import com.mobile.pro.prokf.base.BaseActivity;
import com.mobile.pro.prokf.db.MessageDB;
import com.mobile.pro.prokf.exception.UncaughtGlobalException;
import com.mobile.pro.prokf.service.ScreenReceiver;
import com.mobile.pro.prokf.utils.LogUtil;
import com.mobile.pro.prokf.utils.PathUtil;
import com.mobile.pro.prokf.utils.PropUtil;
import com.mobile.pro.prokf.utils.Util;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.litepal.LitePalApplication;

/**
 * 单例类，用来持有application对象
 */
public class XtApplication extends Application {

	private static final String LOGTAG = "com.mobile.pro.prokf.XtApplication";
    
	private static XtApplication instance;
	/**
	 * Read by sendMainActivityMessage as the fallback target; no code in this class assigns it.
	 */
	public static MainActivity mainActivity;
	public static BaseActivity curActivity;

    // Value of mAccountType must match authenticator definition in xml folder.
    static String ACCOUNT_TYPE = BuildConfig.APPLICATION_ID;
	/**
	 * Authority that addAccount marks syncable and schedules for automatic and periodic sync.
	 */
	static String CONTENT_AUTHORITY = "com.mobile.pro.prokf.provider";// 同步的授权
    
	public XtApplication() {
    }
    
    /**
     * Uses the current activity's handler when there is one. If curActivity is null, or its
     * getHandler returns null (as AboutAppActivity's does), the message goes to the main activity
     * instead.
     */
    public static void sendCurActivityMessage(Message message){
    	if(curActivity!=null){
    		Handler handler = curActivity.getHandler();
    		if(handler!=null){
    			handler.sendMessage(message);
    		}else{
    			sendMainActivityMessage(message);
    		}
    	}else{
    		sendMainActivityMessage(message);
    	}
    }
    
    /**
     * Drops the message without error when mainActivity is null.
     */
    public static void sendMainActivityMessage(Message message){
    	if(mainActivity!=null){
    		Handler handler = mainActivity.getHandler();
    		handler.sendMessage(message);
    	}
    }
    
    /**
     * Returns null and logs a warning when called before onCreate has run in this process.
     */
    public static XtApplication getInstance() {
        if (instance == null) {
        	LogUtil.w("application", "[XtApplication] instance is null.");
        }
        return instance;
    }
	
	@Override
	public void onCreate() {
		super.onCreate();

		// Stored before the init calls below, so any of them that calls getInstance gets this
		// object.
		instance = this;
		
		PropUtil.init(this);
		LitePalApplication.initialize(this);// 初始化数据库
		UncaughtGlobalException.getInstance().init(getApplicationContext());// 注册刚刚创建的uncaught异常处理器

		MessageDB.init(this);
		// Application.onCreate runs in every process of the app, so the process name decides the
		// extra setup. The main process, named exactly as the application id, gets lifecycle
		// tracking and video setup. It and any process whose name contains "prokfImService" also
		// read the config with the application context.
		String processName = Util.getProcessName(this, android.os.Process.myPid());
		if (processName != null) {
			boolean isdef = processName.equals(BuildConfig.APPLICATION_ID);
			if (isdef) {
				registBackCall();
				initSmallVideo(this);
			}
			if (isdef || processName.indexOf("prokfImService") >= 0) {
				SysConfig.readConfig(getApplicationContext());
			}
		}
		// Runs in every process, including those whose process name lookup returned null.
		SysConfig.readConfig(this);
	}

	/**
	 *
	 * Description 注册周期回调
	 *
	 */
	private void registBackCall(){
        // curActivity keeps the last BaseActivity that was created, started or resumed. It is
        // cleared when that activity is destroyed.
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
				// Activities not derived from BaseActivity leave curActivity as it was.
				if(activity instanceof BaseActivity){
					curActivity = (BaseActivity) activity;
				}
            }

            @Override
            public void onActivityStarted(Activity activity) {
				if(activity instanceof BaseActivity){
					curActivity = (BaseActivity) activity;
				}
            }

            @Override
            public void onActivityResumed(Activity activity) {
				if(activity instanceof BaseActivity){
					curActivity = (BaseActivity) activity;
				}
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
				// Compares by identity. If activity A was replaced by B as current and A is
				// destroyed later, B stays current.
				if(curActivity == activity){
					curActivity = null;
				}
            }
        });
	}

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // System.gc only requests a collection; the VM may ignore it.
        System.gc();
    }

    /**
     * APP初始化时调用。
     * @param context 上下文
     */
    public static void initSmallVideo(Context context) {
        // 初始化拍小视频SDK，设置拍摄视频的缓存路径
        PathUtil.getInstance().init(context);
        // The movie path comes from PathUtil, initialised just above, and gets a trailing "/" so
        // the cache path ends in a separator.
        JianXiCamera.setVideoCachePath(PathUtil.getInstance().getMovepath() + "/");
        JianXiCamera.initialize(false,null);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    /**
     * Listens on the application context for screen-on, screen-off and user-present (unlock)
     * broadcasts.
     */
    private void registerScreenReceiver(){
        ScreenReceiver screenReceiver = new ScreenReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        intentFilter.addAction(Intent.ACTION_USER_PRESENT);
        registerReceiver(screenReceiver, intentFilter);
    }

    private void closeAndroidPDialog(){
        try {
            Class<?> aClass = Class.forName("android.content.pm.PackageParser$Package");
            Constructor<?> declaredConstructor = aClass.getDeclaredConstructor(String.class);
            declaredConstructor.setAccessible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // 禁用隐藏api的警告弹窗
            Class<?> clazz = Class.forName("android.app.ActivityThread");
            // currentActivityThread is a static method, so it is invoked with a null receiver.
            Method currentActivityThread = clazz.getDeclaredMethod("currentActivityThread");
            currentActivityThread.setAccessible(true);
            Object activityThread = currentActivityThread.invoke(null);
            Field mHiddenApiWarningShown = clazz.getDeclaredField("mHiddenApiWarningShown");
            mHiddenApiWarningShown.setAccessible(true);
            mHiddenApiWarningShown.setBoolean(activityThread, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }




    public void addAccount() {
        AccountManager accountManager = (AccountManager) getSystemService(ACCOUNT_SERVICE);
        // Reuses the first existing account of this type; otherwise builds one named after the app
        // label.
        Account[] accounts = accountManager.getAccountsByType(ACCOUNT_TYPE);
        Account account=null;
        if (accounts.length > 0) {
            account = accounts[0];
        } else {
            account = new Account(getString(R.string.app_name), ACCOUNT_TYPE);
        }

        try {
            // addAccountExplicitly returns false when the account already exists. A reused account
            // therefore skips the sync setup, and only a newly added one gets it.
            boolean isSuccess = accountManager.addAccountExplicitly(account, null, null);
            // 如果添加成功且是首次添加，则对该账号进行同步
            if (isSuccess) {
                ContentResolver.setIsSyncable(account, CONTENT_AUTHORITY, 1);
                //ContentResolver.setSyncAutomatically() 同步轮询
                ContentResolver.setSyncAutomatically(account, CONTENT_AUTHORITY, true);
                // Schedules a periodic sync with no extras; the period argument is given in
                // seconds.
                ContentResolver.addPeriodicSync(account, CONTENT_AUTHORITY, Bundle.EMPTY, 30);
            }
        } catch (Exception e) {
        }
    }
}
