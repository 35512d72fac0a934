/*
 * Picks a file name for a WebView download, then routes it by URL. Blob and data URLs go to
 * activity.downloadBlob. Allowed URLs are fetched by a script inside the page, and the page
 * bridge's saveBase64File receives the result. Any other URL opens externally. The name comes from
 * Content-Disposition first, then the URL's last path segment, then the MIME type.
 */
package app.web;

import android.net.Uri;
import android.webkit.DownloadListener;
import android.webkit.MimeTypeMap;

import com.solvovia.portal.MainActivity;

import java.util.Locale;

/** Routes WebView downloads, including blob/data files, to the app's save bridge. */
public final class DownloadHandler implements DownloadListener {

    public final MainActivity activity;

    public DownloadHandler(MainActivity activity) { this.activity = activity; }

    @Override
    public final void onDownloadStart(String url,
                                      String userAgent,
                                      String contentDisposition,
                                      String mimeType,
                                      long contentLength) {
        // A null URL is dropped before any name is picked, and nothing is shown to the user.
        if (url == null) return;
        String fileName = null;

        // 1. Content-Disposition filename= header
        if (contentDisposition != null && !contentDisposition.isEmpty()) {
            String lower = contentDisposition.toLowerCase(Locale.US);
            int index = lower.indexOf("filename=");
            if (index >= 0) {
                // Example: attachment; filename="report.pdf"; size=10 gives report.pdf; size=10
                // once the nine characters of filename= are skipped and the quotes are stripped.
                // The semicolon cut below then leaves report.pdf.
                fileName = contentDisposition.substring(index + 9)
                        .replace("\"", "").trim();
                int semi = fileName.indexOf(';');
                if (semi > 0) fileName = fileName.substring(0, semi).trim();
            }
        }
        // 2. URL last path segment
        if (fileName == null || fileName.isEmpty()) {
            try {
                String lastSegment = Uri.parse(url).getLastPathSegment();
                // Only a segment with a dot counts, so a path such as /download/123 falls through
                // to the MIME fallback.
                if (lastSegment != null && lastSegment.contains("."))
                    fileName = lastSegment;
            } catch (Exception ignored) {}
        }
        // 3. MIME-type fallback
        if (fileName == null || fileName.isEmpty()) {
            String extension = mimeType != null
                    ? MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType)
                    : null;
            // An unknown or missing MIME type gives portal_document.pdf.
            if (extension == null) extension = "pdf";
            fileName = "portal_document." + extension;
        }

        // blob:/data: URLs exist only in the page JS context — bridge them down
        if (url.startsWith("blob:") || url.startsWith("data:")) {
            activity.downloadBlob(url, fileName);
            return;
        }

        if (MainActivity.isAllowedUrl(url)) {
            // Fetching inside the page with same-origin credentials reuses the WebView's session
            // cookies. A non-OK status or a fetch failure is swallowed by catch, so nothing is
            // saved and no message appears.
            String script = "(function(){fetch("
                    + MainActivity.quoteJs(url)
                    + ",{credentials:'same-origin'})"
                    + ".then(function(r){if(!r.ok)throw new Error('HTTP '+r.status);return r.blob();})"
                    + ".then(function(b){"
                    + "var rd=new FileReader();"
                    + "rd.onloadend=function(){"
                    + "if(window.YuvaAndroidBridge)window.YuvaAndroidBridge.saveBase64File("
                    + "String(rd.result||''),"
                    + MainActivity.quoteJs(fileName) + ",b.type||"
                    + MainActivity.quoteJs(mimeType != null ? mimeType : "application/pdf")
                    + ");};"
                    + "rd.readAsDataURL(b);"
                    + "}).catch(function(){});"
                    + "})();";
            activity.webView.evaluateJavascript(script, null);
        } else {
            activity.openExternalLink(url);
        }
    }
}
