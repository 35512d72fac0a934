/*
 * Hosts the portal site in a WebView with pull-to-refresh, a top progress bar, a splash overlay
 * and an offline overlay. onCreate installs the launch screen, chooses the edge-to-edge window
 * setup and an insets controller by API level, configures cookies and WebView settings, and
 * attaches helper objects that receive this activity and use its public fields. The first page is
 * restored from saved state, replaced by the offline overlay, or loaded from PORTAL_URL. Static
 * helpers quote strings for injected JavaScript, limit URLs to the allowed host, and build a
 * camera intent whose output URI is recorded in cameraImageUri.
 */
package com.solvovia.portal;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.FileProvider;
import androidx.core.view.ViewCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.activity.ActivityContextListener;
import app.activity.ActivityStateProvider;
import app.launch.LaunchScreenApi31;
import app.view.Api26WindowInsetsController;
import app.view.Api30WindowInsetsController;
import app.view.Api35WindowInsetsController;
import app.view.ApplyInsetsListener;
import app.view.InsetsController;
import app.view.LegacyWindowInsetsController;
import app.view.TaggedValue;
import app.view.WindowInsetsHelper;
import app.web.DelayedAction;
import app.web.DownloadHandler;
import app.web.FileResultCallback;
import app.web.HomeButtonListener;
import app.web.JsBridge;
import app.web.PortalChromeClient;
import app.web.PortalWebViewClient;
import app.web.WebBackCallback;

/** Native WebView wrapper for the portal site. */
public class MainActivity extends ComponentActivity {

    public static final int NONE = 0;

    private static final String PORTAL_URL = "https://portal.example/";
    private static final String ALLOWED_HOST_DOMAIN = "portal.example";
    private static final String CAMERA_DIR = "camera";

    public WebView webView;
    public SwipeRefreshLayout swipeRefresh;
    public ProgressBar topProgressBar;
    public LinearLayout offlineOverlay;
    public LinearLayout splashOverlay;
    public TextView offlineTitle;
    public TextView offlineMessage;
    public ValueCallback<Uri[]> filePathCallback;
    /**
     * Set by createCameraIntent each time it builds an intent, so it always points at the most
     * recently prepared photo file.
     */
    public Uri cameraImageUri;
    /**
     * Guards dismissSplash so that the fade animation runs at most once.
     */
    public boolean splashDismissed;

    public final ActivityResultLauncher<Intent> fileChooserLauncher;

