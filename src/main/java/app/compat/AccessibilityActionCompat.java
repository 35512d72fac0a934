/*
 * Builds a fixed table of accessibility actions once, in a static initializer, and keeps four of
 * them as public constants. The other instances are created without being stored. Each instance
 * pairs an action id with a platform AccessibilityNodeInfo.AccessibilityAction. The wrapped action
 * is either a platform constant or, when that constant is null, a new action built from the id.
 * Equality and hashing look only at the wrapped action. toString resolves a readable name through
 * ActionNames.
 */
package app.compat;

import android.os.Build;
import android.view.accessibility.AccessibilityNodeInfo;

import app.view.ScrollInDirectionApi34;

/** Wraps an {@link AccessibilityNodeInfo.AccessibilityAction} together with its action id. */
public final class AccessibilityActionCompat {
  /**
   * The two scroll constants for forward and backward are built from the raw ids 4096 and 8192.
   * ACTION_SCROLL_UP and ACTION_SCROLL_DOWN wrap the platform's own action objects.
   */
  public static final AccessibilityActionCompat ACTION_SCROLL_FORWARD;
  public static final AccessibilityActionCompat ACTION_SCROLL_BACKWARD;
  public static final AccessibilityActionCompat ACTION_SCROLL_UP;
  public static final AccessibilityActionCompat ACTION_SCROLL_DOWN;

  /** The actual {@link AccessibilityNodeInfo.AccessibilityAction} wrapped by this object. */
  public final Object action;

  /** The action id this object stands for. */
  public final int resourceId;

  static {
    // The first block uses single-bit ids from 1 up to 2097152. Each passes a null action, so the
    // constructor builds a fresh AccessibilityAction from the id, with no label.
    new AccessibilityActionCompat(null, 1, null);
    new AccessibilityActionCompat(null, 2, null);
    new AccessibilityActionCompat(null, 4, null);
    new AccessibilityActionCompat(null, 8, null);
    new AccessibilityActionCompat(null, 16, null);
    new AccessibilityActionCompat(null, 32, null);
    new AccessibilityActionCompat(null, 64, null);
    new AccessibilityActionCompat(null, 128, null);
    new AccessibilityActionCompat(null, 256, MoveGranularityArgs.class);
    new AccessibilityActionCompat(null, 512, MoveGranularityArgs.class);
    new AccessibilityActionCompat(null, 1024, MoveHtmlArgs.class);
    new AccessibilityActionCompat(null, 2048, MoveHtmlArgs.class);
    ACTION_SCROLL_FORWARD = new AccessibilityActionCompat(null, 4096, null);
    ACTION_SCROLL_BACKWARD = new AccessibilityActionCompat(null, 8192, null);
    new AccessibilityActionCompat(null, 16384, null);
    new AccessibilityActionCompat(null, 32768, null);
    new AccessibilityActionCompat(null, 65536, null);
    new AccessibilityActionCompat(null, 131072, SelectionArgs.class);
    new AccessibilityActionCompat(null, 262144, null);
    new AccessibilityActionCompat(null, 524288, null);
    new AccessibilityActionCompat(null, 1048576, null);
    new AccessibilityActionCompat(null, 2097152, WindowInsetsControllerImpl.class);
    // The SDK level is read once. Entries whose platform constant only exists from a given API
    // level pass null below that level. For example, on API 28 ACTION_PAGE_UP becomes null, and
    // the constructor builds a new action from android.R.id.accessibilityActionPageUp instead.
    int sdk = Build.VERSION.SDK_INT;
    new AccessibilityActionCompat(AccessibilityNodeInfo.AccessibilityAction.ACTION_SHOW_ON_SCREEN,
        android.R.id.accessibilityActionShowOnScreen, null);
    new AccessibilityActionCompat(AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_TO_POSITION,
        android.R.id.accessibilityActionScrollToPosition, ScrollPositionArgs.class);
    ACTION_SCROLL_UP = new AccessibilityActionCompat(AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_UP,
        android.R.id.accessibilityActionScrollUp, null);
    new AccessibilityActionCompat(AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_LEFT,
        android.R.id.accessibilityActionScrollLeft, null);
    ACTION_SCROLL_DOWN = new AccessibilityActionCompat(AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_DOWN,
        android.R.id.accessibilityActionScrollDown, null);
    new AccessibilityActionCompat(AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_RIGHT,
        android.R.id.accessibilityActionScrollRight, null);
    new AccessibilityActionCompat(sdk >= 29 ? AccessibilityNodeInfo.AccessibilityAction.ACTION_PAGE_UP : null,
        android.R.id.accessibilityActionPageUp, null);
    new AccessibilityActionCompat(sdk >= 29 ? AccessibilityNodeInfo.AccessibilityAction.ACTION_PAGE_DOWN : null,
        android.R.id.accessibilityActionPageDown, null);
    new AccessibilityActionCompat(sdk >= 29 ? AccessibilityNodeInfo.AccessibilityAction.ACTION_PAGE_LEFT : null,
        android.R.id.accessibilityActionPageLeft, null);
    new AccessibilityActionCompat(sdk >= 29 ? AccessibilityNodeInfo.AccessibilityAction.ACTION_PAGE_RIGHT : null,
        android.R.id.accessibilityActionPageRight, null);
    new AccessibilityActionCompat(AccessibilityNodeInfo.AccessibilityAction.ACTION_CONTEXT_CLICK,
        android.R.id.accessibilityActionContextClick, null);
    new AccessibilityActionCompat(AccessibilityNodeInfo.AccessibilityAction.ACTION_SET_PROGRESS,
        android.R.id.accessibilityActionSetProgress, ProgressArgs.class);
    new AccessibilityActionCompat(sdk >= 26 ? AccessibilityNodeInfo.AccessibilityAction.ACTION_MOVE_WINDOW : null,
        android.R.id.accessibilityActionMoveWindow, MoveWindowArgs.class);
    new AccessibilityActionCompat(sdk >= 28 ? AccessibilityNodeInfo.AccessibilityAction.ACTION_SHOW_TOOLTIP : null,
        android.R.id.accessibilityActionShowTooltip, null);
    new AccessibilityActionCompat(sdk >= 28 ? AccessibilityNodeInfo.AccessibilityAction.ACTION_HIDE_TOOLTIP : null,
        android.R.id.accessibilityActionHideTooltip, null);
    new AccessibilityActionCompat(sdk >= 30 ? AccessibilityNodeInfo.AccessibilityAction.ACTION_PRESS_AND_HOLD : null,
        android.R.id.accessibilityActionPressAndHold, null);
    new AccessibilityActionCompat(sdk >= 30 ? AccessibilityNodeInfo.AccessibilityAction.ACTION_IME_ENTER : null,
        android.R.id.accessibilityActionImeEnter, null);
    new AccessibilityActionCompat(sdk >= 32 ? AccessibilityNodeInfo.AccessibilityAction.ACTION_DRAG_START : null,
        android.R.id.accessibilityActionDragStart, null);
    new AccessibilityActionCompat(sdk >= 32 ? AccessibilityNodeInfo.AccessibilityAction.ACTION_DRAG_DROP : null,
        android.R.id.accessibilityActionDragDrop, null);
    new AccessibilityActionCompat(sdk >= 32 ? AccessibilityNodeInfo.AccessibilityAction.ACTION_DRAG_CANCEL : null,
        android.R.id.accessibilityActionDragCancel, null);
    new AccessibilityActionCompat(sdk >= 33 ? AccessibilityNodeInfo.AccessibilityAction.ACTION_SHOW_TEXT_SUGGESTIONS : null,
        android.R.id.accessibilityActionShowTextSuggestions, null);
    // The API 34 action is fetched through ScrollInDirectionApi34, and the ternary makes sure that
    // call is only made when the SDK is 34 or higher.
    new AccessibilityActionCompat(sdk >= 34 ? ScrollInDirectionApi34.scrollInDirectionAction() : null,
        android.R.id.accessibilityActionScrollInDirection, null);
  }

