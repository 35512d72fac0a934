/*
 * Robolectric tests for the keyboard-content connection, for AccessibilityActionCompat equality
 * and toString, and for PlatformRandom. keyboardConnection builds an EditText whose
 * receive-content listener records each payload in received. That listener either takes the
 * payload or hands it back, depending on viewTakesContent, and the wrapped connection records
 * whatever falls through in passedOn. JUnit makes a new instance for each test, so both lists
 * start empty and the flag starts true.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.ClipDescription;
import android.net.Uri;
import android.os.Bundle;
import android.view.accessibility.AccessibilityNodeInfo.AccessibilityAction;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.view.inputmethod.InputContentInfo;
import android.widget.EditText;

import androidx.core.view.ContentInfoCompat;
import androidx.core.view.ViewCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

import app.compat.AccessibilityActionCompat;
import app.input.ContentCommitConnection;
import app.random.PlatformRandom;
import app.web.FileResultCallback;

/** The library parts that no screen reaches: keyboard content, accessibility actions, random. */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest {

    private final List<ContentInfoCompat> received = new ArrayList<>();
    private final List<InputContentInfo> passedOn = new ArrayList<>();
    /**
     * When false, the listener hands every payload back, so it should reach the wrapped
     * connection.
     */
    private boolean viewTakesContent = true;

    private ContentCommitConnection keyboardConnection() {
        EditText view = new EditText(RuntimeEnvironment.getApplication());
        ViewCompat.setOnReceiveContentListener(view, new String[]{"image/*"}, (v, payload) -> {
            received.add(payload);
            // An OnReceiveContentListener returns the part it did not consume: null means it took
            // everything, and the payload itself means it took nothing.
            return viewTakesContent ? null : payload;
        });
        // Only commitContent is overridden; it records the content it is given and reports
        // success.
        InputConnectionWrapper target = new InputConnectionWrapper(null, false) {
            @Override
            public boolean commitContent(InputContentInfo info, int flags, Bundle opts) {
                passedOn.add(info);
                return true;
            }
        };
        // The connection under test wraps target, with a FileResultCallback built over the same
        // view.
        return new ContentCommitConnection(target, new FileResultCallback(view));
    }

    /**
     * A content uri, a one-type description and a link uri; the first test checks each field
     * against the received payload.
     */
    private static InputContentInfo image() {
        return new InputContentInfo(Uri.parse("content://keyboard/gif/1"),
                new ClipDescription("gif", new String[]{"image/gif"}),
                Uri.parse("https://keyboard.example/gif/1"));
    }

    @Test
    public void keyboardContentReachesTheViewsListener() {
        ContentCommitConnection connection = keyboardConnection();
        Bundle opts = new Bundle();
        opts.putString("from", "keyboard");
        // true because the view's listener took the content.
        assertTrue(connection.commitContent(image(), 0, opts));

        ContentInfoCompat payload = received.get(0);
        // The payload is marked as coming from an input method, and it carries the uri, MIME type,
        // link uri and caller's extras unchanged.
        assertEquals(ContentInfoCompat.SOURCE_INPUT_METHOD, payload.getSource());
        assertEquals(Uri.parse("content://keyboard/gif/1"), payload.getClip().getItemAt(0).getUri());
        assertEquals("image/gif", payload.getClip().getDescription().getMimeType(0));
        assertEquals(Uri.parse("https://keyboard.example/gif/1"), payload.getLinkUri());
        assertEquals("keyboard", payload.getExtras().getString("from"));
        // Nothing reached the wrapped connection, because the view consumed the payload.
        assertTrue(passedOn.isEmpty());
    }

    /**
     * With the read-permission flag, the InputContentInfo is placed in the payload's extras under
     * the androidx key. The caller's own Bundle is left as it was.
     */
    @Test
    public void readPermissionFlagAddsTheContentInfoToACopyOfTheExtras() {
        InputContentInfo info = image();
        Bundle opts = new Bundle();
        assertTrue(keyboardConnection().commitContent(
                info, InputConnection.INPUT_CONTENT_GRANT_READ_URI_PERMISSION, opts));
        Bundle extras = received.get(0).getExtras();
        assertSame(info, extras.getParcelable("androidx.core.view.extra.INPUT_CONTENT_INFO"));
        // opts is still empty, so the key went into a copy and not into the caller's Bundle.
        assertTrue(opts.isEmpty());
    }

    @Test
    public void contentTheViewLeavesPassesOnToTheWrappedConnection() {
        viewTakesContent = false;
        InputContentInfo info = image();
        // Null opts are accepted. The view sees the payload once and hands it back, so the same
        // InputContentInfo is then passed to the wrapped connection, whose true is returned.
        assertTrue(keyboardConnection().commitContent(info, 0, null));
        assertEquals(1, received.size());
        assertSame(info, passedOn.get(0));
    }

    @Test
    public void accessibilityActionsCompareByActionAndNameThemselves() {
        // A constant built on a platform action exposes that action object.
        assertEquals(AccessibilityAction.ACTION_SCROLL_UP, AccessibilityActionCompat.ACTION_SCROLL_UP.action);
        assertEquals(4096, AccessibilityActionCompat.ACTION_SCROLL_FORWARD.resourceId);
        // Equality by id when there is no platform action: an instance with only id 4096 equals
        // the ACTION_SCROLL_FORWARD constant.
        assertEquals(AccessibilityActionCompat.ACTION_SCROLL_FORWARD,
                new AccessibilityActionCompat(null, 4096, null));
        // Built with the platform ACTION_SCROLL_DOWN and an id of 1, this still equals the
        // constant, so the platform action takes part in the comparison.
        assertEquals(AccessibilityActionCompat.ACTION_SCROLL_DOWN,
                new AccessibilityActionCompat(AccessibilityAction.ACTION_SCROLL_DOWN, 1, null));
        assertNotEquals(AccessibilityActionCompat.ACTION_SCROLL_FORWARD, AccessibilityActionCompat.ACTION_SCROLL_BACKWARD);

        // toString is the class name, a colon and a name. A known id gives its symbolic name,
        // including the platform-only ACTION_SCROLL_IN_DIRECTION built from its id alone.
        assertEquals("AccessibilityActionCompat: ACTION_SCROLL_FORWARD",
                AccessibilityActionCompat.ACTION_SCROLL_FORWARD.toString());
        assertEquals("AccessibilityActionCompat: ACTION_SCROLL_UP",
                AccessibilityActionCompat.ACTION_SCROLL_UP.toString());
        assertEquals("AccessibilityActionCompat: ACTION_SCROLL_IN_DIRECTION", new AccessibilityActionCompat(
                null, android.R.id.accessibilityActionScrollInDirection, null).toString());
        // A custom platform action with a label is named by that label rather than by id.
        assertEquals("AccessibilityActionCompat: Archive", new AccessibilityActionCompat(
                new AccessibilityAction(0x7f0a0001, "Archive"), 0x7f0a0001, null).toString());
        // An id outside the known set with no platform action falls back to ACTION_UNKNOWN.
        assertEquals("AccessibilityActionCompat: ACTION_UNKNOWN",
                new AccessibilityActionCompat(null, 0x7f0a0002, null).toString());
    }

    /**
     * getRandom called on a worker thread returns the same object as ThreadLocalRandom.current()
     * on that thread, and the same holds on the test thread.
     */
    @Test
    public void eachThreadGetsItsOwnThreadConfinedRandom() throws Exception {
        PlatformRandom platform = new PlatformRandom();
        Random[] seen = new Random[2];
        Thread thread = new Thread(() -> {
            seen[0] = platform.getRandom();
            seen[1] = ThreadLocalRandom.current();
        });
        thread.start();
        // join makes the worker's writes to seen visible to this thread before the asserts read
        // them.
        thread.join();
        // ThreadLocalRandom keeps each thread's seed in that thread, behind one shared facade.
        assertSame(seen[1], seen[0]);
        // The instance is identical across threads as well, so identity cannot tell threads apart;
        // the per-thread seed lives inside ThreadLocalRandom.
        assertSame(ThreadLocalRandom.current(), platform.getRandom());
    }
}
