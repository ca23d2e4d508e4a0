/*
 * Robolectric tests of one-to-one chat over a live IM connection, with a second simulated phone
 * (Device) for the peer. Each test creates a peer, logs the agent in and opens ChatActivity
 * through chatWith. It then sends text, a file, a video, a photo, a voice clip, a place or a
 * common word, and checks what the peer's phone received, filtered by media type (the tests use 1
 * for images, 2 for voice, 3 for video and 6 for files). Each message's msg field is
 * unicode-escaped JSON, decoded with CoderUtils.unicode2String and Gson, and uploaded content is
 * downloaded from the address it carries. received and count lock phone.received while they scan
 * it.
 */
package com.mobile.pro.prokf.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaRecorder;
import android.os.Environment;
import android.view.MotionEvent;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.garrotix.biz.service.bean.Agent;
import com.google.gson.Gson;
import com.mobile.pro.prokf.CmsTestBase;
import com.mobile.pro.prokf.ImTestBase;
import com.mobile.pro.prokf.R;
import com.mobile.pro.prokf.SysConfig;
import com.mobile.pro.prokf.bean.AudioBean;
import com.mobile.pro.prokf.bean.ChatRecord;
import com.mobile.pro.prokf.bean.ImageBean;
import com.mobile.pro.prokf.mana.MessageManager;
import com.mobile.pro.prokf.bean.FileBean;
import com.mobile.pro.prokf.bean.VideoBean;
import com.mobile.pro.prokf.db.MessageDB;
import com.mobile.pro.prokf.imClient.ServiceClient;
import com.mobile.pro.prokf.utils.CoderUtils;
import com.yuyh.library.imgsel.ImgSelActivity;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import androidx.test.platform.app.InstrumentationRegistry;
import com.mobile.pro.prokf.DeviceRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

@RunWith(DeviceRunner.class)
public class ChatActivityTest extends ImTestBase {

