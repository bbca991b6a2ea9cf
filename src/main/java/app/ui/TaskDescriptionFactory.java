/*
 * Builds a TaskDescription by passing the label, icon resource id and primary color unchanged to
 * its constructor.
 */
package app.ui;

import android.app.ActivityManager;

public final class TaskDescriptionFactory {
    public static ActivityManager.TaskDescription newTaskDescription(String label, int iconRes, int colorPrimary) {
        return new ActivityManager.TaskDescription(label, iconRes, colorPrimary);
    }
}
