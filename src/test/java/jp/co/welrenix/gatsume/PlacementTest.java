/*
 * Tests MainActivity's Tapjoy placement flow against the stubbed SDK. ShadowMainActivity replaces
 * the native showPlacementResult, so each reported result is recorded as "name=status". The stub
 * answers requests and shows through tasks posted to the main looper, so the tests idle that
 * looper to let the callbacks run. Results are only expected after the activity is paused and
 * resumed. The tests cover caching versus showing directly, showing before Tapjoy connects, failed
 * requests, and caching one name twice.
 */
package jp.co.welrenix.gatsume;

import static java.util.Arrays.asList;
import static java.util.Collections.emptyList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.tapjoy.TJError;
import com.tapjoy.Tapjoy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMainActivity.class)
public class PlacementTest
{
    private final ShadowLooper mainLooper = shadowOf(Looper.getMainLooper());
    /**
     * JUnit builds a new instance for each test, so each test drives its own activity controller.
     */
    private final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
    private MainActivity activity;
    /**
     * The shadow holding the results recorded for this activity.
     */
    private ShadowMainActivity game;

    private void start()
    {
        // setup() runs create, start and resume, so Tapjoy's connect task is posted before any
        // placement call.
        activity = controller.setup().get();
        game = Shadow.extract(activity);
    }

    private void resume()
    {
        // A pause followed by a resume runs the activity's resume path again, which is where shown
        // placements are reported.
        controller.pause().resume();
    }

    @Test
    public void cachedPlacementIsHeldUntilShownAndReportedOnce()
    {
        start();
        activity.cachePlacement("level");
        mainLooper.idle();
        resume();
        // A placement that was cached but never shown reports nothing, even across a resume.
        assertEquals(emptyList(), game.results);

        activity.showPlacement("level");
        mainLooper.idle();
        resume();
        // The second resume adds nothing, so a shown placement is reported exactly once.
        resume();
        assertEquals(asList("level=true"), game.results);
    }

    @Test
    public void cachedPlacementStillLoadingIsShownOnce()
    {
        start();
        activity.cachePlacement("level");
        // Show is called before the cache request has been answered. Counting the log line checks
        // that the content is not shown a second time when it becomes ready.
        activity.showPlacement("level");
        mainLooper.idle();
        int shows = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("gatsume"))
        {
            if (item.msg.equals("Tapjoy showing placement level."))
            {
                shows++;
            }
        }
        assertEquals(1, shows);
    }

    @Test
    public void uncachedPlacementIsShownWhenReady()
    {
        start();
        activity.showPlacement("bonus");
        mainLooper.idle();
        resume();
        assertEquals(asList("bonus=true"), game.results);
    }

    @Test
    public void beforeConnectionShowFailsAndCacheWaits()
    {
        // Only create runs here, so Tapjoy has not connected yet, and showing fails at once with
        // false.
        activity = controller.create().get();
        game = Shadow.extract(activity);
        activity.showPlacement("bonus");
        assertEquals(asList("bonus=false"), game.results);

        activity.cachePlacement("level");
        mainLooper.idle();
        assertTrue(Tapjoy.isConnected());
        activity.onConnectSuccess();
        // A second onConnectSuccess posts nothing, so the cache that was waiting for the
        // connection is not requested twice.
        assertTrue(mainLooper.isIdle());

        activity.showPlacement("level");
        mainLooper.idle();
        // Start and resume are needed here because this test began with create alone.
        controller.start().resume();
        assertEquals(asList("bonus=false", "level=true"), game.results);
    }

    @Test
    public void failedRequestReportsOnlyUncachedPlacement()
    {
        start();
        activity.onRequestFailure(Tapjoy.getPlacement("bonus", activity), new TJError());
        // A failed request for a placement that was never cached is reported to the game as false.
        assertEquals(asList("bonus=false"), game.results);

        activity.cachePlacement("level");
        mainLooper.idle();
        activity.onRequestFailure(Tapjoy.getPlacement("level", activity), new TJError());
        assertEquals(asList("bonus=false"), game.results);
        activity.cachePlacement("level");
        // A failure on a cached placement reports nothing but forgets the placement, so caching it
        // again posts a new request.
        assertFalse(mainLooper.isIdle());
    }

    @Test
    public void secondCacheOfOneNameIsIgnored()
    {
        start();
        activity.cachePlacement("level");
        mainLooper.idle();
        activity.cachePlacement("level");
        // Caching a name that is already cached posts no new request.
        assertTrue(mainLooper.isIdle());
    }
}
