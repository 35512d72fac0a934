package androidx.activity;

import android.widget.Toast;

import app.web.JsBridge;

/** Tells the user that the file sent by the page could not be saved. */
public final class d_2 implements Runnable {

    public final JsBridge bridge;

    /** The kind is the bridge call this runs for; a failed save is the only one. */
    public d_2(int kind, JsBridge bridge) { this.bridge = bridge; }

    @Override
    public void run() {
        Toast.makeText(bridge.activity, "File save nahi ho saki.", Toast.LENGTH_SHORT).show();
    }
}
