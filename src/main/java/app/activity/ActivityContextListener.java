/*
 * Reads and drops the restored entry under the appcompat key once the activity's context is
 * available. consumeRestoredStateForKey returns the Bundle and removes it from the registry, so
 * the empty entry from ActivityStateProvider is released on each restore.
 */
package app.activity;

import android.content.Context;

import androidx.activity.ComponentActivity;
import androidx.activity.contextaware.OnContextAvailableListener;

/** Consumes the "androidx:appcompat" bundle that {@link ActivityStateProvider} saved. */
public final class ActivityContextListener implements OnContextAvailableListener {

    public final ComponentActivity activity;

    public ActivityContextListener(ComponentActivity activity) { this.activity = activity; }

    @Override
    public void onContextAvailable(Context context) {
        // Runs after the registry has restored its state in onCreate.
        activity.getSavedStateRegistry().consumeRestoredStateForKey("androidx:appcompat");
    }
}
