package com.mobile.pro.prokf.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.garrotix.biz.service.bean.Agent;
import com.google.gson.Gson;
import com.mobile.pro.prokf.ImTestBase;
import com.mobile.pro.prokf.R;
import com.mobile.pro.prokf.bean.ChatRecord;
import com.mobile.pro.prokf.bean.ImageBean;
import com.mobile.pro.prokf.db.MessageDB;
import com.mobile.pro.prokf.utils.CoderUtils;
import com.yuyh.library.imgsel.ImgSelActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest extends ImTestBase {

	/** B3: from a user's profile, chat with him: a text and a picture reach his phone; the translation button needs a package. */
	@Test
	public void textAndPictureReachTheOtherPhone() throws Exception {
		Agent b = newPeer();
		Device phone = online(b);
		String a = newUserName();
		register(a, PWD);
		loginConnected(a);
		ChatActivity chat = chatWith(b);

		EditText input = (EditText) find(chat, R.id.et_input);
		input.setText("你好，在吗");
		find(chat, R.id.iv_input_trans).performClick();
		waitFor(() -> toastShows("翻译失败：无可用翻译资源包"), 10000);
		assertEquals("你好，在吗", input.getText().toString());
		find(chat, R.id.tv_send_msg).performClick();
		waitFor(() -> phone.got("你好，在吗"), 10000);
		assertEquals("", input.getText().toString());
		List<ChatRecord> stored = MessageDB.newInstance().getChatRecordPage(b.getId(), 0, 10);
		assertTrue(stored.get(0).getMessage().contains("你好，在吗"));

		// 图片: the picture chosen is uploaded (chatImageManager.saveImage) and its address sent
		find(chat, R.id.iv_extend).performClick();
		settle(200);
		extend(chat, "图片");
		Intent pick = shadowOf(chat).getNextStartedActivity();
		assertEquals(ImgSelActivity.class.getName(), pick.getComponent().getClassName());
		File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		ArrayList<String> chosen = new ArrayList<>();
		chosen.add(picture.getPath());
		shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra("result", chosen));
		settle(3000);
		ListView lvd = (ListView) find(chat, R.id.lv_message);
		for (int i = 0; i < lvd.getAdapter().getCount(); i++) System.err.println("DBG item " + ((ChatRecord) lvd.getAdapter().getItem(i)).getMediaType() + " " + ((ChatRecord) lvd.getAdapter().getItem(i)).getMessage());
		android.graphics.BitmapFactory.Options o = new android.graphics.BitmapFactory.Options(); o.inJustDecodeBounds = true; android.graphics.BitmapFactory.decodeFile(picture.getPath(), o);
		System.err.println("DBG size " + o.outWidth + "x" + o.outHeight + " " + picture.length() + " got " + phone.received);
		waitFor(() -> received(phone, 1) != null, 15000);
		ImageBean image = new Gson().fromJson(CoderUtils.unicode2String((String) received(phone, 1).get("msg")), ImageBean.class);
		try (InputStream in = new URL(image.getUrl()).openStream()) {
			assertTrue(in.readAllBytes().length > 0);
		}
		assertEquals(40, image.getWidth());
	}

	/** Opens the user's profile as the app does (UserInfoActivity) and taps its send-message button. */
	static ChatActivity chatWith(Agent user) {
		UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class,
				new Intent().putExtra("agentNo", user.getUserName())).setup().get();
		waitFor(() -> ((TextView) info.findViewById(R.id.tv_nickname)).getText().toString().contains(user.getUserName()), 10000);
		info.findViewById(R.id.btn_).performClick();
		return started(ChatActivity.class);
	}

	/** Taps the entry of the chat's extend panel (图片, 视频, 文件, ...). */
	static void extend(ChatActivity chat, String name) {
		GridView grid = find(find(chat, R.id.extend_view), GridView.class);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			View v = grid.getAdapter().getView(i, null, grid);
			if (shows(v, name)) {
				grid.performItemClick(v, i, i);
				return;
			}
		}
		throw new AssertionError("no " + name);
	}

	private static <T extends View> T find(View v, Class<T> c) {
		if (c.isInstance(v)) {
			return c.cast(v);
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			T t = find(((ViewGroup) v).getChildAt(i), c);
			if (t != null) {
				return t;
			}
		}
		return null;
	}

	/** The received message of the media type, or null. */
	private static Map<String, Object> received(Device phone, int mediaType) {
		synchronized (phone.received) {
			for (Map<String, Object> m : phone.received) {
				if (((Number) m.get("mediaType")).intValue() == mediaType) {
					return m;
				}
			}
		}
		return null;
	}
}
