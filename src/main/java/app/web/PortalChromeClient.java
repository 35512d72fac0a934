/*
 * Connects WebView chrome events to the activity. Popups get a temporary WebView handled by
 * PopupWebViewClient. Load progress drives the top bar, the splash and the refresh spinner, and
 * file-input requests launch a chooser. The chooser path stores the page's callback in
 * activity.filePathCallback, which FileResultCallback.onActivityResult later answers and clears.
 */
package app.web;

import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Toast;

import com.solvovia.portal.MainActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

/** Chrome client: progress, topbar/inline file uploads, popup handling. */
public final class PortalChromeClient extends WebChromeClient {

    public final MainActivity activity;

    public PortalChromeClient(MainActivity activity) { this.activity = activity; }

   @Override
   public final boolean onCreateWindow(WebView v, boolean isDialog, boolean isUserGesture, Message msg) {
    WebView temp = new WebView(activity);
    temp.setWebViewClient(new PopupWebViewClient(this, temp));

    // msg.obj carries the transport from the WebView; setting the popup on it and sending the
    // message completes window creation.
    WebView.WebViewTransport transport = (WebView.WebViewTransport) msg.obj;
    transport.setWebView(temp);
    msg.sendToTarget();
    return true;
   }

    @Override
    public final void onProgressChanged(WebView view, int progress) {
        if (progress < 100) {
            activity.topProgressBar.setVisibility(View.VISIBLE);
            activity.topProgressBar.setProgress(progress);
            // The splash is dismissed at 75 percent, before the load completes, and again at 100.
            if (progress >= 75) activity.dismissSplash();
        } else {
            activity.topProgressBar.setVisibility(View.GONE);
            activity.swipeRefresh.setRefreshing(false);
            activity.dismissSplash();
        }
    }

    @Override
    public final boolean onShowFileChooser(WebView webView,
                                           ValueCallback<Uri[]> filePathCallback,
                                           FileChooserParams fileChooserParams) {
        // An earlier unanswered request is answered with null first, so that page is not left
        // waiting when the new callback replaces it.
        if (activity.filePathCallback != null) {
            activity.filePathCallback.onReceiveValue(null);
            activity.filePathCallback = null;
        }
        activity.filePathCallback = filePathCallback;

        // Determine if the page asked purely for images (PDF selection preserved).
        Intent docIntent = new Intent(Intent.ACTION_GET_CONTENT);
        docIntent.addCategory(Intent.CATEGORY_OPENABLE);

        String[] acceptTypes =
                fileChooserParams != null ? fileChooserParams.getAcceptTypes() : null;
        boolean imageOnly = false;

        // anyMatch checks for at least one non-blank entry; an array of only blanks takes the
        // default branch below.
        if (acceptTypes != null && Arrays.stream(acceptTypes)
                .anyMatch(t -> t != null && !t.trim().isEmpty())) {
            ArrayList<String> mimeTypes = new ArrayList<>();
            boolean hasPdf = false;

            // Entries are trimmed and lowercased. A .ext entry becomes a MIME type by its
            // extension, an entry with a slash is kept, and any other entry, such as a bare word,
            // is dropped.
            for (String rawType : acceptTypes) {
                if (rawType == null || rawType.trim().isEmpty()) continue;
                String type = rawType.trim().toLowerCase(Locale.US);
                // hasPdf is set by any entry containing pdf, such as .pdf or application/pdf, and
                // it only affects the image-only choice and the chooser title.
                if (type.contains("pdf")) hasPdf = true;

                if (type.startsWith(".")) {
                    String extension = type.substring(1);
                    String mimeFromExt = MimeTypeMap.getSingleton()
                            .getMimeTypeFromExtension(extension);
                    if (mimeFromExt != null) mimeTypes.add(mimeFromExt);
                } else if (type.contains("/")) {
                    mimeTypes.add(type);
                }
            }

            if (!mimeTypes.isEmpty()) {
                docIntent.setType("*/*");
                docIntent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes.toArray(new String[0]));
                if (!hasPdf && mimeTypes.size() == 1 && mimeTypes.get(0).startsWith("image/"))
                    imageOnly = true;
            } else {
                // Reached when every non-blank entry was dropped, for example an extension with no
                // known type, so the picker falls back to images.
                docIntent.setType("image/*");
                imageOnly = true;
            }
        } else {
            // Without an accept list, or with blank entries only, both images and PDFs are offered.
            docIntent.setType("*/*");
            docIntent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "application/pdf"});
        }

        // Offer the camera alongside the document picker.
        ArrayList<Intent> extraIntents = new ArrayList<>();
        try {
            // A null camera intent leaves the chooser without the camera entry.
            Intent cameraIntent = MainActivity.createCameraIntent(activity);
            if (cameraIntent != null) extraIntents.add(cameraIntent);
        } catch (Exception ignored) {
            // If camera-intent creation fails, still show the document picker.
        }

        Intent chooser = Intent.createChooser(
                docIntent,
                imageOnly ? "Select Photo / Camera" : "Select Document or Photo"
        );

        if (!extraIntents.isEmpty()) {
            chooser.putExtra(
                    Intent.EXTRA_INITIAL_INTENTS,
                    extraIntents.toArray(new Intent[0])
            );
        }

        // If launch throws, the pending callback is answered with null so the page is not left waiting,
        // and false is returned.
        try {
            // Returning true tells the WebView that the callback will be answered later.
            activity.fileChooserLauncher.launch(chooser);
            return true;
        } catch (Exception launchError) {
            if (activity.filePathCallback != null) {
                activity.filePathCallback.onReceiveValue(null);
                activity.filePathCallback = null;
            }
            Toast.makeText(activity, "File chooser nahi khul saka.", Toast.LENGTH_SHORT).show();
            return false;
        }
    }
}
