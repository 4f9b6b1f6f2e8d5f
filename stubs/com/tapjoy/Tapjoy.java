// Stand-in for the Tapjoy ad SDK: no network and no key check. connect answers onConnectSuccess
// later on the main thread, and isConnected is true from then on.
package com.tapjoy;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Hashtable;

public class Tapjoy
{
    private static boolean sConnected = false;

    public static void setDebugEnabled(boolean enabled)
    {
    }

    public static void connect(Context context, String sdkKey, Hashtable<String, Object> flags, final TJConnectListener listener)
    {
        sConnected = false;
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            @Override public void run()
            {
                sConnected = true;
                listener.onConnectSuccess();
            }
        });
    }

    public static boolean isConnected()
    {
        return sConnected;
    }

    public static TJPlacement getPlacement(String placementName, TJPlacementListener listener)
    {
        return new TJPlacement(placementName, listener);
    }

    public static void setActivity(Activity activity)
    {
    }

    public static void onActivityStart(Activity activity)
    {
    }

    public static void onActivityStop(Activity activity)
    {
    }
}
