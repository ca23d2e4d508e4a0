/*
 * Checks a server-side XML file for a newer app version and, if one exists, asks the user through
 * a dialog to start UpdateService with its download URL. startCheckNewApk sends the request. The
 * response handler reports start and end to the optional StatusListener, reads the version and
 * URL, compares the version with the installed one, and shows either the update dialog or a "no
 * update" toast. apkPath is a static slot that UpdateService fills when the install permission
 * still has to be granted.
 */
package com.mobile.pro.prokf.update;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.mobile.pro.prokf.SysConfig;
import com.mobile.pro.prokf.XtApplication;
import com.mobile.pro.prokf.dialog.CommAlertDialog;
import com.mobile.pro.prokf.dialog.DialogListener;
import com.mobile.pro.prokf.utils.HttpUtils;
import com.mobile.pro.prokf.utils.XmlDoc;

import org.apache.http.Header;
import org.dom4j.Element;

import java.util.List;

public class Updater {
	private String vernumber;
	private String downUrl;
	public static String apkPath;
	private StatusListener listener;
	/**
	 * end is called on HTTP failure, on unparsable XML and after a completed check.
	 */
	public interface StatusListener{
		void start();
		void end();
	}

	public void setListener(StatusListener listener) {
		this.listener = listener;
	}

	/**
	 * Returns -1, 0 or 1 like a comparator; missing trailing parts count as 0, so "1.2" equals
	 * "1.2.0", and "1.10" is newer than "1.9" because parts compare as numbers, not as text. A
	 * null version has no parts.
	 */
	private static int compareVersion(String a, String b) {
		String[] pa = a == null ? new String[0] : a.split("\\.");
		String[] pb = b == null ? new String[0] : b.split("\\.");
		for (int k = 0; k < Math.max(pa.length, pb.length); k++) {
			int x = k < pa.length ? parsePart(pa[k]) : 0;
			int y = k < pb.length ? parsePart(pb[k]) : 0;
			if (x != y) {
				return x < y ? -1 : 1;
			}
		}
		return 0;
	}

	private static int parsePart(String s) {
		try {
			// Trims before parsing, so " 3" gives 3; any failure gives 0.
			return Integer.parseInt(s.trim());
		} catch (Exception ex) {
			return 0;
		}
	}

	public void startCheckNewApk(){
		HttpUtils.getClient().get(SysConfig.hostadd+"/softDown/apkversion.xml", null, new HttpAsyncHttpResponseHandler());
	}
	private class HttpAsyncHttpResponseHandler extends AsyncHttpResponseHandler{
		@Override
		public void onStart() {
			super.onStart();
			if(listener!=null){
				listener.start();
			}
		}

		@Override
		public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
			if(listener!=null){
				listener.end();
			}
		}

		@Override
		public void onSuccess(int i, Header[] headers, byte[] bytes) {
			// Decodes the bytes with the platform default charset.
			String xmlstr = new String(bytes);
			Log.e("xmlstr",xmlstr);
			XmlDoc xmlDoc;
			try {
				xmlDoc = new XmlDoc(xmlstr);
			} catch (Exception e) {
				if(listener!=null){
					listener.end();
				}
				return;
			}
			Element element = xmlDoc.getDocument().getRootElement();
			// The root's first child is read as the version and its second as the download URL;
			// fewer than two children throws IndexOutOfBoundsException before listener.end runs.
			List<Element> list = element.elements();
			Element ele = list.get(0);
			vernumber = ele.getTextTrim();
			// The dotted versions are compared part by part: "2.0" is newer than "1.9.9". A part
			// that fails to parse counts as 0.
			ele = list.get(1);
			downUrl = ele.getTextTrim();
			String oldversionstr = SysConfig.getVersion(XtApplication.getInstance());
			// Offers the update only when the server version is strictly greater; an equal or
			// older version goes to the toast branch.
			if (compareVersion(vernumber, oldversionstr) > 0) {
				//更新动作
				CommAlertDialog commAlertDialog = new CommAlertDialog();
				commAlertDialog.setAlertMsg("发现新版本，请及时更新");
				commAlertDialog.setDialogListener(new DialogListener() {
					@Override
					public void onCancel(DialogFragment dialog) {

					}

					@Override
					public void onConfirm(DialogFragment dialog) {
						boolean hasPermission = true;
						// Without storage permission it only requests it, with code 1, and does
						// not start the download in this call.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
							hasPermission = ActivityCompat.checkSelfPermission(XtApplication.curActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
							if (!hasPermission) {
								ActivityCompat.requestPermissions(XtApplication.mainActivity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
							}
						}

						if(hasPermission) {
							Intent downService = new Intent(XtApplication.curActivity, UpdateService.class);
							downService.putExtra("downUrl", downUrl);
							XtApplication.getInstance().startService(downService);
						}

					}

					@Override
					public void onClose(DialogFragment dialog) {

					}
				});
				// commitAllowingStateLoss lets the dialog be added even after the activity has
				// saved its state, where commit would throw; with no current activity the dialog
				// is not shown.
				if (XtApplication.curActivity != null) {
				FragmentTransaction fragTransaction = XtApplication.curActivity.getSupportFragmentManager().beginTransaction();
				fragTransaction.add(commAlertDialog, "commAlertDialog");
				fragTransaction.commitAllowingStateLoss();
				}
			}else{
				// The toast appears only when a listener is set, so a check without a listener
				// stays silent when the app is up to date.
				if(XtApplication.curActivity!=null&&listener!=null)
				Toast.makeText(XtApplication.curActivity,"无更新",Toast.LENGTH_SHORT).show();
			}
			if(listener!=null){
				listener.end();
			}
		}
	}

}
