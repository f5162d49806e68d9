/*
 * Stand-in for the barcode-scanner library the app carries under its own package (not served by
 * any registry here). It opens the camera, decodes its preview frames with ZXing and hands the
 * first code found to the callback on the UI thread. The running scanner is kept in
 * JdliteApplication.barcodeHelper, as the app expects.
 */
package com.velrevan.jdlite.materialbarcode;

import android.hardware.Camera;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.google.android.gms.vision.barcode.Barcode;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.velrevan.jdlite.JdliteApplication;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;

public class BarcodeScanner implements Camera.PreviewCallback {

    public interface BarcodeCallback {
        void onResult(Barcode barcode);
    }

    private final BarcodeBuilder builder;
    private final MultiFormatReader reader = new MultiFormatReader();
    public Camera camera;

    BarcodeScanner(BarcodeBuilder builder) {
        this.builder = builder;
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        if (builder.qrCodeOnly) {
            hints.put(DecodeHintType.POSSIBLE_FORMATS, EnumSet.of(BarcodeFormat.QR_CODE));
        }
        reader.setHints(hints);
    }

    public void startScan() {
        JdliteApplication.getInstance().barcodeHelper = this;
        int cameraId = 0;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == builder.facing) {
                cameraId = i;
                break;
            }
        }
        try {
            camera = Camera.open(cameraId);
        } catch (RuntimeException e) {
            camera = null;
        }
        if (camera == null) {
            Toast.makeText(builder.activity, "No camera available", Toast.LENGTH_SHORT).show();
            return;
        }
        Toast.makeText(builder.activity, builder.text, Toast.LENGTH_SHORT).show();
        camera.setPreviewCallback(this);
        camera.startPreview();
        if (builder.autoFocus) {
            camera.autoFocus(null);
        }
    }

    private void stop() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        if (JdliteApplication.getInstance().barcodeHelper == this) {
            JdliteApplication.getInstance().barcodeHelper = null;
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera cam) {
        Camera.Size size = cam.getParameters().getPreviewSize();
        Result result;
        try {
            result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(
                    new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0, size.width, size.height, false))));
        } catch (ReaderException | IllegalArgumentException e) {
            return;
        } finally {
            reader.reset();
        }
        stop();
        if (builder.bleep) {
            new ToneGenerator(AudioManager.STREAM_NOTIFICATION, 80).startTone(ToneGenerator.TONE_PROP_BEEP);
        }
        final Barcode barcode = new Barcode();
        barcode.rawValue = result.getText();
        barcode.displayValue = result.getText();
        // Any format but QR is reported as ALL_FORMATS, and only rawValue, displayValue and format
        // are filled, whereas a Mobile Vision detector reports each barcode's own format and also
        // fills its other fields.
        barcode.format = result.getBarcodeFormat() == BarcodeFormat.QR_CODE ? Barcode.QR_CODE : Barcode.ALL_FORMATS;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                builder.callback.onResult(barcode);
            }
        });
    }
}
