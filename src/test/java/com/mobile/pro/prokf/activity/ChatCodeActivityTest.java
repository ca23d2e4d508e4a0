/*
 * Tests the screen that shows a new agent's embed code and chat links, and the screen that uploads
 * the chat page by FTP. The first test waits for the QR image, then checks the script and both
 * links against HOST, the publish point and the agent id. It also has a visitor's browser call
 * through the script and follows the upload button. The second test checks the toast for an
 * incomplete form and a failed upload to a port nothing listens on.
 */
package com.mobile.pro.prokf.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.mobile.pro.prokf.ConsoleTestBase;
import com.mobile.pro.prokf.R;
import com.mobile.pro.prokf.SysConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.mobile.pro.prokf.DeviceRunner;

import java.net.ServerSocket;

@RunWith(DeviceRunner.class)
public class ChatCodeActivityTest extends ConsoleTestBase {

	/** The embed code, chat links and their QR codes come from the server; the upload screen gets the chat file's name. */
	@Test
	public void showsEmbedCodeLinksAndQr() {
		newAgent();
		ChatCodeActivity code = Robolectric.buildActivity(ChatCodeActivity.class).setup().get();
		TextView js = (TextView) find(code, R.id.webpagejscode);
		// The direct QR drawable appearing is taken as the sign that the server's data has arrived
		// before the texts are checked.
		waitFor(() -> ((ImageView) find(code, R.id.image_direfct)).getDrawable() != null, 10000);
		String pp = SysConfig.curAgent.getPublishPointId();
		// The script must contain /jsCode?publishId= plus the publish point id and then a closing
		// quote, so an id with extra characters does not match.
		assertTrue(js.getText().toString().contains("/jsCode?publishId=" + pp + "\""));
		assertTrue(((TextView) find(code, R.id.allocagentcode)).getText().toString().startsWith(HOST + "/talk.htm?talkid="));
		// The agent link must be exactly HOST/talk.htm?xtid= plus the current agent id.
		assertEquals(HOST + "/talk.htm?xtid=" + SysConfig.curAgentId, ((TextView) find(code, R.id.linkagentcode)).getText().toString());
		assertNotNull(((ImageView) find(code, R.id.image_direfct_auto)).getDrawable());
		// the embedded script answers a visitor's browser
		assertFalse(visitSite(pp, null, "http://shop.example/", "首页").isEmpty());

		// The upload screen opened from here must be prefilled with the file name talk.htm.
		find(code, R.id.btnUpload).performClick();
		UpConnectFileActivity upload = started(UpConnectFileActivity.class);
		assertEquals("talk.htm", ((EditText) find(upload, R.id.et_filename)).getText().toString());
	}

	/** Rules: every field is needed; an FTP server that cannot be reached is reported with the server's reason. */
	@Test
	public void uploadNeedsAllFieldsAndAReachableServer() throws Exception {
		newAgent();
		UpConnectFileActivity upload = Robolectric.buildActivity(UpConnectFileActivity.class,
				new android.content.Intent().putExtra("filename", "talk.htm")).setup().get();
		find(upload, R.id.btn_upload).performClick();
		waitFor(() -> upload.getString(R.string.input_all_fields).equals(toast()), 5000);

		// Binding port 0 gets a free port, and closing the socket leaves nothing listening there,
		// so the FTP connect must fail.
		int closed;
		try (ServerSocket s = new ServerSocket(0)) {
			closed = s.getLocalPort();
		}
		((EditText) find(upload, R.id.et_address)).setText("127.0.0.1");
		((EditText) find(upload, R.id.et_port)).setText(String.valueOf(closed));
		((EditText) find(upload, R.id.et_username)).setText("web");
		((EditText) find(upload, R.id.et_password)).setText("secret");
		find(upload, R.id.btn_upload).performClick();
		// toast() is checked for null before startsWith. The message only has to start with 上传失败,
		// since the server's reason follows it.
		waitFor(() -> toast() != null && toast().startsWith("上传失败"), 15000);
	}
}
