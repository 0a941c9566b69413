/*
 * Adds a SurfaceView as its only child and keeps two flags: one set by start, one tracking the
 * surface callbacks. startIfReady opens the camera only when both are true, whichever event comes
 * last.
 */
package de.sytalin.datatechcon.app.libs.barcode;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import java.io.IOException;

/**
 * Holds the SurfaceView that shows the camera preview. The camera source starts once both a start
 * was asked for and the surface exists.
 */
public class CameraSourcePreview extends FrameLayout {

    private final SurfaceView surfaceView;
    private CameraSource cameraSource;
    private boolean startRequested;
    private boolean surfaceAvailable;

    public CameraSourcePreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                surfaceAvailable = true;
                try {
                    startIfReady();
                } catch (IOException e) {
                    // The callback can't throw IOException, so a failure is only logged and
                    // startRequested stays true.
                    Log.e("VOGEL_APP", "Unable to start camera source.", e);
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // Only the flag changes here; stopping the camera is left to stop.
                surfaceAvailable = false;
            }
        });
        addView(surfaceView);
    }

    public void setCameraSource(CameraSource cameraSource) {
        this.cameraSource = cameraSource;
    }

    /**
     * Starts the camera source on the surface, or as soon as the surface exists. Does nothing while
     * there is no camera source.
     */
    public void start(GraphicOverlay overlay) throws IOException {
        if (cameraSource != null) {
            // Nothing is recorded when there is no camera source, so setting one later needs
            // another start call.
            startRequested = true;
            startIfReady();
        }
    }

    public void stop() {
        startRequested = false;
        if (cameraSource != null) {
            cameraSource.stop();
        }
    }

    private void startIfReady() throws IOException {
        if (startRequested && surfaceAvailable) {
            cameraSource.start(surfaceView.getHolder());
            // Cleared only after a successful start, so a failed start is retried on the next
            // surfaceCreated. A surface recreated later does not restart the camera by itself.
            startRequested = false;
        }
    }
}
