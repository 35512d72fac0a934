/*
 * Gives the saved-state registry a fresh empty Bundle on every save and never touches the activity
 * it holds. On the next restore ActivityContextListener consumes that Bundle, so no real state
 * passes under the key.
 */
package app.activity;

import android.app.Activity;
import android.os.Bundle;

import androidx.savedstate.SavedStateRegistry;

/**
 * The provider saved under "androidx:appcompat". The app keeps nothing else under this key (the
 * WebView's state is saved in onSaveInstanceState), so each save is a new, empty Bundle.
 */
public final class ActivityStateProvider implements SavedStateRegistry.SavedStateProvider {

    public final Activity activity;

    public ActivityStateProvider(Activity activity) { this.activity = activity; }

    @Override
    public Bundle saveState() {
        return new Bundle();
    }
}
