/*
 * Robolectric tests that start MainActivity and check three things: what it sets up on start, the
 * language it reports, and the life of its in-app browser. For the browser they cover its position
 * and colour, reuse on a second open, back navigation, and closing by URL, from another thread and
 * on pause.
 */
package jp.co.welrenix.gatsume;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.tapjoy.Tapjoy;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
    @Test
    public void startsWithShareFolder()
    {
        // setup() runs the activity through create, start and resume. Tapjoy here is the stub,
        // which reports the connection as made once its posted task runs on the main looper.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertTrue(activity.isResumed());
        assertTrue(Tapjoy.isConnected());
        assertTrue(new File(activity.getFilesDir(), "images").isDirectory());
    }

    @Test
    @Config(qualifiers = "ja")
    public void givesOtherDeviceLanguage()
    {
        // The "ja" qualifier sets the device locale, which getLanguageCode is expected to return
        // as is.
        assertEquals("ja", Robolectric.buildActivity(MainActivity.class).setup().get().getLanguageCode());
    }

    @Test
    public void browserOpensAtRectangleAndCloses() throws Exception
    {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        ViewGroup content = activity.findViewById(android.R.id.content);

        // The four ints are left, top, right and bottom edges: width 300 - 100 = 200 and height
        // 150 - 50 = 100. The floats are colour parts scaled by 255 and truncated: 0.5 gives 127
        // (from 127.5) and 0.25 gives 63 (from 63.75).
        activity.openBrowser("/page.html", 100, 50, 300, 150, 0.5f, 0.25f, 1f, 1f);
        WebView webView = activity.mWebView;
        ShadowWebView shadowWebView = shadowOf(webView);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) webView.getLayoutParams();
        assertEquals(200, params.width);
        assertEquals(100, params.height);
        assertEquals(100, params.leftMargin);
        assertEquals(50, params.topMargin);
        assertEquals(Color.rgb(127, 63, 255), shadowWebView.getBackgroundColor());
        assertEquals("file:///android_asset/page.html", shadowWebView.getLastLoadedUrl());
        ViewGroup layout = activity.mWebViewLayout;
        assertSame(layout, webView.getParent());
        assertSame(content, layout.getParent());

        // Opening while a browser is already showing keeps the same WebView instead of creating a
        // second one.
        activity.openBrowser("/other.html", 0, 0, 10, 10, 0, 0, 0, 1);
        assertSame(webView, activity.mWebView);

        shadowWebView.pushEntryToHistory("file:///android_asset/page.html");
        shadowWebView.pushEntryToHistory("file:///android_asset/next.html");
        // With two pages in the WebView's history, back goes back one page in the WebView and
        // leaves the activity running.
        activity.onBackPressed();
        assertEquals(1, shadowWebView.getGoBackInvocations());
        assertFalse(activity.isFinishing());

        assertFalse(shadowWebView.getWebViewClient().shouldOverrideUrlLoading(webView, "file:///android_asset/next.html"));
        assertTrue(shadowWebView.getWebViewClient().shouldOverrideUrlLoading(webView, "app://close-webview"));
        assertNull(activity.mWebView);
        assertEquals(-1, content.indexOfChild(layout));

        activity.openBrowser("/page.html", 0, 0, 10, 10, 0, 0, 0, 1);
        // closeBrowser is called from a worker thread. The null check comes only after the main
        // looper idles, so the close is expected to run through the main thread.
        Thread other = new Thread(activity::closeBrowser);
        other.start();
        other.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.mWebView);

        activity.openBrowser("/page.html", 0, 0, 10, 10, 0, 0, 0, 1);
        layout = activity.mWebViewLayout;
        // Pausing the activity also closes an open browser and detaches its layout.
        controller.pause();
        assertNull(activity.mWebView);
        assertEquals(-1, content.indexOfChild(layout));
    }
}
