/*
 * Stand-in for BGAQRCode-Android (cn.bingoogolapple.qrcode.core.QRCodeView): the scanner view.
 * The camera is a device, so the view only keeps its state (camera on, spotting, flashlight).
 * A scanned image reaches the view through ZXingView.decodeQRCode(Bitmap); while the camera is on
 * and the view is spotting, the decoded text (null when nothing is found) goes to
 * Delegate.onScanQRCodeSuccess.
 */
package cn.bingoogolapple.qrcode.core;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public abstract class QRCodeView extends RelativeLayout {
    private Delegate mDelegate;
    private boolean mCameraOpened;
    private boolean mSpotting;
    private boolean mFlashlightOpened;

    public QRCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDelegate(Delegate delegate) {
        mDelegate = delegate;
    }

    public void startCamera() {
        mCameraOpened = true;
    }

    public void stopCamera() {
        mSpotting = false;
        mFlashlightOpened = false;
        mCameraOpened = false;
    }

    public void startSpotAndShowRect() {
        mSpotting = true;
    }

    public void openFlashlight() {
        mFlashlightOpened = true;
    }

    public void closeFlashlight() {
        mFlashlightOpened = false;
    }

    public void onDestroy() {
        stopCamera();
        mDelegate = null;
    }

    protected void onScanResult(String result) {
        if (mCameraOpened && mSpotting && mDelegate != null)
            mDelegate.onScanQRCodeSuccess(result);
    }

    public interface Delegate {
        void onScanQRCodeSuccess(String result);

        void onCameraAmbientBrightnessChanged(boolean isDark);

        void onScanQRCodeOpenCameraError();
    }
}
