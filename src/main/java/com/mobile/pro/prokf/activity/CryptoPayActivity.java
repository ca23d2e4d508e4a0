/*
 * Fetches the USDT top-up wallet address and transfer network from the main server, draws the
 * address as a QR code, lets the user copy it, and submits a transaction hash with an amount as an
 * order. initData starts the flow: its getConfig reply reaches mHandler as message 1, which fills
 * the address and network views. Case 1 then starts a background thread that encodes the QR bitmap
 * into bit1 and posts 1922, so the image is set on the main thread. submitform validates input and
 * calls saveCryptocurrencyOrder, whose reply arrives as message 8. A status callback from either
 * call arrives as message 3.
 */
package com.mobile.pro.prokf.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bingoogolapple.qrcode.zxing.QRCodeEncoder;

import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.LogUtils;
import com.mobile.pro.prokf.R;
import com.mobile.pro.prokf.base.BaseActivity;
import com.mobile.pro.prokf.utils.JavaRemoteUtils;
import com.garrotix.biz.service.bean.CryptocurrencyOrder;
import com.garrotix.rpc.ICallRemoteJavaResponder;
import com.garrotix.rpc.JavaRemoteCallClient;

import java.util.Map;

/**
 * USDT充值转帐地址
 */
public class CryptoPayActivity extends BaseActivity {

	private TextView cryptocurrencywalletaddress, netname;
	private ImageView image_qrcode;
	private EditText txID;
	private EditText moneys;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initView() {
		setContentView(R.layout.activity_crypto_pay);

		cryptocurrencywalletaddress = (TextView) findViewById(R.id.cryptocurrencywalletaddress);
		netname = (TextView) findViewById(R.id.netname);
		image_qrcode = (ImageView) findViewById(R.id.image_qrcode);
		txID = (EditText) findViewById(R.id.txID);
		moneys = (EditText) findViewById(R.id.moneys);

	}

	@Override
	public void initListener() {
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		tv_title.setText("USDT充值");
		JavaRemoteCallClient javaClient = JavaRemoteUtils.getMainServer();
		openTipDialog(getResources().getString(R.string.loading), true);
		// A null result posts nothing; only a non-null config map reaches the handler as message
		// 1.
		javaClient.callRemoteMethod("cryptocurrencyOrderManager", "getConfig", new ICallRemoteJavaResponder() {

			@Override
			public void onResult(Object data) {
				if (data != null) {
					LogUtils.e(data);
					Message msg = Message.obtain();
					msg.what = 1;
					msg.obj = data;
					mHandler.sendMessage(msg);
				}
			}

			@Override
			public void onStatus(Object status) {
				Message msg = Message.obtain();
				msg.what = 3;
				msg.obj = status;
				mHandler.sendMessage(msg);
			}
		});
	}

	/**
	 * Bound to the main looper, so the remote callbacks and the encoder thread can post here from
	 * any thread and their view updates run on the UI thread.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(android.os.Message msg) {
			// The dialog is closed for every incoming message, including the 1922 message that
			// follows a config reply.
			closeTipDialog();
			switch (msg.what) {
			case 1:
				// The config reply is cast to a map of strings holding cryptocurrencywalletaddress
				// and walletNetName.
				Map<String, String> map = (Map<String, String>) msg.obj;
				cryptocurrencywalletaddress.setText(map.get("cryptocurrencywalletaddress"));
				netname.setText("转帐网络：" + map.get("walletNetName"));
				// Encoding runs off the main thread at a size of 128 dp converted to pixels; the
				// result is handed back through message 1922 so setImageBitmap runs on the UI
				// thread.
				new Thread() {
					@Override
					public void run() {
						super.run();
						bit1 = QRCodeEncoder.syncEncodeQRCode(map.get("cryptocurrencywalletaddress"), ConvertUtils.dp2px(128));
						Message msg = Message.obtain();
						msg.what = 1922;
						mHandler.sendMessage(msg);
					}
				}.start();
				break;
			case 3:
				closeTipDialog();
				showToast(getResources().getString(R.string.neterror));
				break;
			case 8:
				closeTipDialog();
				Map<String, Object> dataMap = (Map<String, Object>) msg.obj;
				// A reply whose code is anything but success shows its errMsg; on success the user
				// is sent to MyMoneyActivity.
				if (!dataMap.get("code").toString().equals("success")) {
					showToast(dataMap.get("errMsg").toString());
				} else {
					showToast("充值成功");
					goActivity(MyMoneyActivity.class);
				}
				break;
			case 1922:
				image_qrcode.setImageBitmap(bit1);
				break;
			}
		}

		;
	};
	/**
	 * Written by the encoder thread and read by case 1922; recycled in onDestroy.
	 */
	private Bitmap bit1;

	@Override
	public Handler getHandler() {
		return mHandler;
	}

	public void copyallocagentcodefun(View view) {
		ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
		// Copies the address view's current text rather than a stored value.
		ClipData clip = ClipData.newPlainText("text", cryptocurrencywalletaddress.getText());
		clipboard.setPrimaryClip(clip);
		showToast("已复制到剪贴板");
	}

	public void submitform(View view) {
		String tx = (txID.getText().toString());

		String mo = (moneys.getText().toString());

		// Checks run in order: empty hash, empty amount, unparsable amount, then a non-positive
		// amount. Each failure shows a toast and returns before any remote call; for example "abc"
		// fails parsing and "0" parses to 0.0 and is rejected below.
		if (TextUtils.isEmpty(tx)) {
			showToast("请输入交易哈希TxID");
			return;
		}

		if (TextUtils.isEmpty(mo)) {
			showToast("请输入转帐金额");
			return;
		}

		// This local float shadows the moneys EditText field for the rest of the method.
		final float moneys;
		try {
			moneys = Float.parseFloat(mo);
		} catch (Exception e) {
			showToast("请正确输入转帐金额");
			return;
		}

		if (moneys <= 0) {
			showToast("请正确输入转帐金额");
			return;
		}

		CryptocurrencyOrder order = new CryptocurrencyOrder();
		order.setTxId(tx);// 交易ID
		order.setMoneys(moneys);

		JavaRemoteCallClient javaClient = JavaRemoteUtils.getMainServer();
		openTipDialog(getResources().getString(R.string.loading), true);
		javaClient.callRemoteMethod("cryptocurrencyOrderManager", "saveCryptocurrencyOrder", new ICallRemoteJavaResponder() {

			@Override
			public void onResult(Object data) {
				if (data != null) {
					LogUtils.e(data);
					Message msg = Message.obtain();
					msg.what = 8;
					msg.obj = data;
					mHandler.sendMessage(msg);
				}
			}

			@Override
			public void onStatus(Object status) {
				Message msg = Message.obtain();
				msg.what = 3;
				msg.obj = status;
				mHandler.sendMessage(msg);
			}
		}, order, null, null);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// bit1 is still null if the encoder thread has not finished, hence the check.
		if (bit1 != null) {
			bit1.recycle();
		}
	}
}
