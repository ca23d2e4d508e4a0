/*
 * Checks the full-screen image viewer with native graphics, so the bitmaps carry real pixels. Two
 * solid-colour PNGs are stored through the chat image service, the viewer opens on the second one,
 * and both pages must load. Saving writes the current image to a stream registered for a gallery
 * URI; the decoded image's middle pixel and 2:3 shape identify it as the blue one. A tap on the
 * blue page then closes the viewer. shown and the tap loop both tell pages apart by the colour of
 * pixel (0,0), which works because each upload has a single colour.
 */
package com.mobile.pro.prokf.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.viewpager.widget.ViewPager;

import com.mobile.pro.prokf.AppTestBase;
import com.mobile.pro.prokf.R;
import com.mobile.pro.prokf.SysConfig;
import com.mobile.pro.prokf.utils.JavaRemoteUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.mobile.pro.prokf.DeviceRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import uk.co.senab.photoview.PhotoView;

@RunWith(DeviceRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoShowActivityTest extends AppTestBase {

	@Test
	public void chatImagesAreShownFullScreenAndTheShownOneIsSaved() throws Exception {
		// two images sent in a chat (stored by the server as the sender's app stores them)
		SysConfig.mainServerAddress = HOST;
		ArrayList<String> urls = new ArrayList<>();
		urls.add(upload(120, 80, Color.RED));
		urls.add(upload(60, 90, Color.BLUE));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoShowActivity.class)
				.putStringArrayListExtra("imsgurls", urls).putExtra("currentImgIndex", 1);
		PhotoShowActivity show = Robolectric.buildActivity(PhotoShowActivity.class, intent).setup().get();
		ViewPager pager = show.findViewById(R.id.view_pager);
		assertEquals(1, pager.getCurrentItem());
		waitFor(() -> shown(pager, Color.BLUE) && shown(pager, Color.RED), 15000);

		// save: the image on screen goes to the gallery
		ByteArrayOutputStream gallery = new ByteArrayOutputStream();
		// The content resolver shadow hands out this stream for the gallery URI ending in 1, so
		// the bytes the save writes end up in gallery.
		shadowOf(show.getContentResolver()).registerOutputStream(
				Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1"), gallery);
		show.findViewById(R.id.saveButton).performClick();
		waitFor(() -> "图片已保存到相册".equals(ShadowToast.getTextOfLatestToast()), 5000);
		Bitmap saved = BitmapFactory.decodeByteArray(gallery.toByteArray(), 0, gallery.size());
		int middle = saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2);
		assertTrue(Color.blue(middle) > 200 && Color.red(middle) < 50);
		// The blue upload is 60 by 90, so 3 times the width equals 2 times the height as long as
		// it is only scaled. For example, 400 by 600 gives 1200 on both sides. The tolerance of 6
		// absorbs rounding from the scaling.
		assertEquals(3 * saved.getWidth(), 2 * saved.getHeight(), 6);

		// a tap on the image closes the viewer
		for (int i = 0; i < pager.getChildCount(); i++) {
			// Only the page whose first pixel is blue is clicked, since that is the image on
			// screen.
			if (((BitmapDrawable) ((PhotoView) pager.getChildAt(i)).getDrawable()).getBitmap().getPixel(0, 0) == Color.BLUE) {
				pager.getChildAt(i).performClick();
			}
		}
		assertTrue(show.isFinishing());
	}

	/** True when a page of the pager shows the loaded image of that colour (scaled to fit the screen). */
	private static boolean shown(ViewPager pager, int color) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			Object d = ((PhotoView) pager.getChildAt(i)).getDrawable();
			if (d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getPixel(0, 0) == color) {
				return true;
			}
		}
		return false;
	}

	private static String upload(int width, int height, int color) throws Exception {
		Bitmap image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		image.eraseColor(color);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.PNG, 100, png);
		// saveImage on chatImageManager receives the PNG bytes and the extension. Its String
		// result is what the viewer is given as the image URL.
		return (String) JavaRemoteUtils.getMainServer().callRemoteMethod("chatImageManager", "saveImage", png.toByteArray(), "png");
	}
}
