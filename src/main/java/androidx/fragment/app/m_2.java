package androidx.fragment.app;

import androidx.activity.OnBackPressedCallback;

import com.solvovia.portal.MainActivity;

/** The app's own back handler: back goes back in the WebView's history, else leaves the app. */
public final class m_2 extends OnBackPressedCallback {

    public final MainActivity activity;

    public m_2(MainActivity activity) {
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
