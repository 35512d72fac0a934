/*
 * Keeps the legacy status-bar flag clearing and adds the navigation bar. Clearing
 * SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR, a flag added in API 26, gives light icons on that bar.
 */
package app.view;

import android.view.View;
import android.view.Window;

/** API 26 to 29: the decor view's system UI flags, light navigation bar included. */
public final class Api26WindowInsetsController extends LegacyWindowInsetsController {

    public Api26WindowInsetsController(Window window) { super(window); }

    @Override
    public void applyNavigationBarAppearance() {
        clearSystemUiFlag(View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
    }
}
