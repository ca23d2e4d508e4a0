package com.otaliastudios.cameraview;

import com.otaliastudios.cameraview.controls.Facing;
import com.otaliastudios.cameraview.controls.PictureFormat;
import com.otaliastudios.cameraview.size.Size;

/** The camera device's part under the host: a picture it took (JPEG) goes to the view's listeners. */
public final class CameraDevice {

	private CameraDevice() {
	}

	public static void takePicture(CameraView view, byte[] jpeg, int width, int height) {
		PictureResult.Stub stub = new PictureResult.Stub();
		stub.isSnapshot = true;
		stub.data = jpeg;
		stub.format = PictureFormat.JPEG;
		stub.facing = Facing.BACK;
		stub.size = new Size(width, height);
		PictureResult result = new PictureResult(stub);
		for (CameraListener listener : view.mListeners) {
			listener.onPictureTaken(result);
		}
	}
}
