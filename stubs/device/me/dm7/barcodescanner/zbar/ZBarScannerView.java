// Stand-in for the camera QR scanner view me.dm7.barcodescanner.zbar.ZBarScannerView, with only the
// members the app calls. There is no camera: a run holds a QR code up to it with
// ZBarScannerView.heldCode = "..." (or holdUp("...") while the camera runs); after startCamera it
// is delivered once, on the main looper, through the ResultHandler.
package me.dm7.barcodescanner.zbar;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.FrameLayout;

import java.util.List;

public class ZBarScannerView extends FrameLayout {

    private static final String TAG = "ZBarScannerView";

    public interface ResultHandler {
        void handleResult(Result rawResult);
    }

    /** Stand-in hook for runs: the QR code held up to the camera; taken once it is read. */
    public static volatile String heldCode = null;

    private static ZBarScannerView cameraOn;

    private ResultHandler resultHandler;
    private List<BarcodeFormat> formats;

    public ZBarScannerView(Context context) {
        super(context);
    }

    /** Stand-in hook for runs: holds a QR code up to the camera that is running now, if any. */
    public static void holdUp(String code) {
        heldCode = code;
        ZBarScannerView view = cameraOn;
        if (view != null) {
            view.scanSoon();
        }
    }

    public void setResultHandler(ResultHandler resultHandler) {
        this.resultHandler = resultHandler;
    }

    public void setAutoFocus(boolean autoFocus) {
    }

    public void setFormats(List<BarcodeFormat> formats) {
        this.formats = formats;
    }

    public void startCamera() {
        cameraOn = this;
        scanSoon();
    }

    public void stopCamera() {
        if (cameraOn == this) {
            cameraOn = null;
        }
    }

    /** After a result the preview stops reading until this is called. */
    public void resumeCameraPreview(ResultHandler resultHandler) {
        this.resultHandler = resultHandler;
        scanSoon();
    }

    private void scanSoon() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                scan();
            }
        });
    }

    private void scan() {
        ResultHandler handler = resultHandler;
        if (cameraOn != this || handler == null || heldCode == null) {
            return;
        }
        if (formats != null && !formats.contains(BarcodeFormat.QRCODE)) {
            return;
        }
        String code;
        synchronized (ZBarScannerView.class) {
            code = heldCode;
            heldCode = null;
        }
        if (code == null) {
            return;
        }
        // like the library, one result per preview: the handler is dropped until resumeCameraPreview
        resultHandler = null;
        Log.i(TAG, "read " + code);
        handler.handleResult(new Result(code, BarcodeFormat.QRCODE));
    }
}
