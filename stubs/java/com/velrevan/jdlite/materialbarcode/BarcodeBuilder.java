/*
 * Stand-in for the barcode-scanner library the app carries under its own package (not served by
 * any registry here). Only the builder calls the app makes; the scan itself is in BarcodeScanner.
 */
package com.velrevan.jdlite.materialbarcode;

import android.app.Activity;
import android.hardware.Camera;

public class BarcodeBuilder {
    Activity activity;
    boolean autoFocus;
    boolean bleep;
    boolean centerTracker;
    int facing = Camera.CameraInfo.CAMERA_FACING_BACK;
    String text = "";
    boolean qrCodeOnly;
    BarcodeScanner.BarcodeCallback callback;

    public BarcodeBuilder withActivity(Activity activity) {
        this.activity = activity;
        return this;
    }

    public BarcodeBuilder withAutoFocus() {
        autoFocus = true;
        return this;
    }

    public BarcodeBuilder withBleep() {
        bleep = true;
        return this;
    }

    public BarcodeBuilder withCenterTracker() {
        centerTracker = true;
        return this;
    }

    public BarcodeBuilder withBackCamera() {
        facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        return this;
    }

    public BarcodeBuilder withText(String text) {
        this.text = text;
        return this;
    }

    public BarcodeBuilder withDefaultFormats() {
        qrCodeOnly = false;
        return this;
    }

    public BarcodeBuilder withQrCodeOnly() {
        qrCodeOnly = true;
        return this;
    }

    public BarcodeBuilder withOnlyQrCodes() {
        return withQrCodeOnly();
    }

    public BarcodeBuilder withResultListener(BarcodeScanner.BarcodeCallback callback) {
        this.callback = callback;
        return this;
    }

    public BarcodeScanner build() {
        return new BarcodeScanner(this);
    }
}