  /**
   * A non-null action is kept as given. A null action is replaced with a new platform action for
   * resourceId with a null label, so every instance built here ends up with a non-null action.
   */
  public AccessibilityActionCompat(Object action, int resourceId, Class commandClass) {
    this.resourceId = resourceId;

    if (action == null) {
      this.action = new AccessibilityNodeInfo.AccessibilityAction(resourceId, null);
    } else {
      this.action = action;
    }
  }

  /**
   * Only the wrapped action is compared. resourceId plays no part, so two wrappers whose actions
   * are equal count as equal even if their ids differ.
   */
  @Override
  public boolean equals(Object other) {
    if (other == null) {
      return false;
    }
    if (!(other instanceof AccessibilityActionCompat)) {
      return false;
    }
    AccessibilityActionCompat otherAction = (AccessibilityActionCompat) other;
    // Instances made by the constructor always have a non-null action, so in practice only the
    // equals branch below decides the result.
    if (action == null) {
      if (otherAction.action != null) {
        return false;
      }
    } else if (!action.equals(otherAction.action)) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    // The hash comes from the action alone, which keeps it consistent with equals.
    return action != null ? action.hashCode() : 0;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append("AccessibilityActionCompat: ");
    // The name is looked up by resourceId, not from the wrapped action. The result reads as
    // "AccessibilityActionCompat: " followed by that name.
    String actionSymbolicName = ActionNames.symbolicName(resourceId);
    // Unknown ids fall back to the action's label when it has one.
    if (actionSymbolicName.equals("ACTION_UNKNOWN")
        && ((AccessibilityNodeInfo.AccessibilityAction)action).getLabel() != null) {
      // This cast assumes action holds an AccessibilityNodeInfo.AccessibilityAction, which is true
      // for every instance the constructor builds.
      actionSymbolicName = ((AccessibilityNodeInfo.AccessibilityAction)action).getLabel().toString();
    }
    builder.append(actionSymbolicName);
    return builder.toString();
  }
}
