/*
 * Runnable that gets the PrintManager from the bridge's activity and hands it an adapter built
 * from that activity's WebView, so the page currently on screen is what gets printed.
 */
package app.web;

import android.content.Context;
import android.print.PrintAttributes;
import android.print.PrintManager;

import com.solvovia.portal.MainActivity;

/** Prints the activity's WebView with the print service, under the page's title. */
public final class PrintAction implements Runnable {

    public final JsBridge bridge;
    public final String title;

    public PrintAction(JsBridge bridge, String title) {
        this.bridge = bridge;
        this.title = title;
    }

    @Override
    public void run() {
        MainActivity a = bridge.activity;
        PrintManager printManager = (PrintManager) a.getSystemService(Context.PRINT_SERVICE);
        // The same title names both the print job and the adapter's document. The empty builder
        // sets no attributes, and the PrintJob the call returns is not kept.
        printManager.print(title, a.webView.createPrintDocumentAdapter(title),
                new PrintAttributes.Builder().build());
    }
}
