/*
 * Two abstract hooks, one per bar; each subclass clears that bar's light-appearance setting in its
 * own API-level way.
 */
package app.view;

/**
 * Sets the system bar icons to light, over the app's dark brand colour 0xFF14325A; each API level
 * has its own subclass.
 */
public abstract class InsetsController {

    public abstract void applyStatusBarAppearance();

    public abstract void applyNavigationBarAppearance();
}
