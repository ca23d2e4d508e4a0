/*
 * Drives the About screen from the drawer of a logged-in user through three end-to-end flows:
 * opening the privacy page and logging out, refusing storage for an offered update, and
 * downloading an update and handing it to the installer. Each test registers and logs in a new
 * user first, then clicks the About screen's rows. Robolectric does not carry results, downloads
 * or broadcasts between screens by itself, so the tests feed them in by hand: a result intent into
 * MainActivity, the file into the download manager's destination, and the completion broadcast.
 */
package com.mobile.pro.prokf.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.Cursor;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

import com.mobile.pro.prokf.R;
import com.mobile.pro.prokf.SysConfig;
import com.mobile.pro.prokf.update.UpdateService;
import com.mobile.pro.prokf.utils.JavaRemoteUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.mobile.pro.prokf.DeviceRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import pub.devrel.easypermissions.AppSettingsDialogHolderActivity;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Map;

@RunWith(DeviceRunner.class)
public class AboutAppActivityTest extends AccountTestBase {

	@Test
	public void logoutEndsTheSessionAndReturnsToStart() {
		SysConfig.savePrivacyAgree();
		String user = newUserName();
		register(user, "abc12345");
		MainActivity main = login(user, "abc12345");
		// Read before logout, so the server can still be asked about this agent's token once the
		// session has ended.
		String agentId = SysConfig.curAgentId;
		Intent open = openFromDrawer(main, AboutAppActivity.class);
		AboutAppActivity about = Robolectric.buildActivity(AboutAppActivity.class, open).setup().get();
		about.findViewById(R.id.rl_private).performClick();
		// The privacy row opens WorkSheetServiceActivity with the page URL in its "url" extra.
		assertEquals(HOST + "/rules/privacy.html", waitForStarted(WorkSheetServiceActivity.class, 5000).getStringExtra("url"));

		about.findViewById(R.id.btn_login_exit).performClick();
		// Logout finishes the About screen asynchronously, so the test polls for up to 10 s rather
		// than asserting at once.
		waitFor(about::isFinishing, 10000);
		assertEquals(9001, shadowOf(about).getResultIntent().getIntExtra("exitflag", 0));
		// Robolectric does not deliver an activity result to its caller, so About's result intent
		// (carrying exitflag 9001) is passed to MainActivity here, which then starts
		// SplashActivity.
		shadowOf(main).receiveResult(open, Activity.RESULT_OK, shadowOf(about).getResultIntent());
		Intent splash = waitForStarted(SplashActivity.class, 5000);
		assertFalse(SysConfig.keekConnect);
		// the server no longer accepts the session's token
		assertNull(((Map<?, ?>) remote(JavaRemoteUtils.getMainServer(), "publishPointManger", "createMalltoken", agentId)).get("data"));
		// Running the captured splash intent on an ended session must lead to the login screen.
		Robolectric.buildActivity(SplashActivity.class, splash).setup();
		waitForStarted(LoginActivity.class, 10000);
	}

	/** Storage refused for the offered update, not to be asked again: EasyPermissions' settings prompt opens (a declared screen). */
	@Test
	public void refusedStorageForTheUpdateOpensTheSettingsPrompt() {
		Application app = RuntimeEnvironment.getApplication();
		String user = newUserName();
		register(user, "abc12345");
		MainActivity main = login(user, "abc12345");
		// An installed version of "0.9" is older than the 1.0 the server offers, so the check
		// shows the update dialog instead of the no-update toast.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "0.9";
		AboutAppActivity about = Robolectric.buildActivity(AboutAppActivity.class, openFromDrawer(main, AboutAppActivity.class)).setup().get();
		about.findViewById(R.id.rlCheck).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing(), 10000);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Lets the tap on the dialog's positive button run its work before the permission result
		// is faked.
		settle(500);
		String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
		shadowOf(app).denyPermissions(storage);
		// With this set, starting an activity that the manifest does not declare throws, so the
		// settings prompt must be a declared screen.
		shadowOf(app).checkActivities(true);
		// The storage refusal is reported to MainActivity with request code 1, as the system would
		// after a denied request.
		main.onRequestPermissionsResult(1, storage, new int[]{PackageManager.PERMISSION_DENIED});
		Robolectric.buildActivity(AppSettingsDialogHolderActivity.class, waitForStarted(AppSettingsDialogHolderActivity.class, 5000)).setup();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void updateIsDownloadedAndHandedToTheInstaller() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		String user = newUserName();
		register(user, "abc12345");
		MainActivity main = login(user, "abc12345");
		AboutAppActivity about = Robolectric.buildActivity(AboutAppActivity.class, openFromDrawer(main, AboutAppActivity.class)).setup().get();
		// the server offers 1.0: nothing newer than the installed 1.20
		about.findViewById(R.id.rlCheck).performClick();
		toast("无更新");

