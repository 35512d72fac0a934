/*
 * Serves the activity in three roles: it delivers file-chooser results to the pending WebView
 * upload callback, forwards IME-committed content to a view's receive-content handling, and drives
 * pull-to-refresh for the WebView. The host is cast to MainActivity for the chooser and refresh
 * paths and to View for commitContent, so it must be the matching type for whichever path is used.
 */
package app.web;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.core.view.ContentInfoCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.inputmethod.InputConnectionCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.solvovia.portal.MainActivity;

import app.input.InputContentInfoContract;
import app.view.TaggedValue;

public final class FileResultCallback implements ActivityResultCallback<ActivityResult>,
        SwipeRefreshLayout.OnChildScrollUpCallback, SwipeRefreshLayout.OnRefreshListener {
    public final KeyEvent.Callback host;

    public FileResultCallback(KeyEvent.Callback callback) {
        this.host = callback;
    }

    @Override
    public void onActivityResult(ActivityResult result) {
        MainActivity a = (MainActivity) this.host;
        // With no pending upload request the result is ignored, and cameraImageUri is left as it
        // was.
        if (a.filePathCallback == null) return;

        Uri[] results = null;
        if (result.getResultCode() == Activity.RESULT_OK) {
            Intent data = result.getData();
            // Multiple picks in ClipData win over the single getData URI, which wins over the
            // camera file. A cancelled or failed result leaves results null, which tells the page
            // that nothing was chosen.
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
        // chooser starts without stale state.
        a.filePathCallback.onReceiveValue(results);
        a.filePathCallback = null;
        a.cameraImageUri = null;
    }

    /**
     * For API 25+ with the read-permission flag set, requestPermission() runs first; if it
     * throws, the content is refused and false is returned.
     */
    public boolean commitContent(TaggedValue inputContentInfo, int flags, Bundle opts) {
        View view = (View) host;
        // The IME asked for read access to the committed content.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1
                && (flags & InputConnectionCompat.INPUT_CONTENT_GRANT_READ_URI_PERMISSION) != 0) {
            try {
                ((InputContentInfoContract) inputContentInfo.value).requestPermission();
            } catch (Exception e) {
                Log.w("InputConnectionCompat", "Can't insert content from IME; requestPermission() failed", e);
                return false;
            }
            Parcelable info = (Parcelable) ((InputContentInfoContract) inputContentInfo.value).getInputContentInfo();
            if (opts == null) {
                opts = new Bundle();
            } else {
                // The caller's Bundle is copied rather than modified before the content-info extra
                // is added.
                opts = new Bundle(opts);
            }
            opts.putParcelable("androidx.core.view.extra.INPUT_CONTENT_INFO", info);
        }
        InputContentInfoContract content = (InputContentInfoContract) inputContentInfo.value;
        // The committed content URI becomes a one-item ClipData tagged as coming from the input
        // method, with the link URI and extras attached.
        ClipData clip = new ClipData(content.getDescription(), new ClipData.Item(content.getContentUri()));
        ContentInfoCompat.Builder builder = new ContentInfoCompat.Builder(
                clip, ContentInfoCompat.SOURCE_INPUT_METHOD);
        builder.setLinkUri(content.getLinkUri());
        builder.setExtras(opts);
        // Reports success only when performReceiveContent returns null.
        return ViewCompat.performReceiveContent(view, builder.build()) == null;
    }

    /** The pull to refresh is off while the WebView is scrolled down. */
    @Override
    public boolean canChildScrollUp(SwipeRefreshLayout parent, View child) {
        return ((MainActivity) host).webView.getScrollY() > 0;
    }

    /**
     * The spinner stops indirectly after a reload: PortalChromeClient and PortalWebViewClient call
     * setRefreshing(false) when progress reaches 100 or the page finishes.
     */
    @Override
    public void onRefresh() {
        ((MainActivity) host).webView.reload();
    }
}
