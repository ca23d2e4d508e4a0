/*
 * Shows the text of the file whose path comes in the "url" extra, reading it with
 * FileUtil.getFileAsString into a TextView.
 */
package com.mobile.pro.prokf.activity;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.TextView;

import com.mobile.pro.prokf.R;
import com.mobile.pro.prokf.base.BaseActivity;
import com.mobile.pro.prokf.utils.FileUtil;

public class ShowTxtFileActivity extends BaseActivity {
	private TextView webView;

	public void initView() {
		setContentView(R.layout.activity_show_txt_file);

		// 获取页面控件
		webView = (TextView) findViewById(R.id.web_view);
	}

	public Handler getHandler() {
		return null;
	}

	public void initListener() {

	}

	public void initData(Bundle savedInstanceState) {
		tv_title.setText("文件内容");
		String url = this.getIntent().getStringExtra("url");
		// A missing or empty path leaves the view blank.
		if (!TextUtils.isEmpty(url)) {
			// Any read error is caught and ignored, so the view stays empty.
			try {
				String msg = FileUtil.getFileAsString(url);
				webView.setText(msg);
			} catch (Exception e) {
			}
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
