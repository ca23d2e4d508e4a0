/*
 * Shows a translucent, cancelable, centred dialog with a message in the dialog_progress layout at
 * 80% window opacity. setMsg stores the text and shows it once the text view exists, and
 * onAttachedToWindow applies the stored text again. A null or empty message leaves the text view's
 * current content unchanged.
 */
package com.mobile.pro.prokf.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.mobile.pro.prokf.R;

/**
 * 加载数据框
 * 
 */
@SuppressLint("InflateParams")
public class TipDialog extends Dialog  {
	private String msg;
	private TextView tv_msg;
	
	public TipDialog(Context context){
		super(context, R.style.TranslucentDialogStyle);
		init(context);
	}
	@SuppressWarnings("deprecation")
	private void init(Context context){
		//设置内容区域
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.dialog_progress, null);
		tv_msg = (TextView) view.findViewById(R.id.tv_msg);
		setContentView(view);
		
		//设置可取消
		setCancelable(true);
		
		//透明度
		Window window = getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		// alpha sets the opacity of the whole window, its content included, to 0.8.
		lp.alpha = 0.8f;// 透明度
		window.setAttributes(lp);
		
		window.setGravity(Gravity.CENTER);
	}
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (!TextUtils.isEmpty(msg)) {
			tv_msg.setText(msg);
		}
	}
	public void setMsg(String msg) {
		this.msg = msg;
		if (tv_msg != null && !TextUtils.isEmpty(msg)) {
			tv_msg.setText(msg);
		}
	}
}
