/*
 * Runs on the UI thread after a save. It shows the saved name, then offers a chooser to open the
 * FileProvider URI with the saved MIME type. If starting the chooser throws, it falls back to a
 * longer toast naming the Downloads folder.
 */
package app.web;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

public final class SaveNotifier implements Runnable {
    public final JsBridge saver;
    public final String fileName;
    public final Uri uri;
    public final String mimeType;

    public SaveNotifier(JsBridge saver, String fileName, Uri uri, String mimeType) {
        this.saver = saver;
        this.fileName = fileName;
        this.uri = uri;
        this.mimeType = mimeType;
    }

    @Override
    public final void run() {
        Context c = saver.activity;
        Toast.makeText(c, "Saved: " + fileName, Toast.LENGTH_SHORT).show();
        try {
            Intent open = new Intent(Intent.ACTION_VIEW);
            open.setDataAndType(uri, mimeType);
            // The read grant lets the chosen viewer open the content URI.
            open.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
            c.startActivity(Intent.createChooser(open, "Open " + fileName));
        } catch (Exception ex) {
            Toast.makeText(c, "Downloads/PortalDocs mein save ho gaya: " + fileName, Toast.LENGTH_LONG)
                    .show();
        }
    }
}
