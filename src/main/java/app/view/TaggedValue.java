/*
 * Pairs an int tag with an untyped value. install casts the value to Activity, so it only suits
 * values tagged 21. It must run before super.onCreate for the theme to apply to the activity's
 * views.
 */
package app.view;

import android.app.Activity;

import com.solvovia.portal.R;

/** A value with a tag: 21 is the activity of the launch screen, 8 an input content info. */
public class TaggedValue {

    public final int tag;
    public final Object value;

    public TaggedValue(int tag, Object value) {
        this.tag = tag;
        this.value = value;
    }

    /**
     * Switches the launch screen's activity from its launch theme (the manifest's) to the app
     * theme; called before super.onCreate.
     */
    public void install() {
        ((Activity) value).setTheme(R.style.AppTheme);
    }
}
