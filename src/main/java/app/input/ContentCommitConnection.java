/*
 * Intercepts rich content that an input method commits. It wraps the content info in a TaggedValue
 * with tag 8 and offers it to FileResultCallback first. Only when the callback declines is the
 * commit forwarded to the wrapped InputConnection.
 */
package app.input;

import android.os.Build;
import android.os.Bundle;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.view.inputmethod.InputContentInfo;

import app.view.TaggedValue;
import app.web.FileResultCallback;

/**
 * Input connection that first offers committed content to a {@link FileResultCallback} and
 * otherwise passes it on to the wrapped connection.
 */
public final class ContentCommitConnection extends InputConnectionWrapper {

    public final FileResultCallback callback;

    public ContentCommitConnection(InputConnection target, FileResultCallback callback) {
        // Passing false makes the wrapper immutable, so its target cannot be swapped later through
        // setTarget.
        super(target, false);
        this.callback = callback;
    }

    @Override
    public boolean commitContent(InputContentInfo inputContentInfo, int flags, Bundle opts) {
        TaggedValue payload = null;
        // When the info is null, or the device is below API 25, the payload stays null, but the
        // callback is still asked first.
        if (inputContentInfo != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            payload = new TaggedValue(8, new InputContentInfoWrapper(inputContentInfo));
        }
        if (callback.commitContent(payload, flags, opts)) return true;

        return super.commitContent(inputContentInfo, flags, opts);
    }
}
