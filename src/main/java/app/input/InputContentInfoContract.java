/*
 * Abstracts committed input content: its URIs, description, permission request and underlying
 * object.
 */
package app.input;

import android.content.ClipDescription;
import android.net.Uri;

public interface InputContentInfoContract {
   Object getInputContentInfo();
   Uri getContentUri();
   void requestPermission();
   Uri getLinkUri();
   ClipDescription getDescription();
}
