/*
 * Implements the contract by delegating every call to a platform InputContentInfo. That object is
 * either passed in as an Object or built here from two URIs and a description.
 */
package app.input;

import android.content.ClipDescription;
import android.net.Uri;
import android.view.inputmethod.InputContentInfo;

/** {@link InputContentInfoContract} backed by a platform {@link InputContentInfo}. */
public final class InputContentInfoWrapper implements InputContentInfoContract {
    public final InputContentInfo info;

    public InputContentInfoWrapper(Object inputContentInfo) {
        // The cast expects an InputContentInfo; any other non-null type throws ClassCastException
        // at this point.
        this.info = (InputContentInfo)inputContentInfo;
    }

    @Override
    public Object getInputContentInfo() {
        return this.info;
    }

    @Override
    public Uri getContentUri() {
        return this.info.getContentUri();
    }

    @Override
    public void requestPermission() {
        this.info.requestPermission();
    }

    @Override
    public Uri getLinkUri() {
        return this.info.getLinkUri();
    }

    @Override
    public ClipDescription getDescription() {
        return this.info.getDescription();
    }

    /**
     * Builds the platform object directly from its parts, so the platform's InputContentInfo class
     * must be present at runtime (API 25 and up).
     */
    public InputContentInfoWrapper(Uri contentUri, ClipDescription description, Uri linkUri) {
        this.info = new InputContentInfo(contentUri, description, linkUri);
    }
}
