package e;

import android.content.Context;
import android.print.PrintAttributes;
import android.print.PrintManager;

import com.solvovia.portal.MainActivity;

import app.web.JsBridge;

/** Prints the activity's WebView with the print service, under the page's title. */
public final class p_2 implements Runnable {

    public final JsBridge bridge;
    public final String title;

    /** The kind is the bridge call this runs for; printing is the only one. */
    public p_2(JsBridge bridge, int kind, String title) {
        this.bridge = bridge;
        this.title = title;
    }

    @Override
    public void run() {
        MainActivity a = bridge.activity;
        PrintManager printManager = (PrintManager) a.getSystemService(Context.PRINT_SERVICE);
        printManager.print(title, a.webView.createPrintDocumentAdapter(title),
                new PrintAttributes.Builder().build());
    }
}
