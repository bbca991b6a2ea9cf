/*
 * Returns a new SurfaceControl.Builder on every call, through one static method.
 */
package app.ui;

import android.view.SurfaceControl;

public final class SurfaceBuilderFactory {
    public static SurfaceControl.Builder newBuilder() {
        return new SurfaceControl.Builder();
    }
}
