/*
 * Sets the view's padding to the system bars' insets and returns the insets unconsumed, so the
 * view's children still receive them. Each call replaces the whole padding, including any padding
 * set by the layout, whenever the insets change.
 */
package app.view;

import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

/** Pads the root container by the system bars' insets, so the page lies between the bars. */
public final class ApplyInsetsListener implements OnApplyWindowInsetsListener {

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
        Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        v.setPadding(bars.left, bars.top, bars.right, bars.bottom);
        return insets;
    }
}
