/*
 * Runnable run later against the activity: action 0 dismisses the splash through the activity, and
 * any other value only hides the splash overlay view.
 */
package app.web;

import android.view.View;

import com.solvovia.portal.MainActivity;

public final class DelayedAction implements Runnable {

    public final int action;
    public final MainActivity activity;

    public DelayedAction(MainActivity activity, int action) { this.action = action; this.activity = activity; }

    @Override public final void run() {
        switch (action) {
            case 0: activity.dismissSplash(); break;
            default: activity.splashOverlay.setVisibility(View.GONE);
        }
    }
}
