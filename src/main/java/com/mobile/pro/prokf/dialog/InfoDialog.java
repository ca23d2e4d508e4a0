/*
 * Builds and immediately shows an alert with one OK button and a message given as a string
 * resource id; constructing the object is its whole use. Closing by OK or by cancellation calls
 * SysConfig.saveStatus once per close, since dismiss() does not trigger the cancel listener.
 */
package com.mobile.pro.prokf.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.mobile.pro.prokf.R;
import com.mobile.pro.prokf.SysConfig;
import com.mobile.pro.prokf.utils.DrawInfo;

public class InfoDialog {
	public InfoDialog(Context context, int info) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.alert_layout_group, null);

		TextView tvOK = view.findViewById(R.id.btnOk);
		((TextView) view.findViewById(R.id.tvTile)).setText(info);

		builder.setView(view);
		final AlertDialog dialog = builder.create();
		Window window = dialog.getWindow();
		if (window != null) {
			window.setBackgroundDrawableResource(R.drawable.dialog_bg);
		}
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialogInterface) {
				SysConfig.saveStatus();
			}
		});
		dialog.show();
		if (window != null) {
			// Applied after show() so layout does not override it: the width is three quarters of
			// DrawInfo.sys_width in integer math (1080 gives 810), and -2 is WRAP_CONTENT.
			window.setLayout(DrawInfo.sys_width * 3 / 4, -2);
		}
		tvOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				SysConfig.saveStatus();
			}
		});

	}


}
