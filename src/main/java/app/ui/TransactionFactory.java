/*
 * Returns a new SurfaceControl.Transaction on each call; nothing is cached or shared.
 */
package app.ui;

import android.view.SurfaceControl;

public final class TransactionFactory {
    public static SurfaceControl.Transaction newTransaction() {
        return new SurfaceControl.Transaction();
    }
}
