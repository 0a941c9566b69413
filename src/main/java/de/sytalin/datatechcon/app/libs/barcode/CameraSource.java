/*
 * Keeps at most one open android.hardware.Camera. start opens it on first use, points its preview
 * at a surface and registers a callback that forwards every frame, with its preview size, to the
 * current processor. stop and release undo this.
 */
package de.sytalin.datatechcon.app.libs.barcode;

import android.app.Activity;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import de.sytalin.datatechcon.app.custom.BarcodeScanningProcessor;

import java.io.IOException;

/**
 * Opens the device camera, shows its preview on a surface and hands each preview frame to the
 * frame processor.
 */
public class CameraSource {

    /**
     * Null whenever the camera is closed; stop sets it back to null so the next start opens a new
     * one.
     */
    private Camera camera;
    private BarcodeScanningProcessor frameProcessor;

    /**
     * Uses the back-facing camera. Nothing is drawn on the overlay.
     */
    public CameraSource(Activity activity, GraphicOverlay graphicOverlay) {
    }

    public void setMachineLearningFrameProcessor(BarcodeScanningProcessor processor) {
        frameProcessor = processor;
    }

    /**
     * Opens the camera if needed and starts its preview on the given surface.
     */
    void start(SurfaceHolder holder) throws IOException {
        if (camera == null) {
            try {
                // Camera.open with no argument opens the first back-facing camera and returns null
                // when there is none, which the check below turns into an IOException.
                camera = Camera.open();
            } catch (RuntimeException e) {
                throw new IOException("Could not open the camera.", e);
            }
            if (camera == null) {
                throw new IOException("This device has no back-facing camera.");
            }
        }
        camera.setPreviewDisplay(holder);
        camera.setPreviewCallback(new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(byte[] data, Camera frameCamera) {
                // The size is read from the camera's parameters on every frame rather than cached.
                Camera.Size size = frameCamera.getParameters().getPreviewSize();
                if (frameProcessor != null) {
                    frameProcessor.process(data, size.width, size.height);
                }
            }
        });
        camera.startPreview();
    }

    /**
     * Stops the preview and lets go of the camera, so that other apps can use it while this one is
     * paused. start opens it again.
     */
    public void stop() {
        if (camera != null) {
            // The callback is cleared before the preview stops, so no frame reaches the processor
            // after release.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /**
     * Frees the camera and drops the frame processor.
     */
    public void release() {
        stop();
        frameProcessor = null;
    }
}
