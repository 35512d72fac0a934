/*
 * Robolectric tests of MainActivity's screen behaviour. They call the PortalWebViewClient and
 * PortalChromeClient as the WebView would, then read the activity's views and the WebView shadow.
 * start builds a fully set-up activity through a controller, which the recreation test reuses. The
 * tests cover link routing, the allowed-URL rule, JavaScript quoting, the offline and security
 * overlays, progress and splash, pull to refresh, back handling, restore after recreation and
 * popup windows.
 */
package com.solvovia.portal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import app.web.PortalChromeClient;
import app.web.PortalWebViewClient;
import app.web.PopupWebViewClient;

/** The screen: the WebView's part is played by calling the clients it would call. */
@RunWith(RobolectricTestRunner.class)
public class ScreenTest {

    /**
     * Kept so that recreationRestoresWebViewWithoutFreshLoad can recreate the same activity.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity a;
    private PortalWebViewClient client;
    private PortalChromeClient chrome;

    @Before
    public void start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        a = controller.get();
        client = (PortalWebViewClient) shadowOf(a.webView).getWebViewClient();
        chrome = (PortalChromeClient) shadowOf(a.webView).getWebChromeClient();
    }

    /**
     * A fake request where only the URL and the main-frame flag vary; it is always a GET with a
     * gesture and no headers.
     */
    static WebResourceRequest request(String url, boolean mainFrame) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return mainFrame; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
    }

    @Test
    public void linkRouting() {
        // Portal hosts, including the www form, load in the WebView; false means the load is not
        // overridden.
        assertFalse(client.shouldOverrideUrlLoading(a.webView, request("https://www.portal.example/a", true)));
        // Other hosts are overridden and opened outside the app with ACTION_VIEW.
        assertTrue(client.shouldOverrideUrlLoading(a.webView, request("https://other.example/b", true)));
        Intent outside = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals("https://other.example/b", outside.getDataString());
        // blob links are overridden and fetched inside the page.
        assertTrue(client.shouldOverrideUrlLoading(a.webView, request("blob:https://portal.example/1", true)));
        assertTrue(shadowOf(a.webView).getLastEvaluatedJavascript().contains(
                "fetch('blob:https://portal.example/1')"));
    }

    @Test
    public void outsideLinkWithNoAppShowsToast() {
        // checkActivities(true) makes startActivity throw when nothing resolves the intent, which
        // leads to the no-app toast.
        shadowOf(a.getApplication()).checkActivities(true);
        a.openExternalLink("https://other.example/");
        assertEquals("Link kholne ke liye app nahi mili.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void allowedUrlNeedsHttpsAndThePortalHost() {
        // Scheme and host compare without regard to case. Only https with the portal host or its
        // www form passes, so a lookalike prefix or suffix fails.
        assertTrue(MainActivity.isAllowedUrl("HTTPS://WWW.Portal.Example/x"));
        assertFalse(MainActivity.isAllowedUrl("http://portal.example/"));
        assertFalse(MainActivity.isAllowedUrl("https://evilportal.example/"));
        assertFalse(MainActivity.isAllowedUrl("https://portal.example.evil.com/"));
        // A string with no scheme is refused, and a null URL returns false rather than throwing.
        assertFalse(MainActivity.isAllowedUrl("portal.example"));
        assertFalse(MainActivity.isAllowedUrl(null));
    }

    @Test
    public void quoteJsEscapesBackslashBeforeQuoteAndDropsLineBreaks() {
        // The backslash is escaped first, so the backslash later added before the quote is not
        // doubled. As a result a\b'c becomes 'a\\b\'c'.
        assertEquals("'a\\\\b\\'c'", MainActivity.quoteJs("a\\b'c"));
        // CR and LF are dropped, not escaped.
        assertEquals("'ab'", MainActivity.quoteJs("a\r\nb"));
        // null gives an empty quoted string.
        assertEquals("''", MainActivity.quoteJs(null));
    }

    @Test
    public void finishedPortalPageHidesOverlayAndInjectsHooksOncePerLoad() {
        // The test starts with the overlay shown, so hiding it is the page finish's doing.
        a.showOfflineMessage("t", "m");
        // onPageStarted comes first, because the hooks are injected once per load that started.
        client.onPageStarted(a.webView, "https://portal.example/", null);
        client.onPageFinished(a.webView, "https://portal.example/");
        assertEquals(View.GONE, a.offlineOverlay.getVisibility());
        assertTrue(a.splashDismissed);
        // The injected hook script is recognised by its window.__yuvaApkHooked marker.
        assertTrue(shadowOf(a.webView).getLastEvaluatedJavascript().contains("window.__yuvaApkHooked=true"));
    }

    @Test
    public void mainFrameErrorKeepsOfflineScreenAndGetsNoHooks() {
        WebResourceError error = new WebResourceError() {
            public int getErrorCode() { return WebViewClient.ERROR_HOST_LOOKUP; }
            public CharSequence getDescription() { return "no host"; }
        };
        client.onPageStarted(a.webView, "https://portal.example/", null);
        // An error on a subresource request does not show the offline overlay.
        client.onReceivedError(a.webView, request("https://portal.example/x.png", false), error);
        assertEquals(View.GONE, a.offlineOverlay.getVisibility());

        // A main-frame error shows the offline overlay with the offline title. The finish that
        // follows evaluates no script, so no hooks are injected.
        client.onReceivedError(a.webView, request("https://portal.example/", true), error);
        client.onPageFinished(a.webView, "https://portal.example/");
        assertEquals(View.VISIBLE, a.offlineOverlay.getVisibility());
        assertEquals(a.getString(R.string.offline_title), a.offlineTitle.getText().toString());
        assertNull(shadowOf(a.webView).getLastEvaluatedJavascript());
    }

    @Test
    public void sslErrorIsCancelledAndShowsSecurityMessageForThePortalOnly() {
        SslCertificate cert = new SslCertificate("x", "y", "", "");
        SslErrorHandler other = new SslErrorHandler();
        // SSL errors are always cancelled; one for another host shows nothing.
        client.onReceivedSslError(a.webView, other,
                new SslError(SslError.SSL_UNTRUSTED, cert, "https://cdn.example/x.png"));
        assertTrue(shadowOf(other).wasCancelCalled());
        assertEquals(View.GONE, a.offlineOverlay.getVisibility());

        SslErrorHandler handler = new SslErrorHandler();
        // For the portal URL, the finish that follows shows the overlay titled Security Error and
        // injects no hooks.
        client.onReceivedSslError(a.webView, handler,
                new SslError(SslError.SSL_UNTRUSTED, cert, "https://portal.example/"));
        client.onPageFinished(a.webView, "https://portal.example/");
        assertTrue(shadowOf(handler).wasCancelCalled());
        assertEquals("Security Error", a.offlineTitle.getText().toString());
        assertEquals(View.VISIBLE, a.offlineOverlay.getVisibility());
        assertNull(shadowOf(a.webView).getLastEvaluatedJavascript());
    }

    @Test
    public void progressDrivesTopBarAndSplashFadesOnceAt75() {
        // Refreshing is switched on so that the 100 step can be seen to switch it off.
        a.swipeRefresh.setRefreshing(true);
        // Below 75 the bar shows the value and the splash stays.
        chrome.onProgressChanged(a.webView, 74);
        assertEquals(View.VISIBLE, a.topProgressBar.getVisibility());
        assertEquals(74, a.topProgressBar.getProgress());
        assertFalse(a.splashDismissed);
        // At 75 the splash is dismissed.
        chrome.onProgressChanged(a.webView, 75);
        assertTrue(a.splashDismissed);
        // At 100 the bar is hidden and the pull-refresh spinner stops.
        chrome.onProgressChanged(a.webView, 100);
        assertEquals(View.GONE, a.topProgressBar.getVisibility());
        assertFalse(a.swipeRefresh.isRefreshing());

        // A second dismissal (a finished page, the 3.2 s timer) fades nothing again.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        // Alpha is forced back to 1, so any second fade would show as a lower value after the next
        // second.
        a.splashOverlay.setAlpha(1f);
        client.onPageFinished(a.webView, "https://portal.example/");
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(1f, a.splashOverlay.getAlpha(), 0f);
    }

    @Test
    public void pullReloadsAndIsOffWhileScrolledDown() {
        // The refresh listener is read by reflection from SwipeRefreshLayout's mListener field and
        // called the way a pull would call it.
        SwipeRefreshLayout.OnRefreshListener pull = ReflectionHelpers.getField(a.swipeRefresh, "mListener");
        pull.onRefresh();
        assertEquals(1, shadowOf(a.webView).getReloadInvocations());
        // canChildScrollUp follows the WebView's scroll position: true at y 300 and false at 0, so
        // a pull can only start at the top.
        a.webView.scrollTo(0, 300);
        assertTrue(a.swipeRefresh.canChildScrollUp());
        a.webView.scrollTo(0, 0);
        assertFalse(a.swipeRefresh.canChildScrollUp());
    }

    @Test
    public void backGoesBackInHistoryElseLeaves() {
        // With history, back calls goBack and the activity stays; without history it finishes,
        // which is WebBackCallback's rule.
        shadowOf(a.webView).setCanGoBack(true);
        a.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(1, shadowOf(a.webView).getGoBackInvocations());
        assertFalse(a.isFinishing());
        shadowOf(a.webView).setCanGoBack(false);
        a.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    public void recreationRestoresWebViewWithoutFreshLoad() {
        // recreate saves the state and restores it into a new instance. Because the WebView state
        // is restored, no URL is loaded fresh, and the splash stays dismissed.
        MainActivity recreated = controller.recreate().get();
        assertTrue(recreated != a);
        assertTrue(recreated.splashDismissed);
        assertNull(shadowOf(recreated.webView).getLastLoadedUrl());
    }

    @Test
    public void popupRoutesItsFirstUrlThenIsDestroyed() {
        // Builds the transport message that a new-window request carries; onCreateWindow puts the
        // popup WebView into it.
        WebView.WebViewTransport transport = a.webView.new WebViewTransport();
        Message msg = new Handler(Looper.getMainLooper()).obtainMessage(0, transport);
        assertTrue(chrome.onCreateWindow(a.webView, false, true, msg));
        WebView popup = transport.getWebView();
        PopupWebViewClient popupClient = (PopupWebViewClient) shadowOf(popup).getWebViewClient();

        // The popup's first navigation is overridden and loaded in the main WebView instead, and
        // the popup is then destroyed.
        assertTrue(popupClient.shouldOverrideUrlLoading(popup, request("https://portal.example/doc", true)));
        assertEquals("https://portal.example/doc", shadowOf(a.webView).getLastLoadedUrl());
        assertTrue(shadowOf(popup).wasDestroyCalled());
    }
}
