/*
 * Robolectric tests of MainActivity's file handling, driven through the objects the WebView would
 * call: the PortalChromeClient for file choosers, the download listener, and the JsBridge
 * registered under YuvaAndroidBridge. Upload tests open a chooser, read the launched intent, feed
 * a result back with receiveResult, and check what the page callback put into answers. start
 * registers a camera app, so the image-capture intent resolves. Printing is observed through a
 * PrintManager shadow that records job names.
 */
package com.solvovia.portal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Parcelable;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintManager;
import android.provider.MediaStore;
import android.webkit.DownloadListener;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

import androidx.core.content.FileProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.web.JsBridge;
import app.web.PortalChromeClient;

/** Uploads, downloads, saves from the page, printing. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FilesTest.RecordingPrintManager.class)
public class FilesTest {

    /** The print service's part: records the jobs it is given. */
    @Implements(PrintManager.class)
    public static class RecordingPrintManager {
        /**
         * Static, so it outlives a single test; printPageAndIsApp clears it before use.
         */
        static final List<String> jobs = new ArrayList<>();

        @Implementation
        protected PrintJob print(String name, PrintDocumentAdapter adapter, PrintAttributes attrs) {
            jobs.add(name);
            // A null PrintJob is enough, because PrintAction ignores the return value.
            return null;
        }
    }

    private MainActivity a;
    private PortalChromeClient chrome;
    private JsBridge bridge;
    /**
     * Each callback delivery appends one entry. answers.size() therefore counts how often the page
     * was answered, and a null entry means it was answered with nothing.
     */
    private final List<Uri[]> answers = new ArrayList<>();
    private final ValueCallback<Uri[]> page = answers::add;

    @Before
    public void start() {
        // FileProvider keeps its roots for the process; each test here has a new cache folder.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        // setup runs the whole create, start and resume sequence, so the WebView, its clients and
        // the bridge are already installed when the fields below read them.
        a = Robolectric.buildActivity(MainActivity.class).setup().get();
        chrome = (PortalChromeClient) shadowOf(a.webView).getWebChromeClient();
        // The bridge is looked up under the JavaScript name the page uses.
        bridge = (JsBridge) shadowOf(a.webView).getJavascriptInterface("YuvaAndroidBridge");
        // A fake camera activity resolving ACTION_IMAGE_CAPTURE; the upload test reads the camera
        // intent from the chooser's initial intents.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Capture";
        shadowOf(a.getPackageManager()).addResolveInfoForIntent(
                new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
    }

    /**
     * Minimal FileChooserParams: only the accept types vary, the mode is multiple, capture is off,
     * and there is no title or filename hint.
     */
    private static WebChromeClient.FileChooserParams accepting(String... types) {
        return new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN_MULTIPLE; }
            public String[] getAcceptTypes() { return types; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return null; }
        };
    }

    /** Opens the chooser for the given params and returns the one launched chooser intent. */
    private Intent choose(WebChromeClient.FileChooserParams params) {
        // onShowFileChooser must report that it handled the request.
        assertTrue(chrome.onShowFileChooser(a.webView, page, params));
        ShadowActivity.IntentForResult launched = shadowOf(a).getNextStartedActivityForResult();
        // Exactly one activity is started for result per chooser, so a second poll must come back
        // empty.
        assertNull(shadowOf(a).getNextStartedActivityForResult());
        return launched.intent;
    }

    /**
     * Delivers the result for the chooser intent as if the launched activity had returned it.
     */
    private void answer(Intent chooser, int code, Intent data) {
        shadowOf(a).receiveResult(chooser, code, data);
    }

    @Test
    public void uploadOffersPickerAndCameraAndAnswersThePageOnce() {
        // Null params give the default chooser.
        Intent chooser = choose(null);
        Intent picker = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        // With no accept list, the picker offers images and PDFs.
        assertArrayEquals(new String[]{"image/*", "application/pdf"},
                picker.getStringArrayExtra(Intent.EXTRA_MIME_TYPES));
        Parcelable[] extra = chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
        // The camera intent is the first initial intent, and its output uri is where the photo
        // will be written.
        Uri photo = ((Intent) extra[0]).getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output is a FileProvider content uri under the camera root, with a name that starts
        // with IMG_.
        assertTrue(photo.toString().startsWith("content://com.solvovia.portal.fileprovider/camera/IMG_"));

        Uri picked = Uri.parse("content://docs/1");
        // A single-uri result reaches the page once, as a one-element array.
        answer(chooser, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(1, answers.size());
        assertArrayEquals(new Uri[]{picked}, answers.get(0));
    }

    @Test
    public void chooserTypesFollowTheAcceptList() {
        // Accept entries are trimmed and matched without regard to case: .PDF maps to
        // application/pdf, a padded image/png to image/png, and an unknown extension is dropped.
        Intent picker = choose(accepting(".PDF", " image/png ", ".nosuchext"))
                .getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("*/*", picker.getType());
        assertArrayEquals(new String[]{"application/pdf", "image/png"},
                picker.getStringArrayExtra(Intent.EXTRA_MIME_TYPES));

        Intent imageOnly = choose(accepting("image/png"));
        // An accept list with only images gets the photo and camera title.
        assertEquals("Select Photo / Camera", imageOnly.getStringExtra(Intent.EXTRA_TITLE));

        // A list holding one empty string counts as no list, so the defaults apply.
        Intent blank = choose(accepting(""));
        assertArrayEquals(new String[]{"image/*", "application/pdf"},
                ((Intent) blank.getParcelableExtra(Intent.EXTRA_INTENT))
                        .getStringArrayExtra(Intent.EXTRA_MIME_TYPES));

        Intent unusable = choose(accepting("", ".nosuchext"));
        assertEquals("image/*", ((Intent) unusable.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        assertEquals("Select Photo / Camera", unusable.getStringExtra(Intent.EXTRA_TITLE));
    }

    @Test
    public void resultGivesSeveralFilesCameraPhotoOrNothing() {
        // A result with ClipData beats the intent's data uri: both clip items go back in order,
        // and the data uri is left out.
        Intent chooser = choose(null);
        ClipData clip = ClipData.newRawUri("files", Uri.parse("content://docs/1"));
        clip.addItem(new ClipData.Item(Uri.parse("content://docs/2")));
        Intent several = new Intent().setData(Uri.parse("content://docs/ignored"));
        several.setClipData(clip);
        answer(chooser, Activity.RESULT_OK, several);
        assertArrayEquals(new Uri[]{Uri.parse("content://docs/1"), Uri.parse("content://docs/2")},
                answers.get(0));

        // The second request in the same test; answers already holds one entry, so this one is at
        // index 1.
        chooser = choose(null);
        // The camera uri is read right after the chooser opens, while it is still pending on the
        // activity.
        Uri photo = a.cameraImageUri;
        // OK with no data answers with the pending camera uri, and the activity then forgets that
        // uri.
        answer(chooser, Activity.RESULT_OK, null);
        assertArrayEquals(new Uri[]{photo}, answers.get(1));
        assertNull(a.cameraImageUri);

        chooser = choose(null);
        // Cancelling answers null even when the intent carries a uri, and it clears the stored
        // callback so no later result can reach it.
        answer(chooser, Activity.RESULT_CANCELED, new Intent().setData(Uri.parse("content://docs/3")));
        assertNull(answers.get(2));
        assertNull(a.filePathCallback);
    }

    /**
     * Opening a second chooser while one is pending answers the first with null at once. The later
     * result then goes only to the new callback.
     */
    @Test
    public void olderPendingRequestIsAnsweredWithNothingFirst() {
        List<Uri[]> older = new ArrayList<>();
        chrome.onShowFileChooser(a.webView, older::add, null);
        // Discards the first chooser intent so that choose sees only the second and its
        // single-launch check holds.
        shadowOf(a).getNextStartedActivityForResult();
        Intent chooser = choose(null);
        assertEquals(1, older.size());
        assertNull(older.get(0));
        answer(chooser, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://docs/1")));
        // The older callback got nothing more after the result, and the new one got exactly one
        // answer.
        assertEquals(1, older.size());
        assertEquals(1, answers.size());
    }

    /**
     * Fires the WebView's download listener with a content length of 10 and returns the last
     * script evaluated, which is how in-page fetches are seen.
     */
    private String download(String url, String disposition, String mime) {
        DownloadListener listener = shadowOf(a.webView).getDownloadListener();
        listener.onDownloadStart(url, "UA", disposition, mime, 10);
        return shadowOf(a.webView).getLastEvaluatedJavascript();
    }

    @Test
    public void portalDownloadIsFetchedInPageUnderTheDispositionName() {
        String js = download("https://portal.example/files/x.pdf",
                "attachment; FILENAME=\"Fee Receipt.pdf\"; size=3", "application/pdf");
        // Portal-host downloads are fetched inside the page with same-origin credentials. The
        // filename parameter is matched without regard to case, with its quotes removed and later
        // parameters ignored.
        assertTrue(js.contains("fetch('https://portal.example/files/x.pdf',{credentials:'same-origin'})"));
        assertTrue(js.contains("'Fee Receipt.pdf'"));
    }

    @Test
    public void downloadNameFallsBackToUrlThenMimeTypeAndRoutesByScheme() {
        // With no disposition, the name comes from the URL's last path segment without its query.
        assertTrue(download("https://portal.example/get/report.csv?id=1", null, "text/csv")
                .contains("'report.csv'"));
        // An empty disposition and no usable path name give portal_document plus the extension for
        // the MIME type.
        assertTrue(download("https://portal.example/download", "", "image/png")
                .contains("'portal_document.png'"));
        // With no MIME type as well, the extension is .pdf.
        assertTrue(download("https://portal.example/download", null, null)
                .contains("'portal_document.pdf'"));
        // blob URLs go to the page's __yuvaForwardBlob helper, together with the resolved name.
        String blob = download("blob:https://portal.example/9", null, "application/pdf");
        assertTrue(blob.contains("window.__yuvaForwardBlob('blob:https://portal.example/9','portal_document.pdf')"));

        // A URL off the portal host is not fetched; it is handed to another app with ACTION_VIEW.
        download("https://cdn.example/file.zip", null, "application/zip");
        Intent outside = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals("https://cdn.example/file.zip", outside.getDataString());
    }

    @Test
    public void fileNameForCleansNamesAndAddsExtension() {
        // A blank name with no MIME type gives the default name.
        assertEquals("portal_document.pdf", JsBridge.fileNameFor("  ", null));
        // Space and parentheses each become an underscore, so my file(1) gives my_file_1_, then
        // .txt is added from text/plain.
        assertEquals("my_file_1_.txt", JsBridge.fileNameFor("my file(1)", "text/plain"));
        // A name that already has an extension keeps it, even when the MIME type disagrees.
        assertEquals("a.b", JsBridge.fileNameFor("a.b", "image/png"));
        // An unrecognised MIME type falls back to .pdf.
        assertEquals("scan.pdf", JsBridge.fileNameFor("scan", "application/x-unknown"));
    }

    @Test
    public void saveDataUrlWritesDownloadsAndCacheCopyThenOffersIt() throws Exception {
        // The data URL's own type text/plain beats the application/pdf that was passed in, so the
        // file becomes my_note.txt and the space is replaced.
        bridge.saveBase64File("data:text/plain;base64,SGVsbG8=", "my note", "application/pdf");

        // A copy goes into the cache's shared_docs folder, which the FileProvider uri below points
        // into.
        File saved = new File(a.getCacheDir(), "shared_docs/my_note.txt");
        assertEquals("Hello", new String(Files.readAllBytes(saved.toPath()), "UTF-8"));
        // The Downloads entry is inserted under the relative path Download/PortalDocs, with the
        // data URL's type.
        ContentValues values = shadowOf(a.getContentResolver()).getInsertStatements().get(0).getContentValues();
        assertEquals("Download/PortalDocs", values.getAsString(MediaStore.Downloads.RELATIVE_PATH));
        assertEquals("text/plain", values.getAsString(MediaStore.Downloads.MIME_TYPE));
        assertEquals("Saved: my_note.txt", ShadowToast.getTextOfLatestToast());
        // The started activity is a chooser that wraps an ACTION_VIEW on the cache copy's content
        // uri, typed text/plain.
        Intent open = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("content://com.solvovia.portal.fileprovider/shared_docs/my_note.txt", open.getDataString());
        assertEquals("text/plain", open.getType());
    }

    @Test
    public void savePlainBase64EmptyAndUndecodableInput() throws Exception {
        // Plain base64 with an octet-stream type is saved under the .pdf fallback extension.
        bridge.saveBase64File("SGVsbG8=", "scan", "application/octet-stream");
        assertTrue(new File(a.getCacheDir(), "shared_docs/scan.pdf").exists());

        ShadowToast.reset();
        // Empty input does nothing: no file is written and no toast is shown.
        bridge.saveBase64File("", "empty", "text/plain");
        assertFalse(new File(a.getCacheDir(), "shared_docs/empty.txt").exists());
        assertNull(ShadowToast.getTextOfLatestToast());

        // Undecodable input shows the failure toast and writes no file.
        bridge.saveBase64File("%%% not base64 %%%", "bad", "text/plain");
        assertEquals("File save nahi ho saki.", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(a.getCacheDir(), "shared_docs/bad.txt").exists());
    }

    @Test
    public void printPageAndIsApp() {
        RecordingPrintManager.jobs.clear();
        // The print shadow records the title as the job name, and isApp reports true through the
        // bridge.
        bridge.printPage("Invoice 7");
        assertEquals(List.of("Invoice 7"), RecordingPrintManager.jobs);
        assertTrue(bridge.isApp());
    }
}
