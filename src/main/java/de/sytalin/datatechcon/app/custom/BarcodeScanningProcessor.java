/*
 * Turns each raw preview frame into a zxing luminance source and tries every format the
 * MultiFormatReader knows. Any decoded text goes to the listener through a main-looper Handler, so
 * the listener always runs on the main thread.
 */
package de.sytalin.datatechcon.app.custom;

import android.os.Handler;
import android.os.Looper;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

/**
 * Decodes a barcode from a camera frame with zxing and reports its text on the main thread. A
 * frame without a code is ignored.
 */
public class BarcodeScanningProcessor {

    public interface OnBarcodeDetected {
        void detected(String value);
    }

    private final OnBarcodeDetected listener;
    private final MultiFormatReader reader = new MultiFormatReader();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public BarcodeScanningProcessor(OnBarcodeDetected listener) {
        this.listener = listener;
    }

    /**
     * Takes one NV21 preview frame; only its luminance plane is read.
     */
    public void process(byte[] nv21, int width, int height) {
        // The crop covers the whole frame, from (0,0) at full width and height, and the image is
        // not mirrored.
        PlanarYUVLuminanceSource source =
                new PlanarYUVLuminanceSource(nv21, width, height, 0, 0, width, height, false);
        final Result result;
        try {
            result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (NotFoundException e) {
            return;
        } finally {
            // Reset runs on a hit and a miss alike, so no state from this frame carries into the
            // next decode.
            reader.reset();
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.detected(result.getText());
            }
        });
    }
}
