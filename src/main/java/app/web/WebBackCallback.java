/*
 * Takes each back press while it is registered, either stepping back in the WebView's history or
 * finishing the activity.
 */
package app.web;

import androidx.activity.OnBackPressedCallback;

import com.solvovia.portal.MainActivity;

/** The app's own back handler: back goes back in the WebView's history, else leaves the app. */
public final class WebBackCallback extends OnBackPressedCallback {

    public final MainActivity activity;

    public WebBackCallback(MainActivity activity) {
        // true registers the callback as enabled. It never disables itself, so it handles every
        // back press and finish is the only way out.
        super(true);
        this.activity = activity;
    }

    @Override
    public void handleOnBackPressed() {
        if (activity.webView.canGoBack()) {
            activity.webView.goBack();
        } else {
            activity.finish();
        }
    }
}
