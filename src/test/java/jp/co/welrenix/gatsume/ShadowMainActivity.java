package jp.co.welrenix.gatsume;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/** Records the calls into the game's native showPlacementResult, which can't load here. */
@Implements(MainActivity.class)
public class ShadowMainActivity extends ShadowActivity
{
    final List<String> results = new ArrayList<>();

    @Implementation
    public void showPlacementResult(String placementName, boolean status)
    {
        results.add(placementName + "=" + status);
    }
}
