/*
 * Downloads an update APK through the system DownloadManager and installs it only if the file is
 * this same package, signed like the installed app. onStartCommand reads the "downUrl" extra,
 * enqueues the download and registers a completion receiver. The receiver ignores downloads with
 * another id, checks the result and then stops the service, whose onDestroy unregisters the
 * receiver. On Android O and later a missing install permission blocks the install and shows a
 * dialog asking for it, leaving the file path in Updater.apkPath.
 */
package com.mobile.pro.prokf.update;

import android.Manifest;
import android.app.DownloadManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;

import com.mobile.pro.prokf.R;
import com.mobile.pro.prokf.XtApplication;
import com.mobile.pro.prokf.dialog.CommAlertDialog;
import com.mobile.pro.prokf.dialog.DialogListener;

import java.io.File;
import java.util.Arrays;

public class UpdateService extends Service {
	/**
	 * Holds the id returned by enqueue, which lets the receiver ignore completions of other
	 * downloads.
	 */
	private long downId;
	private String downUrl;
	private String apkPath;
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	DownloadManager manager;
	DownloadCompleteReceiver receiver;
	/**
	 * Must run after downUrl is set, since the request is built from it.
	 */
	private void initDownManager() {
		manager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
		receiver = new DownloadCompleteReceiver();
		//设置下载地址
		DownloadManager.Request down = new DownloadManager.Request(Uri.parse(downUrl));
		// 设置允许使用的网络类型，这里是移动网络和wifi都可以
		down.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
		//下载时，通知栏显示途中
		if (Build.VERSION.SDK_INT >= 11) {
			down.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
		}
		down.setVisibleInDownloadsUi(true);

		down.setDestinationInExternalFilesDir(this, Environment.DIRECTORY_DOWNLOADS, "moning.apk");
		down.setTitle("下载" + getResources().getString(R.string.app_name) + "更新安装包");
		down.setMimeType("application/vnd.android.package-archive");
		downId = manager.enqueue(down);
		// The receiver is created and registered only here, so a service started without the extra
		// has none, and onDestroy's null check skips unregistering.
		registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A start without the "downUrl" extra, or with a null intent, enqueues nothing; stopSelf
		// is called only from the receiver.
		if (intent!=null && intent.hasExtra("downUrl")) {
			downUrl = intent.getStringExtra("downUrl");
			initDownManager();
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		if (receiver!=null) {
			unregisterReceiver(receiver);
		}
		super.onDestroy();
	}

	/**
	 * Returns true only when the archive parses, declares this app's package name, has at least
	 * one signature, and its signature array equals the installed one element by element in order;
	 * an unreadable archive or a failed lookup gives false.
	 */
	private boolean matchesInstalledPackage(String path) {
		try {
			PackageManager pm = getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(path, PackageManager.GET_SIGNATURES);
			if (archive == null || !getPackageName().equals(archive.packageName)) {
				return false;
			}
			PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			Signature[] archiveSignatures = archive.signatures;
			return archiveSignatures != null && archiveSignatures.length > 0
					&& Arrays.equals(archiveSignatures, installed.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
	class DownloadCompleteReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {

			//这里可以取得下载的id，这样就可以知道哪个文件下载完成了。适用与多个下载任务的监听
			if (intent.getAction().equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
				long downId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
				// The local variable shadows the field, hence the qualified
				// UpdateService.this.downId.
				if (downId != UpdateService.this.downId) return;
				DownloadManager.Query query = new DownloadManager.Query();
				query.setFilterById(downId);
				Cursor c = manager.query(query);
				if (c.moveToFirst()) {
					// Only a successful status leads to an install; any other status falls
					// through, and the service stops either way.
					int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
					switch (status) {
						case DownloadManager.STATUS_SUCCESSFUL:
							String apkName = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
							// The local URI string is turned into a file system path for the
							// package and signature checks.
							File apkfile = new File(Uri.parse(apkName).getPath());
							apkPath = apkfile.getAbsolutePath();
							if (matchesInstalledPackage(apkPath)) {
								installApkNew(context);
							}
							break;
					}
				}
				c.close();
				// Stops the service after any completion of this download, which makes onDestroy
				// unregister the receiver.
				stopSelf();
			}
		}

		protected void installApkNew(Context context) {
			boolean hasPermission = true;

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				// Checks the permission against XtApplication.curActivity, so that field must be
				// non-null here.
				hasPermission = ActivityCompat.checkSelfPermission(XtApplication.curActivity, Manifest.permission.REQUEST_INSTALL_PACKAGES) == PackageManager.PERMISSION_GRANTED;
				if (!hasPermission) {
					// Without the permission the path is parked in the static Updater.apkPath, the
					// dialog asks for the permission with request code 2, and no install happens
					// in this call.
					Updater.apkPath = apkPath;
					CommAlertDialog commAlertDialog = new CommAlertDialog();
					commAlertDialog.setAlertMsg("安装应用需要获取安装权限");
					commAlertDialog.setDialogListener(new DialogListener() {
						@Override
						public void onCancel(DialogFragment dialog) {

						}

						@Override
						public void onConfirm(DialogFragment dialog) {
							ActivityCompat.requestPermissions(XtApplication.mainActivity, new String[]{Manifest.permission.REQUEST_INSTALL_PACKAGES}, 2);
						}

						@Override
						public void onClose(DialogFragment dialog) {

						}
					});
					commAlertDialog.show(XtApplication.curActivity.getSupportFragmentManager(), "commAlertDialog");
				}
			}

			if(hasPermission) {
				String path = apkPath;
				Intent intent = new Intent(Intent.ACTION_VIEW);
				Uri contentUri=null;
				File file;
				//判断版本大于等于7.0
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
					// From Android N on, the file is shared through a FileProvider with the
					// authority packageName + ".provider", which must be declared with that exact
					// authority.
					contentUri = FileProvider.getUriForFile(UpdateService.this, UpdateService.this.getPackageName() + ".provider", new File(path));
					// 给目标应用一个临时授权
					intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				} else {
					file = new File(path);
					contentUri = Uri.fromFile(file);
				}
				// setFlags above replaces all flags, so it must come before this addFlags or
				// NEW_TASK would be lost; NEW_TASK is needed because the context is not an
				// Activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
				context.startActivity(intent);
			}

		}
	}
}
