/*
 * Inherits both appearance methods unchanged, giving API 35 its own type with the API 30
 * behaviour.
 */
package app.view;

import android.view.Window;

/** API 35+: the bar appearance is set the API 30 way. */
public final class Api35WindowInsetsController extends Api30WindowInsetsController {

    public Api35WindowInsetsController(Window window) { super(window); }
}
