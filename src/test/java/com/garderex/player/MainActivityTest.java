/*
 * Checks MainActivity, the WebView screen, under Robolectric: window setup, the start banner,
 * cleanup of stale cache files, the error dialog on a failed main-frame load, back handling and
 * full-screen video. Instead of loading real pages, the tests call the WebViewClient and
 * WebChromeClient callbacks directly and read the activity's fields and the shadowed WebView.
 * start builds and resumes the activity, then drains the main looper so work posted during
 * creation runs before any assertion.
 */
package com.garderex.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import java.io.File;
import java.util.Collections;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static ImageView banner(MainActivity activity) {
        ViewGroup frame = (ViewGroup) activity.webView.getParent();
        // The second child of the WebView's parent frame is taken as the banner image laid over
        // the page.
        return (ImageView) frame.getChildAt(1);
    }

    @Test
    public void startShowsBannerOverWebViewUntilThePageLoadsAndCleansOldCache() throws Exception {
        File cacheDir = RuntimeEnvironment.getApplication().getCacheDir();
        File old = new File(cacheDir, "old.smc");
        File recent = new File(cacheDir, "recent.smc");
        assertTrue(old.createNewFile() && recent.createNewFile());
        // old is backdated 61 days while recent keeps the current time, so start-up cleanup must
        // delete old and leave recent.
        assertTrue(old.setLastModified(System.currentTimeMillis() - 61L * 24 * 60 * 60 * 1000));

        MainActivity activity = start();

        assertFalse(activity.getSupportActionBar() != null && activity.getSupportActionBar().isShowing());
        assertTrue((activity.getWindow().getAttributes().flags & 128) != 0);
        int shownTypes = activity.getWindow().getInsetsController().getRequestedVisibleTypes();
        // Neither status bars nor navigation bars may be among the requested visible types.
        assertEquals(0, shownTypes & (WindowInsets.Type.statusBars() | WindowInsets.Type.navigationBars()));
        ShadowWebView webView = Shadow.extract(activity.webView);
        assertEquals(activity.startUrl, webView.getLastLoadedUrl());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, activity.webView.getSettings().getMixedContentMode());
        assertEquals(View.VISIBLE, banner(activity).getVisibility());

        // Calling onPageFinished directly completes the load, which must hide the banner and
        // record the URL as currentUrl.
        webView.getWebViewClient().onPageFinished(activity.webView, activity.startUrl);
        assertEquals(View.GONE, banner(activity).getVisibility());
        assertEquals(activity.startUrl, activity.currentUrl);

        // Deletion is polled up to 100 times at 20 ms each, about two seconds, before old must be
        // gone.
        for (int i = 0; i < 100 && old.exists(); i++) {
            Thread.sleep(20);
        }
        assertFalse(old.exists());
        assertTrue(recent.exists());
    }

    /**
     * Builds a minimal GET request for startUrl with the given main-frame flag and a
     * connection-refused error. It feeds both to the activity's WebViewClient, then idles so any
     * dialog is shown.
     */
    private static void fail(MainActivity activity, boolean mainFrame) {
        WebResourceRequest request = new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(activity.startUrl); }
            public boolean isForMainFrame() { return mainFrame; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
        WebResourceError error = new WebResourceError() {
            public int getErrorCode() { return WebViewClient.ERROR_CONNECT; }
            public CharSequence getDescription() { return "net::ERR_CONNECTION_REFUSED"; }
        };
        WebViewClient client = shadowOf(activity.webView).getWebViewClient();
        client.onReceivedError(activity.webView, request, error);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void mainFrameErrorShowsServerOfflineAndItsButtonReloadsTheStart() {
        MainActivity activity = start();
        // A failure that is not for the main frame must raise no dialog; only the main-frame
        // failure below does.
        fail(activity, false);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Loading about:blank first means the reload check passes only if the dialog button loads
        // startUrl again.
        activity.webView.loadUrl("about:blank");
        fail(activity, true);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Servidor Offline", shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertEquals(activity.startUrl, shadowOf(activity.webView).getLastLoadedUrl());
    }

    @Test
    public void backGoesThroughHistoryThenLeavesOnASecondQuickPress() {
        MainActivity activity = start();
        ShadowWebView webView = Shadow.extract(activity.webView);
        // With history available, back calls goBack once and the activity stays open.
        webView.setCanGoBack(true);
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(1, webView.getGoBackInvocations());
        assertFalse(activity.isFinishing());

        webView.setCanGoBack(false);
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertFalse(activity.isFinishing());
        assertEquals("Pressione voltar novamente para sair", ShadowToast.getTextOfLatestToast());

        // Moving lastPressTime back by the timeout plus 500 ms makes the next press count as a new
        // first press, which only warns. The press right after it then finishes the activity.
        activity.lastPressTime -= activity.timeoutMillis + 500;
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertFalse(activity.isFinishing());

        activity.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void fullScreenVideoShowsInLandscapeOverThePageAndHidesBack() {
        MainActivity activity = start();
        WebChromeClient chrome = shadowOf(activity.webView).getWebChromeClient();
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View video = new View(activity);
        boolean[] hidden = {false};
        // Showing a custom view attaches it to the decor view, hides the WebView and requests
        // sensor landscape.
        chrome.onShowCustomView(video, () -> hidden[0] = true);

        assertSame(decor, video.getParent());
        assertEquals(View.GONE, activity.webView.getVisibility());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());

        // A second show while one is already up tears down the first: it is detached, its hide
        // callback fires and customView is cleared. The WebView and full-sensor orientation come
        // back.
        chrome.onShowCustomView(new View(activity), () -> { });
        assertNull(video.getParent());
        assertNull(activity.customView);
        assertTrue(hidden[0]);
        assertEquals(View.VISIBLE, activity.webView.getVisibility());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR, activity.getRequestedOrientation());
    }
}
