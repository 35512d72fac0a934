package app.web;

import a0.r0_2;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.KeyEvent;

import androidx.activity.result.c_2;

import com.solvovia.portal.MainActivity;

import i.x_2;

import p0.i_2;
import p0.j_2;

public final class FileResultCallback implements c_2, i_2, j_2 {
    public final KeyEvent.Callback host;

    public FileResultCallback(KeyEvent.Callback callback) {
        this.host = callback;
    }

    @Override
    public void a(Object res) {
        MainActivity a = (MainActivity) this.host;
        androidx.activity.result.b b = (androidx.activity.result.b) res;
        // With no pending upload the result is dropped and the camera URI is left untouched.
        if (a.filePathCallback == null) return;

        // Stays null on cancel or when nothing came back, which the WebView takes as no file
        // chosen.
        Uri[] results = null;
        if (b.a == Activity.RESULT_OK) {
            Intent data = b.b;
            // Multi-select ClipData wins over the single getData() URI; the camera URI is used
            // only when neither is present.
            if (data != null && data.getClipData() != null && data.getClipData().getItemCount() > 0) {
                int count = data.getClipData().getItemCount();
                results = new Uri[count];
                for (int i = 0; i < count; i++) {
                    results[i] = data.getClipData().getItemAt(i).getUri();
                }
            } else if (data != null && data.getData() != null) {
                results = new Uri[]{data.getData()};
            } else if (a.cameraImageUri != null) {
                // Camera path produced an image.
                results = new Uri[]{a.cameraImageUri};
            }
        }

        // The callback is answered once and then cleared together with the camera URI, so the next
        // chooser starts from empty state.
        a.filePathCallback.onReceiveValue(results);
        a.filePathCallback = null;
        a.cameraImageUri = null;
    }

    /**
     * For API 25+ with flag bit 1 set, c() runs first; if it throws, the content is refused and
     * false is returned.
     */
    public boolean b(a0.d_2 inputContentInfo, int flags, Bundle opts) {
        x_2 view = (x_2) host;
        int sdk = Build.VERSION.SDK_INT;
        // The IME asked for read access to the committed content.
        if (sdk >= 25 && (flags & 1) != 0) {
            try {
                ((c0.g_2) inputContentInfo.b).c();
            } catch (Exception e) {
                Log.w("InputConnectionCompat", "Can't insert content from IME; requestPermission() failed", e);
                return false;
            }
            Parcelable info = (Parcelable) ((c0.g_2) inputContentInfo.b).a();
            // The caller's Bundle is copied rather than modified before the content info is added.
            if (opts == null) {
                opts = new Bundle();
            } else {
                opts = new Bundle(opts);
            }
            opts.putParcelable("androidx.core.view.extra.INPUT_CONTENT_INFO", info);
        }
        c0.g_2 content = (c0.g_2) inputContentInfo.b;
        ClipData clip = new ClipData(content.getDescription(), new ClipData.Item(content.b()));
        a0.e_2 builder;
        if (sdk >= 31) {
            builder = new a0.d_2(clip, 2);
        } else {
            a0.f compatBuilder = new a0.f();
            builder = compatBuilder;
            compatBuilder.b = clip;
            compatBuilder.c = 2;
        }
        builder.q(content.d());
        builder.setExtras(opts);
        // Reports success only when g returns null.
        return r0_2.g(view, builder.build()) == null;
    }
}
