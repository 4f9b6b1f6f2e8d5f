/*
 * Checks two cases for MainActivity.share. A file in the app's images folder goes out through a
 * chooser titled "Share", wrapping an ACTION_SEND intent that carries the text and a FileProvider
 * content URI. A file outside that folder starts no activity.
 */
package jp.co.welrenix.gatsume;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShareTest
{
    @Test
    public void sharesImageThroughChooser() throws Exception
    {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        File image = new File(activity.getFilesDir(), "images/score.png");
        // The images folder under filesDir already exists, since the activity creates it on start.
        assertTrue(image.createNewFile());

        activity.share("My score", image.getPath());

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/png", send.getType());
        // A file at filesDir/images/score.png maps to the provider authority followed by
        // /images/score.png.
        assertEquals(Uri.parse("content://jp.co.welrenix.gatsume.fileprovider/images/score.png"), send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("My score", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void fileOutsideProviderPathsStartsNothing()
    {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The cache dir is outside the provider's paths, so share must start nothing, and it must
        // not throw, since that would fail this test.
        activity.share("My score", new File(activity.getCacheDir(), "score.png").getPath());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