    /**
     * These registrations run in the constructor because an activity result launcher must be
     * registered before the activity reaches STARTED. The fields declared at the end of the class
     * get their starting values here.
     */
    public MainActivity() {
        getSavedStateRegistry().registerSavedStateProvider("androidx:appcompat", new ActivityStateProvider(this));
        addOnContextAvailableListener(new ActivityContextListener(this));
        splashDismissed = false;
        pageLoadFailed = false;
        startTime = 0L;
        mainHandler = new Handler(Looper.getMainLooper());
        fileChooserLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(), new FileResultCallback(this));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // The launch screen is installed before super.onCreate and setContentView. API 31 and up
        // uses LaunchScreenApi31; older levels use TaggedValue with tag 21.
        if (android.os.Build.VERSION.SDK_INT >= 31) {
            new LaunchScreenApi31(this).install();
        } else {
            new TaggedValue(21, this).install();
        }
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // Below API 30, the legacy system UI flags let content lay out behind the status and
        // navigation bars, matching what the helpers do on newer levels.
        if (android.os.Build.VERSION.SDK_INT >= 35) {
            WindowInsetsHelper.configureApi35(window);
        } else if (android.os.Build.VERSION.SDK_INT >= 30) {
            WindowInsetsHelper.configureApi30(window);
        } else {
            View decor = window.getDecorView();
            decor.setSystemUiVisibility(
                    decor.getSystemUiVisibility()
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        setContentView(R.layout.activity_main);

        InsetsController c;

        // The same API ranges as above, with API 26 split out as well, pick the controller that
        // styles the status and navigation bars.
        if (android.os.Build.VERSION.SDK_INT >= 35) {
            c = new Api35WindowInsetsController(window);
        } else if (android.os.Build.VERSION.SDK_INT >= 30) {
            c = new Api30WindowInsetsController(window);
        } else if (android.os.Build.VERSION.SDK_INT >= 26) {
            c = new Api26WindowInsetsController(window);
        } else {
            c = new LegacyWindowInsetsController(window);
        }

        c.applyStatusBarAppearance();
        c.applyNavigationBarAppearance();

        FrameLayout rootContainer = findViewById(R.id.rootContainer);
        ApplyInsetsListener insetsListener = new ApplyInsetsListener();
        // Because content is drawn under the system bars, the root container receives insets
        // through ApplyInsetsListener.
        ViewCompat.setOnApplyWindowInsetsListener(rootContainer, insetsListener);

        swipeRefresh = findViewById(R.id.swipeRefresh);
        webView = findViewById(R.id.webView);
        topProgressBar = findViewById(R.id.topProgress);
        offlineOverlay = findViewById(R.id.offlineOverlay);
        splashOverlay = findViewById(R.id.splashOverlay);
        offlineTitle = findViewById(R.id.offlineTitle);
        offlineMessage = findViewById(R.id.offlineMsg);
        Button retryButton = findViewById(R.id.btnRetry);

        // The spinner colors are fully opaque ARGB values, and the pull distance of 260 is in
        // pixels.
        swipeRefresh.setColorSchemeColors(0xFF14325A, 0xFFE11D2E, 0xFFFFC107);
        swipeRefresh.setDistanceToTriggerSync(260);

        // Separate FileResultCallback instances also serve as the check for whether the child can
        // scroll up and as the refresh listener.
        swipeRefresh.setOnChildScrollUpCallback(new FileResultCallback(this));
        swipeRefresh.setOnRefreshListener(new FileResultCallback(this));

        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // Third-party cookies are enabled per WebView, so this call needs webView to be found
        // first.
        cookieManager.setAcceptThirdPartyCookies(webView, true);

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setAllowFileAccess(false);
        settings.setAllowContentAccess(true);
        settings.setSupportMultipleWindows(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        settings.setMediaPlaybackRequiresUserGesture(false);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // A suffix is appended to the default user agent, so requests from this app can be told
        // apart from a plain browser.
        settings.setUserAgentString(settings.getUserAgentString() + " PortalApp/1.0");
        webView.setOverScrollMode(View.OVER_SCROLL_NEVER);

        // The script built in downloadBlob calls saveBase64File through this interface name, so
        // the two names must match.
        webView.addJavascriptInterface(new JsBridge(this), "YuvaAndroidBridge");
        webView.setWebViewClient(new PortalWebViewClient(this));
        webView.setWebChromeClient(new PortalChromeClient(this));
        webView.setDownloadListener(new DownloadHandler(this));
        retryButton.setOnClickListener(new HomeButtonListener(this));

        // Back presses go through WebBackCallback, which is bound to this activity's lifecycle.
        getOnBackPressedDispatcher().addCallback(this, new WebBackCallback(this));

        // DelayedAction with code 0 is posted on the main thread to run 3200 ms later, whichever
        // start path below is taken.
        mainHandler.postDelayed(new DelayedAction(this, 0), 3200);

        // Restored state brings back the WebView history without a new load. With no network, the
        // offline overlay is shown and no page is loaded. In both cases the splash is dismissed
        // right away.
        if (savedInstanceState != null) {
            webView.restoreState(savedInstanceState);
            dismissSplash();
        } else if (!isNetworkAvailable()) {
            dismissSplash();
            showOfflineMessage(getString(R.string.offline_title), getString(R.string.offline_message));
        } else {
            hideOfflineOverlay();
            webView.loadUrl(PORTAL_URL);
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The WebView state goes into the same bundle that onCreate passes to restoreState.
        webView.saveState(outState);
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Cookies are written to persistent storage each time the activity pauses.
        CookieManager.getInstance().flush();
    }

    public final void dismissSplash() {
        // Later calls return early. The first call fades the overlay to transparent over 240 ms,
        // then runs DelayedAction with code 1.
        if (splashDismissed) return;
        splashDismissed = true;
        splashOverlay.animate()
                .alpha(0f)
                .setDuration(240)
                .withEndAction(new DelayedAction(this, 1))
                .start();
    }

    public final void showOfflineMessage(String title, String message) {
        offlineTitle.setText(title);
        offlineMessage.setText(message);
        offlineOverlay.setVisibility(View.VISIBLE);
    }

    public final void hideOfflineOverlay() {
        offlineOverlay.setVisibility(View.GONE);
    }

    public final boolean isNetworkAvailable() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        // A missing service, no active network, or null capabilities all count as offline.
        if (cm == null) return false;
        android.net.Network net = cm.getActiveNetwork();
        if (net == null) return false;
        android.net.NetworkCapabilities caps = cm.getNetworkCapabilities(net);
        // Only Wi-Fi, cellular or Ethernet transports count as online; a network with only other
        // transports, such as VPN, reports false. Internet validation is not checked.
        return caps != null
                && (caps.hasTransport(android.net.NetworkCapabilities.TRANSPORT_WIFI)
                || caps.hasTransport(android.net.NetworkCapabilities.TRANSPORT_CELLULAR)
                || caps.hasTransport(android.net.NetworkCapabilities.TRANSPORT_ETHERNET));
    }

    /**
     * Any exception, such as when no app can handle the URL, is caught and a short toast is shown
     * instead.
     */
    public final void openExternalLink(String url) {
        try {
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
        } catch (Exception e) {
            Toast.makeText(this, "Link kholne ke liye app nahi mili.", Toast.LENGTH_SHORT).show();
        }
    }

    public final void downloadBlob(String blobUrl, String suggestedName) {
        // Both values are quoted before being spliced into the script, so quotes or backslashes in
        // a URL or file name cannot end the string literals early.
        String q1 = quoteJs(blobUrl);
        String q2 = quoteJs(suggestedName);
        // If the page defines __yuvaForwardBlob, the blob is handed to it. Otherwise the blob URL
        // is fetched inside the page, read as a data URL and passed to saveBase64File, with the
        // MIME type defaulting to application/pdf. Failures are swallowed by the catch.
        String js =
                "(function(){"
                        + "if(window.__yuvaForwardBlob){window.__yuvaForwardBlob(" + q1 + ","
                        + q2 + ");return;}"
                        + "fetch(" + q1 + ").then(function(r){return r.blob();}).then(function(b){"
                        + "var rd=new FileReader();"
                        + "rd.onloadend=function(){if(window.YuvaAndroidBridge)window.YuvaAndroidBridge."
                        + "saveBase64File(String(rd.result||''),"
                        + q2 + ",b.type||'application/pdf');};"
                        + "rd.readAsDataURL(b);"
                        + "}).catch(function(){});"
                        + "})();";
        // The script's return value is ignored, because the callback is null.
        webView.evaluateJavascript(js, null);
    }

    /**
     * Null becomes an empty literal. Backslashes are escaped first so that the escapes added for
     * quotes are not doubled. Line breaks are dropped. For example, it's<newline>a\b becomes
     * 'it\'sa\\b'.
     */
    public static String quoteJs(String value) {
        if (value == null) return "''";
        String s = value.replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "").replace("\r", "");
        return "'" + s + "'";
    }

    public static boolean isAllowedUrl(String url) {
        if (url == null) return false;
        try {
            Uri uri = Uri.parse(url);
            String scheme = uri.getScheme();
            String host = uri.getHost();
            if (scheme == null || host == null) return false;
            if (!"https".equalsIgnoreCase(scheme)) return false;
            String lower = host.toLowerCase(Locale.US);
            return ALLOWED_HOST_DOMAIN.equals(lower)
                    || ("www." + ALLOWED_HOST_DOMAIN).equals(lower);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Returns null when no app handles image capture or the camera folder cannot be created.
     * Otherwise it points the capture at a FileProvider URI under the cache and grants the camera
     * app read and write access to it.
     */
    public static Intent createCameraIntent(MainActivity activity) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            File dir = new File(activity.getCacheDir(), CAMERA_DIR);
            if (dir.exists() || dir.mkdirs()) {
                // The name has one-second resolution, so two captures in the same second reuse the
                // same file name.
                String stamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
                File photoFile = new File(dir, "IMG_" + stamp + ".jpg");
                // The authority is the package name plus ".fileprovider", so it must match the
                // provider declared for this app.
                activity.cameraImageUri = FileProvider.getUriForFile(
                        activity,
                        activity.getPackageName() + ".fileprovider",
                        photoFile);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, activity.cameraImageUri);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                        | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                return intent;
            }
        }
        return null;
    }

    /**
     * The handler is bound to the main looper, so posted work always runs on the UI thread.
     * pageLoadFailed starts false and startTime starts at 0, both set in the constructor.
     */
    public final Handler mainHandler;
    public boolean pageLoadFailed;
    public long startTime;
}
