/*
 * Asks an activity for drag-and-drop permissions tied to a drop event and wraps a non-null result
 * in a holder; requestFrom returns null otherwise.
 */
package app.ui.drag;

import android.app.Activity;
import android.os.Build;
import android.view.DragAndDropPermissions;
import android.view.DragEvent;

public final class DragPermissionHolder {
    private DragPermissionHolder(Object dropPermissions) {
    }

    /**
     * API 24 미만이거나 권한을 얻지 못하면 null을 반환합니다.
     */
    public static DragPermissionHolder requestFrom(Activity activity, DragEvent event) {
        // requestDragAndDropPermissions exists only from API 24, so the call sits behind this
        // version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            DragAndDropPermissions dropPermissions = activity.requestDragAndDropPermissions(event);
            if (dropPermissions != null) {
                return new DragPermissionHolder(dropPermissions);
            }
        }
        return null;
    }
}
