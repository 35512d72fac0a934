/*
 * Robolectric tests that build MainActivity with setup() and then read its package-visible fields
 * and the shadow WebView to see which overlays show and what was loaded. Network state is set
 * through the shadow ConnectivityManager before setup(), because the activity chooses between
 * loading the home page and showing the offline overlay while it starts. The main looper is
 * advanced by hand to reach delayed work such as the splash fade.
 */
package com.solvovia.portal;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.SystemClock;
import android.view.View;
import android.view.Window;
import android.view.WindowInsetsController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkCapabilities;

/** Starts MainActivity as Android does: online, offline, and the offline screen's Retry. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * The assertions compare loaded URLs against this string exactly, trailing slash included.
     */
    private static final String HOME = "https://portal.example/";

    /**
     * The tests rely on changes made through this manager's shadow reaching the activity that is
     * built afterwards.
     */
    private static ConnectivityManager connectivity() {
        return RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
    }

    @Test
    public void launchOnlineLoadsPortalAndSplashFadesAfter3200ms() {
        // Read before setup() so the splash deadline is measured from onCreate, not from after
        // setup's own use of the clock.
        long start = SystemClock.uptimeMillis();
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals(R.style.AppTheme, a.getThemeResId());
        Window w = a.getWindow();
        // The content draws under the system bars, and both light-appearance flags must be clear.
        assertFalse(w.decorFitsSystemWindows());
        assertEquals(0, w.getInsetsController().getSystemBarsAppearance()
                & (WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS
                | WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS));
        assertEquals(View.GONE, a.offlineOverlay.getVisibility());
        assertEquals(HOME, shadowOf(a.webView).getLastLoadedUrl());

        // Setting up takes some of the clock: the fade is due 3200 ms after onCreate.
        ShadowLooper.idleMainLooper(start + 3199 - SystemClock.uptimeMillis(), MILLISECONDS);
        // One millisecond short of the 3200 ms deadline the splash must still show. For example,
        // with start at 100 the looper idles to 3299, and the extra 1000 ms reaches 4299, past the
        // fade.
        assertFalse(a.splashDismissed);
        assertEquals(View.VISIBLE, a.splashOverlay.getVisibility());
        ShadowLooper.idleMainLooper(1000, MILLISECONDS);
        assertTrue(a.splashDismissed);
        assertEquals(View.GONE, a.splashOverlay.getVisibility());
    }

    @Test
    public void offlineStartShowsMessageAndRetryLoadsHome() {
        // This must happen before setup(), since the network check runs during start.
        shadowOf(connectivity()).setDefaultNetworkActive(false);
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals(View.VISIBLE, a.offlineOverlay.getVisibility());
        assertEquals(a.getString(R.string.offline_title), a.offlineTitle.getText().toString());
        assertEquals(a.getString(R.string.offline_message), a.offlineMessage.getText().toString());
        // An offline start loads nothing into the WebView.
        assertNull(shadowOf(a.webView).getLastLoadedUrl());

        // With no page loaded yet, Retry hides the overlay and loads the home URL.
        a.findViewById(R.id.btnRetry).performClick();
        assertEquals(View.GONE, a.offlineOverlay.getVisibility());
        assertEquals(HOME, shadowOf(a.webView).getLastLoadedUrl());
        // Now on an https page, Retry reloads it.
        a.findViewById(R.id.btnRetry).performClick();
        assertEquals(1, shadowOf(a.webView).getReloadInvocations());
    }

    @Test
    public void onlyWifiCellularOrEthernetCountAsOnline() {
        ConnectivityManager cm = connectivity();
        Network net = cm.getActiveNetwork();
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_BLUETOOTH);
        // The active network now reports only a Bluetooth transport.
        shadowOf(cm).setNetworkCapabilities(net, caps);
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertFalse(a.isNetworkAvailable());

        // caps is the same object registered on the shadow, so adding Ethernet changes the result
        // without rebuilding the activity.
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_ETHERNET);
        assertTrue(a.isNetworkAvailable());
    }
}
