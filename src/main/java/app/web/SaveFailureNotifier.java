/*
 * Runnable that shows a short toast on the bridge's activity. FilesTest expects its exact text
 * when base64 input cannot be decoded.
 */
package app.web;

import android.widget.Toast;

/** Tells the user that the file sent by the page could not be saved. */
public final class SaveFailureNotifier implements Runnable {

    public final JsBridge bridge;

    public SaveFailureNotifier(JsBridge bridge) { this.bridge = bridge; }

    @Override
    public void run() {
        Toast.makeText(bridge.activity, "File save nahi ho saki.", Toast.LENGTH_SHORT).show();
    }
}
