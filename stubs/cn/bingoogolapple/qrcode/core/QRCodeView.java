// Stand-in for BGAQRCode's cn.bingoogolapple.qrcode.core.QRCodeView, which no registry serves.
// The camera is a device: this is a plain view. startCamera() opens the device's camera (and reports
// the open-camera error to the delegate where there is none); a code seen while spotting is handed
// to the delegate as text through handleCode(String), once per startSpot(), as the library does.
package cn.bingoogolapple.qrcode.core;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public abstract class QRCodeView extends RelativeLayout {
    public interface Delegate {
        void onScanQRCodeSuccess(String result);

        void onScanQRCodeOpenCameraError();
    }

    protected Delegate mDelegate;
    protected Camera mCamera;
    protected boolean mSpotAble;

    public QRCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDelegate(Delegate delegate) {
        mDelegate = delegate;
    }

    public void startCamera() {
        if (mCamera != null) return;
        try {
            if (Camera.getNumberOfCameras() > 0) mCamera = Camera.open(0);
        } catch (Exception e) {
            mCamera = null;
        }
        if (mCamera == null && mDelegate != null) mDelegate.onScanQRCodeOpenCameraError();
    }

    public void stopCamera() {
        stopSpot();
        if (mCamera != null) {
            mCamera.release();
            mCamera = null;
        }
    }

    public void startSpot() {
        mSpotAble = mCamera != null;
    }

    public void stopSpot() {
        mSpotAble = false;
    }

    public void onDestroy() {
        stopCamera();
        mDelegate = null;
    }

    /** A code in front of the camera: its text goes to the delegate on the main thread while spotting. */
    public void handleCode(final String result) {
        if (!mSpotAble) return;
        mSpotAble = false;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mDelegate != null) mDelegate.onScanQRCodeSuccess(result);
            }
        });
    }
}
