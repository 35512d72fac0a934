/*
 * Keeps navigation to allowed URLs inside the WebView and sends blob, data and other URLs to the
 * activity's download and external-link paths. pageLoadFailed is shared state: onPageStarted
 * clears it, main-frame errors and portal SSL errors set it, and onPageFinished reads it to decide
 * whether to hide the offline overlay and inject the page hooks. Every finished page, failed or
 * not, stops the refresh spinner and dismisses the splash.
 */
package app.web;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.solvovia.portal.MainActivity;
import com.solvovia.portal.R;

/** WebView client: keeps allowed navigation internal, forwards blob/data files to the bridge. */
public final class PortalWebViewClient extends WebViewClient {

    public final MainActivity activity;
    public PortalWebViewClient(MainActivity activity) { this.activity = activity; }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // Returning false lets the WebView load the URL itself, which is also what happens for
        // every allowed URL below.
        if (request == null || request.getUrl() == null) return false;
        String url = request.getUrl().toString();
        if (url == null || url.isEmpty()) return false;

        // blob:/data: URLs cannot be loaded as pages; hand them to the download path
        if (url.startsWith("blob:") || url.startsWith("data:")) {
            activity.downloadBlob(url, "document");
            return true;
        }

        // A disallowed URL opens outside the WebView, and returning true cancels the WebView's own
        // load.
        if (!MainActivity.isAllowedUrl(url)) {
            activity.openExternalLink(url);
            return true;
        }

        return false;
    }

    @Override
    public final void onPageStarted(WebView view, String url, android.graphics.Bitmap favicon) {
        // Cleared at each start, so an earlier failure does not block the hooks for this load.
        activity.pageLoadFailed = false;
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);

        activity.swipeRefresh.setRefreshing(false);
        // Flushing writes the in-memory cookies to persistent storage.
        CookieManager.getInstance().flush();

        // Only a load that did not fail, of an allowed URL, hides the offline overlay and gets
        // hooks; error pages keep pageLoadFailed true.
        if (!activity.pageLoadFailed && MainActivity.isAllowedUrl(url)) {
            activity.hideOfflineOverlay();
            // Hook print and blob/data downloads so they reach the Android bridge.
            activity.webView.evaluateJavascript(
                    "(function(){" +
                    "if(window.__yuvaApkHooked)return;" +
                    "window.__yuvaApkHooked=true;" +
                    "window.print=function(){try{if(window.YuvaAndroidBridge){" +
                    "window.YuvaAndroidBridge.printPage(document.title||'Portal Document');}}catch(e){}};" +
                    "function sendBlob(url,name){" +
                    "fetch(url).then(function(r){return r.blob();}).then(function(b){" +
                    "var rd=new FileReader();" +
                    "rd.onloadend=function(){" +
                    "if(window.YuvaAndroidBridge){" +
                    "window.YuvaAndroidBridge.saveBase64File(" +
                    "String(rd.result||''),name||'document',b.type||'application/pdf');" +
                    "}};" +
                    "rd.readAsDataURL(b);}).catch(function(){});}" +
                    "window.__yuvaForwardBlob=sendBlob;" +
                    "var origOpen=window.open;" +
                    "window.open=function(u,t,f){" +
                    "var s=String(u||'');" +
                    "if(s.indexOf('blob:')===0||s.indexOf('data:')===0){" +
                    "sendBlob(s,'document.pdf');return {};" +
                    "}" +
                    "return origOpen?origOpen.apply(window,arguments):null;" +
                    "};" +
                    "document.addEventListener('click',function(ev){" +
                    "var a=ev.target&&ev.target.closest?ev.target.closest('a[href]'):null;" +
                    "if(!a)return;" +
                    "var h=String(a.getAttribute('href')||'');" +
                    "if(h.indexOf('blob:')===0||h.indexOf('data:')===0){" +
                    "ev.preventDefault();sendBlob(h,a.getAttribute('download')||'document.pdf');}" +
                    "},true);" +
                    "})();", null
            );
        }
        // Runs for error pages too, so the splash is gone when an offline message is shown.
        activity.dismissSplash();
    }

    @Override
    public final void onReceivedError(WebView v, WebResourceRequest r, WebResourceError e) {
        super.onReceivedError(v, r, e);
        // Subresource errors are ignored; only a failed main document marks the load as failed and
        // shows the offline message.
        if (r == null || !r.isForMainFrame()) return;

        activity.pageLoadFailed = true;
        activity.swipeRefresh.setRefreshing(false);
        activity.dismissSplash();
        activity.showOfflineMessage(
                activity.getString(R.string.offline_title),
                activity.getString(R.string.offline_message)
        );
    }

    @Override
    public final void onReceivedSslError(WebView v, SslErrorHandler h, SslError e) {
        h.cancel(); // NEVER proceed on SSL errors
        // Only the portal's own pages are covered; a refused subresource from another host is not.
        if (!MainActivity.isAllowedUrl(e.getUrl())) return;
        // pageLoadFailed is set so the onPageFinished that follows neither hides this message nor
        // injects hooks.
        activity.pageLoadFailed = true;
        activity.swipeRefresh.setRefreshing(false);
        activity.dismissSplash();
        activity.showOfflineMessage(
                "Security Error",
                "Secure connection verify nahi ho saki. Network/date check karein."
        );
    }
}
