/*
 * Applies both bars through WindowInsetsController.setSystemBarsAppearance, with 0 as the value
 * and a single light-bar bit as the mask. As a result only that bit is cleared, and any other
 * appearance bits stay as they were.
 */
package app.view;

import android.view.Window;
import android.view.WindowInsetsController;

/** API 30+: clears the light-bar appearance through the window's insets controller. */
public class Api30WindowInsetsController extends InsetsController {

    public final Window window;

    public Api30WindowInsetsController(Window window) { this.window = window; }

    @Override
    public void applyStatusBarAppearance() {
        // Window.getInsetsController exists only from API 30, so this class must not be chosen
        // below that level.
        window.getInsetsController().setSystemBarsAppearance(
                0, WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS);
    }

    @Override
    public void applyNavigationBarAppearance() {
        window.getInsetsController().setSystemBarsAppearance(
                0, WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS);
    }
}
