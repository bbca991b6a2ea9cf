/*
 * Wraps a given SurfaceControl in a new Surface through the platform constructor.
 */
package app.ui;

import android.view.Surface;
import android.view.SurfaceControl;

public final class SurfaceFactory {
    public static Surface newSurface(SurfaceControl control) {
        return new Surface(control);
    }
}
