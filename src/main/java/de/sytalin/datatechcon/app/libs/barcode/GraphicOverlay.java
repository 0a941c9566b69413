/*
 * A plain View with the constructor that layout inflation calls; it adds no drawing of its own.
 */
package de.sytalin.datatechcon.app.libs.barcode;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The view laid over the camera preview.
 */
public class GraphicOverlay extends View {

    public GraphicOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
