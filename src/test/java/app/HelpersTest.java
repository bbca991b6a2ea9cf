/*
 * Exercises the app's helper factories and a hand-written ParcelCreator under Robolectric. The
 * surface-builder, surface, transaction and task-description factories must give a new object on
 * every call, and that object must work with the real Android classes. The parcel test writes a
 * Point, reads it back and checks that the type annotation is dropped from the class file. It also
 * checks that the array helper throws for this creator.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.ActivityManager;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Parcel;
import android.view.Surface;
import android.view.SurfaceControl;

import app.parcel.ParcelCreator;
import app.parcel.SourceRetainedTypeAnnotation;
import app.ui.SurfaceBuilderFactory;
import app.ui.SurfaceFactory;
import app.ui.TaskDescriptionFactory;
import app.ui.TransactionFactory;

import kotlin.NotImplementedError;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {
    @Test
    public void surfaceFactoriesBuildNewValidObjects() {
        // Two calls must give distinct builders, so the name and size set on one builder cannot
        // carry into the next.
        assertNotSame(SurfaceBuilderFactory.newBuilder(), SurfaceBuilderFactory.newBuilder());
        // The control is built with a name and a 4×4 buffer, and it must be valid for the surfaces
        // below to wrap it.
        SurfaceControl control = SurfaceBuilderFactory.newBuilder().setName("t").setBufferSize(4, 4).build();
        assertTrue(control.isValid());
        Surface surface = SurfaceFactory.newSurface(control);
        // A second surface over the same control must be a separate object, so releasing one
        // leaves the other untouched.
        Surface second = SurfaceFactory.newSurface(control);
        assertTrue(surface.isValid());
        assertNotSame(surface, second);
        // Both surfaces are released before the control they wrap, and the control is released
        // last, after the transaction that names it has been applied.
        second.release();
        surface.release();
        SurfaceControl.Transaction transaction = TransactionFactory.newTransaction();
        assertNotSame(transaction, TransactionFactory.newTransaction());
        transaction.setVisibility(control, false).apply();
        control.release();
    }

    @Test
    public void taskDescriptionCarriesLabelIconAndColour() {
        ActivityManager.TaskDescription description = TaskDescriptionFactory.newTaskDescription("Pay", 7, Color.RED);
        assertEquals("Pay", description.getLabel());
        assertEquals(7, description.getIconResource());
        assertEquals(Color.RED, description.getPrimaryColor());
        // Identical arguments must still give a fresh description on each call.
        assertNotSame(description, TaskDescriptionFactory.newTaskDescription("Pay", 7, Color.RED));
    }

    /**
     * Writes x and then y as two ints, and reads them back in that same order. The annotation on
     * the type argument and on the array return is source-retained.
     */
    static final class PointCreator implements ParcelCreator<@SourceRetainedTypeAnnotation Point> {
        public Point createFromParcel(Parcel parcel) {
            return new Point(parcel.readInt(), parcel.readInt());
        }

        public @SourceRetainedTypeAnnotation Point[] newArray(int size) {
            return new Point[size];
        }

        public void writeToParcel(Point value, Parcel parcel, int flags) {
            parcel.writeInt(value.x);
            parcel.writeInt(value.y);
        }
    }

    @Test
    public void parcelCreatorReadsBackWhatItWrote() throws Exception {
        PointCreator creator = new PointCreator();
        Parcel parcel = Parcel.obtain();
        creator.writeToParcel(new Point(3, -4), parcel, 0);
        // The two writes left the position after both ints. Rewinding to 0 lets createFromParcel
        // read 3 and then -4 instead of reading past the data.
        parcel.setDataPosition(0);
        assertEquals(new Point(3, -4), creator.createFromParcel(parcel));
        // After recycle the parcel goes back to the pool and must not be touched again.
        parcel.recycle();
        assertEquals(2, creator.newArray(2).length);
        // SOURCE retention: the annotation is not in the class file.
        assertEquals(0, PointCreator.class.getMethod("newArray", int.class).getAnnotatedReturnType().getAnnotations().length);
        // With this creator and size 2, the helper must throw Kotlin's NotImplementedError instead
        // of building an array.
        assertThrows(NotImplementedError.class, () -> ParcelCreator.ArrayCreatorHelper.createArray(creator, 2));
    }
}
