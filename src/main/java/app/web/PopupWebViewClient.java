/*
 * Handles the first navigation of a popup WebView made by PortalChromeClient.onCreateWindow. Blob
 * and data URLs go to downloadBlob, allowed URLs load in the main WebView, and other URLs open
 * externally.
 */
package app.web;

import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.solvovia.portal.MainActivity;

/** Client for a throwaway popup WebView: routes its first URL, then destroys the popup. */
public final class PopupWebViewClient extends WebViewClient {

    public final PortalChromeClient chromeClient;
    public final WebView webView;

    public PopupWebViewClient(PortalChromeClient client, WebView webView) {
        this.chromeClient = client;
        this.webView = webView;
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView v, WebResourceRequest r) {
        MainActivity activity = chromeClient.activity;
        if (r != null && r.getUrl() != null) {
            String url = r.getUrl().toString();
            if (url.startsWith("blob:") || url.startsWith("data:")) {
                activity.downloadBlob(url, "document");
            } else if (MainActivity.isAllowedUrl(url)) {
                activity.webView.loadUrl(url);
            } else {
                activity.openExternalLink(url);
            }
        }
        // The popup is destroyed even when the request has no URL, and returning true stops the
        // popup from loading anything itself.
        webView.destroy();
        return true;
    }
}
