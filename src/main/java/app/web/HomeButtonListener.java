package app.web;

import android.view.View;

import com.solvovia.portal.MainActivity;

/** Reloads the current secure page, or opens the portal home page when there is none. */
public final class HomeButtonListener implements View.OnClickListener {

    public final MainActivity activity;

    public HomeButtonListener(MainActivity activity) { this.activity = activity; }

    @Override
    public final void onClick(View v) {
        activity.hideOfflineOverlay();

        // Any https page, allowed or not, is reloaded; a null or non-https URL falls back to the
        // portal home page.
        if (activity.webView.getUrl() != null && activity.webView.getUrl().startsWith("https://")) {
            activity.webView.reload();
        } else {
            activity.webView.loadUrl("https://portal.example/");
        }
    }
}
