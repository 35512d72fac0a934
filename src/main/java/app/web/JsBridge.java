/*
 * Java object that the page calls through the WebView JavaScript interface to print through
 * PrintAction and to save files sent as base64 or data URLs. A save decodes the payload and builds
 * a sanitized name with fileNameFor. It writes a MediaStore Downloads copy on Android 10 and
 * later, then a cache copy exposed through FileProvider. Finally it posts SaveNotifier or
 * SaveFailureNotifier to the UI thread.
 */
package app.web;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.webkit.JavascriptInterface;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import com.solvovia.portal.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public final class JsBridge {

    public final MainActivity activity;

    public JsBridge(MainActivity activity) { this.activity = activity; }

    /**
     * Example: "my report" with application/pdf becomes my_report, then my_report.pdf. A blank
     * name becomes portal_document plus the extension, and an unknown type falls back to pdf. The
     * dot check runs after sanitizing, so an existing extension is kept.
     */
    public static String fileNameFor(String rawName, String mimeType) {
        String name = rawName == null || rawName.trim().isEmpty()
                ? "portal_document" : rawName.trim();
        name = name.replaceAll("[^a-zA-Z0-9._-]", "_");
        if (!name.contains(".")) {
            String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
            if (extension == null || extension.isEmpty()) extension = "pdf";
            name += "." + extension;
        }
        return name;
    }

    /** Called by the page to print; handled on the UI thread. */
    @JavascriptInterface
    public void printPage(String title) {
        // JavaScript interface methods are called off the UI thread, so UI work is posted to it.
        activity.runOnUiThread(new PrintAction(this, title));
    }

    /** Lets the page detect that it runs inside the app. */
    @JavascriptInterface
    public boolean isApp() {
        return true;
    }

    /** Receives a base64 or data: URL file from the page and saves it to Downloads. */
    @JavascriptInterface
    public void saveBase64File(String input, String fileName, String mimeType) {
        if (input == null || input.isEmpty()) return;

        try {
            byte[] data;
            if (input.startsWith("data:")) {
                // Example: data:application/pdf;base64,<payload> gives the meta
                // application/pdf;base64 and the embedded type application/pdf, and only <payload>
                // is kept for decoding. The check comma > 5 requires a non-empty meta part.
                int comma = input.indexOf(',');
                if (comma > 5) {
                    String meta = input.substring(5, comma);
                    int semi = meta.indexOf(';');
                    if (semi > 0) {
                        String embeddedMime = meta.substring(0, semi).trim();
                        if (!embeddedMime.isEmpty()) mimeType = embeddedMime;
                    }
                    input = input.substring(comma + 1);
                }
            }
            // A missing or generic type is saved as PDF, and this type feeds both the file name
            // and the viewer intent.
            if (mimeType == null || mimeType.isEmpty()
                    || "application/octet-stream".equals(mimeType))
                mimeType = "application/pdf";
            // Malformed base64 throws and lands in the failure notifier. An empty decode returns
            // without any message.
            data = Base64.decode(input, Base64.DEFAULT);
            if (data == null || data.length == 0) return;

            final String name = fileNameFor(fileName, mimeType);

            // Android 10+: also store a copy in MediaStore Downloads
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // Failure of this copy is ignored, so the save can still succeed through the cache
                // copy alone.
                try {
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Downloads.DISPLAY_NAME, name);
                    values.put(MediaStore.Downloads.MIME_TYPE, mimeType);
                    values.put(MediaStore.Downloads.RELATIVE_PATH,
                            Environment.DIRECTORY_DOWNLOADS + "/PortalDocs");
                    ContentResolver resolver = activity.getContentResolver();
                    Uri downloadUri = resolver.insert(
                            MediaStore.Downloads.EXTERNAL_CONTENT_URI, values);
                    if (downloadUri != null) {
                        try (OutputStream out = resolver.openOutputStream(downloadUri)) {
                            if (out != null) out.write(data);
                        }
                    }
                } catch (Exception ignored) {}
            }

            // Cache copy shared through FileProvider so apps can open/share it.
            File dir = new File(activity.getCacheDir(), "shared_docs");
            if (!dir.exists()) dir.mkdirs();
            File file = new File(dir, name);
            // An existing cache file with the same name is overwritten.
            try (FileOutputStream fos = new FileOutputStream(file)) {
                fos.write(data);
            }
            // The authority must match a FileProvider declared as packageName.fileprovider;
            // otherwise getUriForFile throws and the failure notifier runs.
            Uri savedUri = FileProvider.getUriForFile(
                    activity, activity.getPackageName() + ".fileprovider", file);

            activity.runOnUiThread(new SaveNotifier(this, name, savedUri, mimeType));
        } catch (Exception ex) {
            activity.runOnUiThread(new SaveFailureNotifier(this));
        }
    }
}
