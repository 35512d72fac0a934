/*
 * Clears light-bar bits in the decor view's systemUiVisibility. The navigation method is empty
 * here, and Api26WindowInsetsController overrides it by reusing clearSystemUiFlag.
 */
package app.view;

import android.view.View;
import android.view.Window;

/** Below API 26: the decor view's system UI flags, which have no light navigation bar. */
public class LegacyWindowInsetsController extends InsetsController {

    public final Window window;

    public LegacyWindowInsetsController(Window window) { this.window = window; }

    @Override
    public void applyStatusBarAppearance() {
        clearSystemUiFlag(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    @Override
    public void applyNavigationBarAppearance() {
        // No light navigation bar flag before API 26: the bar is left as it is.
    }

    public final void clearSystemUiFlag(int flag) {
        View decor = window.getDecorView();
        // Reads the flags, masks one out and writes them back, so only that bit becomes 0. For
        // example, flags 0b0110 with flag 0b0100 give 0b0010, and every other flag the view holds
        // survives.
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() & ~flag);
    }
}