	/** From a user's profile, chat with him: a text, a file and a video clip reach his phone; the translation button needs a package. */
	@Test
	public void textFileAndVideoReachTheOtherPhone() throws Exception {
		Agent b = newPeer();
		Device phone = online(b);
		String a = newUserName();
		register(a, PWD);
		loginConnected(a);
		ActivityController<ChatActivity> controller = chatWith(b);
		ChatActivity chat = controller.get();

		EditText input = (EditText) find(chat, R.id.et_input);
		input.setText("你好，在吗");
		// With no translation package, the translate button fails with a toast and must leave the
		// typed text unchanged.
		find(chat, R.id.iv_input_trans).performClick();
		waitFor(() -> toastShows("翻译失败：无可用翻译资源包"), 10000);
		assertEquals("你好，在吗", input.getText().toString());
		find(chat, R.id.tv_send_msg).performClick();
		// Sending must clear the input and store the message locally; the first record returned
		// for b's conversation must contain it.
		waitFor(() -> phone.got("你好，在吗"), 10000);
		assertEquals("", input.getText().toString());
		List<ChatRecord> stored = MessageDB.newInstance().getChatRecordPage(b.getId(), 0, 10);
		assertTrue(stored.get(0).getMessage().contains("你好，在吗"));

		// 文件: the file chosen is uploaded (FileUploadServlet) and its address under chatTranFile/ sent
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.READ_EXTERNAL_STORAGE);
		find(chat, R.id.iv_extend).performClick();
		// The pause gives the extend panel opened above time to settle before extend() reads its
		// grid.
		settle(200);
		extend(chat, "文件");
		// The picker is not run. Its result is faked as a JSON array holding the one file's path
		// under the files extra.
		Intent pick = shadowOf(chat).getNextStartedActivity();
		assertEquals(FileHomeActivity.class.getName(), pick.getComponent().getClassName());
		File doc = new File(RuntimeEnvironment.getApplication().getCacheDir(), "报价单.txt");
		Files.write(doc.toPath(), "单价 100 元".getBytes(StandardCharsets.UTF_8));
		shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("files", new JSONArray().put(doc.getPath()).toString()));
		// Media type 6 carries the file. Its msg decodes to a FileBean, and the remote path must
		// serve back the same UTF-8 text that was written.
		waitFor(() -> received(phone, 6) != null, 15000);
		FileBean file = new Gson().fromJson(CoderUtils.unicode2String((String) received(phone, 6).get("msg")), FileBean.class);
		assertEquals("报价单.txt", file.getFileName());
		try (InputStream in = new URL(file.getRemotePath()).openStream()) {
			assertEquals("单价 100 元", new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}

		// 视频: the recorder starts the chat again with the clip (video_uri); chatImageManager.saveImage stores it
		File clip = new File(RuntimeEnvironment.getApplication().getCacheDir(), "clip.mp4");
		// The content does not matter here: the check below only compares the downloaded length
		// with these 8 bytes.
		Files.write(clip.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
		// newIntent redelivers the running chat with a video_uri extra; the clip then goes out as
		// media type 3.
		controller.newIntent(new Intent().putExtra("video_uri", clip.getPath()));
		waitFor(() -> received(phone, 3) != null, 15000);
		VideoBean video = new Gson().fromJson(CoderUtils.unicode2String((String) received(phone, 3).get("msg")), VideoBean.class);
		try (InputStream in = new URL(video.getRemotepath()).openStream()) {
			assertEquals(8, in.readAllBytes().length);
		}
	}

	/** A message written without network waits in the send queue; pulling the conversation list down sends it. */
	@Test
	public void messageWrittenOfflineIsSentWhenTheListIsPulled() throws Exception {
		Agent b = newPeer();
		Device phone = online(b);
		MainActivity main = newConnectedAgent();
		ChatActivity chat = chatWith(b).get();
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the send must not reach the phone within a second.
		shadowOf(cm).setActiveNetworkInfo(null);
		((EditText) find(chat, R.id.et_input)).setText("路上没信号");
		find(chat, R.id.tv_send_msg).performClick();
		settle(1000);
		assertFalse(phone.got("路上没信号"));

		// onWifi restores the network, but the queued message is only expected to go out after the
		// pull-down gesture on the main list.
		onWifi();
		chat.finish();
		ListView messages = (ListView) find(main, R.id.lv_message);
		long t = SystemClock.uptimeMillis();
		// A down at y=5 and an up at y=800, 300 ms later, form a 795 px downward drag on
		// lv_message, the pull gesture that triggers the send.
		messages.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 5, 0));
		messages.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 20, 800, 0));
		waitFor(() -> phone.got("路上没信号"), 15000);
	}

	/** A common word (常用语), saved by the editor as HTML, is sent from the chat; the main screen's row shows its text. */
	@Test
	public void sentCommonWordIsShownAsTextInTheConversationList() throws Exception {
		Agent b = newPeer();
		online(b);
		MainActivity main = newConnectedAgent();
		CommWordsTypeSettingActivity words = openFromDrawer(main, CommWordsTypeSettingActivity.class);
		find(words, R.id.tv_right).performClick();
		// The common word is written through the editor test's helper and confirmed in the word
		// list before it is used in the chat.
		CommWordsTypeSettingActivityTest.write(words, "您好，欢迎咨询");
		waitFor(() -> listShows((ListView) find(words, R.id.commwordlistview), "您好，欢迎咨询"), 10000);

		ChatActivity chat = chatWith(b).get();
		find(chat, R.id.iv_extend).performClick();
		settle(200);
		extend(chat, "常用语");
		// Tapping the word in the dialog opened by 常用语 sends it.
		CmsTestBase.tap(CmsTestBase.inDialog("您好，欢迎咨询"));
		waitFor(() -> listShows((ListView) find(chat, R.id.lv_message), "您好，欢迎咨询"), 10000);
		chat.finish();
		// Robolectric does not resume main when the chat finishes, so onResume is called directly
		// before its conversation row is checked.
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
		ListView messages = (ListView) find(main, R.id.lv_message);
		waitFor(() -> listShows(messages, "您好，欢迎咨询"), 15000);
	}

	/** A photo picked in the gallery (ImgSelActivity) is stored by chatImageManager.saveImage and reaches the other phone. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void pickedPhotoReachesTheOtherPhone() throws Exception {
		Agent b = newPeer();
		Device phone = online(b);
		newConnectedAgent();
		ChatActivity chat = chatWith(b).get();
		// The photo is a 1200x600 solid red PNG placed under DCIM on external storage, where the
		// gallery lists it.
		File photo = new File(Environment.getExternalStorageDirectory(), "DCIM/beach.png");
		photo.getParentFile().mkdirs();
		Bitmap picture = Bitmap.createBitmap(1200, 600, Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.RED);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		picture.compress(Bitmap.CompressFormat.PNG, 100, png);
		Files.write(photo.toPath(), png.toByteArray());

		find(chat, R.id.iv_extend).performClick();
		settle(200);
		extend(chat, "图片");
		Intent pick = shadowOf(chat).getNextStartedActivity();
		// The gallery runs with the chat's own Intent. Clicking grid position 0 picks the photo,
		// and the gallery's result code and Intent are passed back to the chat.
		ImgSelActivity gallery = Robolectric.buildActivity(ImgSelActivity.class, pick).setup().get();
		GridView photos = find(gallery.getWindow().getDecorView(), GridView.class);
		photos.performItemClick(null, 0, 0);
		shadowOf(chat).receiveResult(pick, shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());
		waitFor(() -> received(phone, 1) != null, 15000);
		ImageBean image = new Gson().fromJson(CoderUtils.unicode2String((String) received(phone, 1).get("msg")), ImageBean.class);
		// The image that arrives is 800x400, two thirds of the 1200x600 source on each side.
		assertEquals(800, image.getWidth());
		assertEquals(400, image.getHeight());
		try (InputStream in = new URL(image.getUrl()).openStream()) {
			// (400,200) is the centre of the 800x400 image, and it must still be red (red over
			// 240, green under 15) after the app's processing.
			int middle = BitmapFactory.decodeStream(in).getPixel(400, 200);
			assertTrue(Color.red(middle) > 240 && Color.green(middle) < 15);
		}
	}

	/** Held down, the talk button records a voice message (amr) that is uploaded and reaches the other phone; a press under a second is dropped. */
	@Test
	public void heldTalkButtonSendsAVoiceMessage() throws Exception {
		Agent b = newPeer();
		Device phone = online(b);
		newConnectedAgent();
		ChatActivity chat = chatWith(b).get();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
		// The audio button brings up the talk button tv_record, which must then be visible.
		find(chat, R.id.iv_input_audio).performClick();
		View talk = find(chat, R.id.tv_record);
		assertEquals(View.VISIBLE, talk.getVisibility());

		// A press released at once is under a second and must be dropped with the too-short toast.
		touch(talk, MotionEvent.ACTION_DOWN);
		touch(talk, MotionEvent.ACTION_UP);
		waitFor(() -> toastShows("录音时间太短"), 5000);

		touch(talk, MotionEvent.ACTION_DOWN);
		// the microphone: what it hears goes to the file the recorder was given
		MediaRecorder recorder = ReflectionHelpers.getField(find(chat, R.id.show_record_view), "mediaRecorder");
		byte[] voice = "#!AMR\n<voice frames>".getBytes(StandardCharsets.US_ASCII);
		Files.write(new File(shadowOf(recorder).getOutputPath()).toPath(), voice);
		// Holding for 1.5 s passes the one-second minimum, so the reported length must be at least
		// 1.
		settle(1500);
		touch(talk, MotionEvent.ACTION_UP);
		waitFor(() -> received(phone, 2) != null, 15000);
		AudioBean audio = new Gson().fromJson(CoderUtils.unicode2String((String) received(phone, 2).get("msg")), AudioBean.class);
		assertTrue(audio.getLegnth() >= 1);
		try (InputStream in = new URL(audio.getRemotepath()).openStream()) {
			assertArrayEquals(voice, in.readAllBytes());
		}
		// Exactly one voice message reached the phone, which shows the short first press sent
		// nothing.
		assertEquals(1, count(phone, 2));
	}

	/** A place picked on the map (ChooseMapActivity) is sent; the other user, logging in later, sees it in the chat. */
	@Test
	public void pickedPlaceIsSentAndShownToTheOtherUser() throws Exception {
		// Fixes the device location through the tencent.location property; finally clears it even
		// if an assertion fails.
		System.setProperty("tencent.location", "39.9165,116.3970,北京市,北京市东城区景山前街");
		try {
			Agent b = newPeer();
			String a = newUserName();
			register(a, PWD);
			loginConnected(a);
			String aId = SysConfig.curAgentId;
			ChatActivity chat = chatWith(b).get();
			shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
					Manifest.permission.ACCESS_COARSE_LOCATION);
			find(chat, R.id.iv_extend).performClick();
			settle(200);
			extend(chat, "位置");
			Intent pick = shadowOf(chat).getNextStartedActivity();
			ChooseMapActivity map = Robolectric.buildActivity(ChooseMapActivity.class, pick).setup().get();
			ListView near = map.findViewById(R.id.lv_location);
			waitFor(() -> near.getAdapter().getCount() > 0, 5000);
			map.findViewById(R.id.tv_right).performClick();
			shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, shadowOf(map).getResultIntent());
			ListView mine = (ListView) find(chat, R.id.lv_message);
			// Waits until the place shows and the last row is no longer sending, so the message is
			// out before this client is closed.
			waitFor(() -> listShows(mine, "故宫博物院")
					&& !((ChatRecord) mine.getAdapter().getItem(mine.getAdapter().getCount() - 1)).isSending(), 10000);

			// b's phone: another app process
			closeImConnection();
			// Closing the IM connection and nulling ServiceClient.serviceClient lets b log in
			// within the same process as if on another phone.
			ServiceClient.serviceClient = null;
			MainActivity main = loginConnected(b.getUserName());
			ListView messages = (ListView) find(main, R.id.lv_message);
			waitFor(() -> MessageManager.getChatClient(aId) != null, 15000);
			// b's row for a is a's index in MessageManager's client list plus one, because row 0
			// of lv_message is not a client entry.
			tapRow(messages, MessageManager.getClientList().indexOf(MessageManager.getChatClient(aId)) + 1);
			ListView theirs = (ListView) find(started(ChatActivity.class), R.id.lv_message);
			assertTrue(listShows(theirs, "故宫博物院"));
		} finally {
			System.clearProperty("tencent.location");
		}
	}

	/** A file a colleague sent is fetched when tapped and handed to the phone's viewer, which can read it at the address given. */
	@Test
	public void aReceivedFileOpensInThePhonesViewer() throws Exception {
		MainActivity main = newConnectedAgent();
		Agent peer = newPeer();
		// The peer sends the file straight to the current agent. Tapping it must start ACTION_VIEW
		// with a data URI that reads back the same bytes.
		sendFile(peer, agentOf(SysConfig.curAgent.getUserName()), "合同.pdf", "%PDF-1.4 合同".getBytes(StandardCharsets.UTF_8));
		tapReceivedFile(main, peer, "合同.pdf");
		Intent[] view = new Intent[1];
		// The one-element array carries the Intent out of the lambda. Each poll takes the next
		// started Intent off the queue, so starts that are not view actions are consumed and
		// skipped.
		waitFor(() -> (view[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
				&& Intent.ACTION_VIEW.equals(view[0].getAction()), 15000);
		try (InputStream in = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(view[0].getData())) {
			assertEquals("%PDF-1.4 合同", new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	/** Opens the conversation with from from the main screen's message list and taps the file name shown in it. */
	static void tapReceivedFile(MainActivity main, Agent from, String name) {
		// Waits until MessageManager knows the sender, taps his row (client index plus one), then
		// taps the file name once the opened chat lists it.
		waitFor(() -> MessageManager.getChatClient(from.getId()) != null, 15000);
		tapRow((ListView) find(main, R.id.lv_message), MessageManager.getClientList().indexOf(MessageManager.getChatClient(from.getId())) + 1);
		ListView list = (ListView) find(started(ChatActivity.class), R.id.lv_message);
		waitFor(() -> listShows(list, name), 10000);
		tapText(list, name);
	}

	/** Opens the user's profile as the app does (UserInfoActivity) and taps its send-message button. */
	static ActivityController<ChatActivity> chatWith(Agent user) {
		// The profile is opened with the user name as agentNo. Its nickname showing the name means
		// the profile has loaded before the button is pressed.
		UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class,
				new Intent().putExtra("agentNo", user.getUserName())).setup().get();
		waitFor(() -> ((TextView) info.findViewById(R.id.tv_nickname)).getText().toString().contains(user.getUserName()), 10000);
		info.findViewById(R.id.btn_).performClick();
		// The Intent the button started must target ChatActivity. A set-up controller is returned
		// so callers can later redeliver intents with newIntent.
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(ChatActivity.class, next).setup();
	}

	/** Taps the entry of the chat's extend panel (图片, 视频, 文件, ...). */
	static void extend(ChatActivity chat, String name) {
		// Each item view is built from the adapter rather than read from the screen, then clicked
		// at its own position; a name that is not found fails the test.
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

	/**
	 * Depth-first search that returns the first view of class c, v itself included, or null if
	 * none is found.
	 */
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

	/**
	 * Sends one touch event at (10,10), with the current uptime used for both the down time and
	 * the event time.
	 */
	private static void touch(View v, int action) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 10, 10, 0));
	}

	private static int count(Device phone, int mediaType) {
		synchronized (phone.received) {
			// Counts the received messages of this media type while holding the list's lock.
			return (int) phone.received.stream().filter(m -> ((Number) m.get("mediaType")).intValue() == mediaType).count();
		}
	}

	/** The received message of the media type, or null. */
	private static Map<String, Object> received(Device phone, int mediaType) {
		// Scans in list order while holding the lock, so only the first message of the type is
		// ever returned.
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
