/*
 * Abstract, empty subclass of InsetsController that adds no members of its own.
 */
package app.compat;

import app.view.InsetsController;

public abstract class WindowInsetsControllerImpl extends InsetsController {

}
