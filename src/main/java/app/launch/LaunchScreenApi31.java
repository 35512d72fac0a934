/*
 * Tags the activity with 21, so the inherited install casts it back to Activity and applies the
 * app theme.
 */
package app.launch;

import android.app.Activity;

import app.view.TaggedValue;

/** The launch screen on API 31 and up: the same switch to the app theme. */
public final class LaunchScreenApi31 extends TaggedValue {

    public LaunchScreenApi31(Activity activity) { super(21, activity); }
}