		// the host: an older version installed, signed as the package the server hands out, storage and install allowed
		PackageInfo installed = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
		installed.versionName = "0.9";
		installed.signatures = new Signature[]{new Signature("0a0b0c")};
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.REQUEST_INSTALL_PACKAGES);
		about.findViewById(R.id.rlCheck).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing(), 10000);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent[] started = new Intent[1];
		// The one-element array lets the lambda hand back the service intent it dequeued while
		// polling.
		waitFor(() -> (started[0] = shadowOf(app).getNextStartedService()) != null, 5000);
		Intent start = started[0];
		assertEquals(HOST + "/softDown/prokf.apk", start.getStringExtra("downUrl"));

		// the host runs the service and its download manager fetches the file
		Robolectric.buildService(UpdateService.class, start).create().startCommand(0, 1);
		DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
		ShadowDownloadManager downloads = shadowOf(manager);
		long id = -1;
		// Keeps the id of the last row the query returns; if there is no row, id stays -1.
		for (Cursor c = manager.query(new DownloadManager.Query()); c.moveToNext(); ) {
			id = c.getLong(c.getColumnIndex(DownloadManager.COLUMN_ID));
		}
		ShadowDownloadManager.ShadowRequest request = shadowOf(downloads.getRequest(id));
		// The shadow download manager only records the request, so the test fetches the URL into
		// the request's destination itself.
		File apk = new File(request.getDestination().getPath());
		apk.getParentFile().mkdirs();
		try (InputStream in = new URL(request.getUri().toString()).openStream()) {
			Files.copy(in, apk.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
		// The archive reports the app's own package name and the installed signatures, so the
		// downloaded file counts as an update of this app.
		PackageInfo archive = new PackageInfo();
		archive.packageName = app.getPackageName();
		archive.signatures = installed.signatures;
		shadowOf(app.getPackageManager()).setPackageArchiveInfo(apk.getPath(), archive);
		// as on a device, the app's external files lie under the external storage root
		File root = apk;
		// Walks up from the file to the first ancestor named "Android", for a path like
		// <root>/Android/data/…/prokf.apk, so that root's parent becomes the external storage
		// directory.
		while (!root.getName().equals("Android")) {
			root = root.getParentFile();
		}
		ShadowEnvironment.setExternalStorageDirectory(root.getParentFile().toPath());
		// Sent as the system's DownloadManager would send it, with the id found above, to trigger
		// the code that hands the file to the installer.
		app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));

		Intent install = null;
		// Polls every 100 ms and skips any started activity that is not ACTION_VIEW; the assertion
		// fails once 5 s have passed without one.
		for (long end = System.currentTimeMillis() + 5000; install == null; ) {
			settle(100);
			Intent next = shadowOf(app).getNextStartedActivity();
			if (next != null && Intent.ACTION_VIEW.equals(next.getAction())) {
				install = next;
			}
			assertTrue("no install intent", System.currentTimeMillis() < end);
		}
		assertEquals("application/vnd.android.package-archive", install.getType());
		Uri uri = install.getData();
		assertEquals("content", uri.getScheme());
		assertEquals(app.getPackageName() + ".provider", uri.getAuthority());
		assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
	}
}
