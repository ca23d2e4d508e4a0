/*
 * Shows the app version and a QR image loaded from the server, and offers privacy-policy viewing,
 * update checking and logout. initData and initListener use the views bound in initView, so
 * initView must run first. Logout sends the agent id, a vendor push token and the connection uuid
 * to the remote exitImByAndroid method. On a result it stops the IM service client, saves and
 * resets the config, and finishes with an exit flag for the caller.
 */
package com.mobile.pro.prokf.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.mobile.pro.prokf.R;
import com.mobile.pro.prokf.SysConfig;
import com.mobile.pro.prokf.base.BaseActivity;
import com.mobile.pro.prokf.imClient.ServiceClient;
import com.mobile.pro.prokf.update.Updater;
import com.mobile.pro.prokf.utils.JavaRemoteUtils;
import com.mobile.pro.prokf.utils.ProductUtils;
import com.garrotix.rpc.ICallRemoteJavaResponder;

public class AboutAppActivity extends BaseActivity {
	private Button btn_login_exit;
	private TextView currentvernumber;
	private ImageView qrcode;
	private RelativeLayout rlPrivate,rlCheck;
	private Updater updater;
	/**
	 * True while an update check runs, between the listener's start and end callbacks; while true,
	 * further check clicks are ignored.
	 */
	private boolean isCheck = false;
	
	@Override
	public void initData(Bundle savedInstanceState) {
		currentvernumber.setText("Version " + SysConfig.getVersion(this));
		// Shows the logo while the image loads and also when loading fails.
		Glide.with(this).load(SysConfig.hostadd+"/softDown/qrcode.jpg")
				.asBitmap()
				.placeholder(R.drawable.logo)
				.error(R.drawable.logo)
				.into(qrcode);
	}
	
	@Override
	public void initListener() {
		rlPrivate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AboutAppActivity.this, WorkSheetServiceActivity.class);
				// The privacy page is displayed by WorkSheetServiceActivity, which receives its
				// address in the "url" extra.
				intent.putExtra("url", SysConfig.hostadd +"/rules/privacy.html");
				startActivity(intent);
			}
		});
		
		rlCheck.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The Updater is created once and reused. A click during a running check returns
				// before it replaces the listener or starts another check.
				if(updater==null){
					updater = new Updater();
				}
				if(isCheck) return;
				updater.setListener(new Updater.StatusListener() {
					@Override public void start() { isCheck = true; }
					@Override public void end() { isCheck = false; }
				});
				updater.startCheckNewApk();
			}
		});

		btn_login_exit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openTipDialog("正在注销", false);
				// Picks the push token by ROM: "emui" gives the Huawei token and "miui" the Xiaomi
				// one, while any other system sends null.
				String system = ProductUtils.getSystem();
				String deviceToken = null;
				if(system.equalsIgnoreCase("emui")){
					deviceToken = SysConfig.huaweiDeviceToken;
				}else if(system.equalsIgnoreCase("miui")){
					deviceToken = SysConfig.xiaomiDeviceToken;
				}
				JavaRemoteUtils.getUserServer().callRemoteMethod("mobileMseesageManager", "exitImByAndroid", new ICallRemoteJavaResponder() {
					@Override
					public void onResult(Object arg0) {
						closeTipDialog();
						// The IM service stops and the config is saved and reset before the result
						// with the exit flag is set and the screen closes.
						ServiceClient.serviceClient.stopService();
						SysConfig.saveConfig(AboutAppActivity.this);
						SysConfig.resetBaiduToken(AboutAppActivity.this);
						Intent intent = new Intent();
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra("exitflag", BaseActivity.EXIT_APPLICATION_RESULT_CODE);
						setResult(Activity.RESULT_OK,intent);
						finish();
					}
					@Override
					public void onStatus(Object arg0) {
						// onStatus is handled as a failed logout: the dialog closes, a toast is
						// shown and no local state is cleared.
						closeTipDialog();
						showToast("注销失败，请检查网络");
					}
				},new Object[]{SysConfig.curAgentId,deviceToken,SysConfig.connectuuid});
			}
		});
	}

	@Override
	public void initView() {
		setContentView(R.layout.activity_about_app);
		btn_login_exit = (Button) findViewById(R.id.btn_login_exit);
		currentvernumber = (TextView) findViewById(R.id.currentvernumber);
		rlCheck = (RelativeLayout) findViewById(R.id.rlCheck);
		rlPrivate = (RelativeLayout) findViewById(R.id.rl_private);
		qrcode = (ImageView) findViewById(R.id.qrcode);

		// The tv_test view opens the license-plate scanning screen.
		findViewById(R.id.tv_test).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(AboutAppActivity.this,ScanLicensePlateActivity.class));
			}
		});
	}

	@Override
	public Handler getHandler() {
		// A null handler makes XtApplication.sendCurActivityMessage send messages to the main
		// activity while this screen is current.
		return null;
	}
}
