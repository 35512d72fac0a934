/*
 * API 35 takes the API 30 path: setDecorFitsSystemWindows(false), a Window method that exists from
 * API 30, lets the content draw under the bars.
 */
package app.view;

import android.view.Window;

/** Edge-to-edge layout: the content lies behind the system bars. */
public final class WindowInsetsHelper {

    public static void configureApi35(Window window) {
        configureApi30(window);
    }

    public static void configureApi30(Window window) {
        window.setDecorFitsSystemWindows(false);
    }
}
