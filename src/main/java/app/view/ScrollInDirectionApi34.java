/*
 * Returns the platform's shared action object itself. The field is absent below API 34, so calling
 * this method there would fail.
 */
package app.view;

import android.view.accessibility.AccessibilityNodeInfo;

/** The platform's scroll-in-direction action, which exists from API 34. */
public final class ScrollInDirectionApi34 {

    public static AccessibilityNodeInfo.AccessibilityAction scrollInDirectionAction() {
        return AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_IN_DIRECTION;
    }
}
