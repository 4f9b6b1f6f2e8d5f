/*
 * Hosts the game's SDL activity and gives the native side helpers for Tapjoy ad placements, image
 * sharing, alarm-driven local notifications and an in-game web view. cachePlacement keeps a
 * placement in fLocalCache and requests it once Tapjoy is connected. showPlacement takes it out of
 * the cache and shows it if ready; otherwise onContentReady shows it when it loads. Shows,
 * dismissals and finished videos are noted in fPlacements, and onResume reports each one to native
 * code. The web view is built on the UI thread by openBrowser and removed by closeBrowser on pause
 * or when a page asks to close.
 */
package jp.co.welrenix.gatsume;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.tapjoy.TJActionRequest;
import com.tapjoy.TJConnectListener;
import com.tapjoy.TJError;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;
import com.tapjoy.TJPlacementVideoListener;
import com.tapjoy.Tapjoy;

import java.io.File;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.libsdl.app.SDLActivity;

public class MainActivity extends SDLActivity implements TJConnectListener, TJPlacementListener
{
    /**
     * Names of placements that were shown, dismissed or finished a video; the only value stored is
     * 1, which onResume turns into true.
     */
    private Map<String, Integer> fPlacements = new HashMap<>();
    /**
     * Placements requested in the background but not yet shown. Being in this map tells
     * onContentReady not to show a placement and onRequestFailure not to report it.
     */
    private Map<String, TJPlacement> fLocalCache = new ConcurrentHashMap<String, TJPlacement>();

    /**
     * Both view fields are non-null only while a browser is open; openBrowser checks the layout
     * and realCloseBrowser checks the view and nulls both.
     */
    WebView mWebView = null;
    RelativeLayout mWebViewLayout = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        //set up Tapjoy
        Hashtable<String, Object> connectFlags = new Hashtable<String, Object>();
        connectFlags.put("TJC_OPTION_ENABLE_LOGGING", "true");

        Tapjoy.setDebugEnabled(true);
        // Connecting is asynchronous; this activity receives the result in onConnectSuccess or
        // onConnectFailure.
        Tapjoy.connect(getApplicationContext(), "YOUR_TAPJOY_SDK_KEY", connectFlags, this);
        Tapjoy.setActivity(this);

        //create directory for sharing files
        File directory = new File(getFilesDir() + "/images");
        // The images folder lives under internal storage. A failed mkdirs is only logged, through
        // the isDirectory check below.
        if (!directory.exists())
        {
            directory.mkdirs();
        }
        if (!directory.isDirectory())
        {
            Log.d("Startup", "Share folder problem");
        }
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // Paired with onActivityStop in onStop so the SDK tracks when the activity is visible.
        Tapjoy.onActivityStart(this);
    }

    @Override
    protected void onStop()
    {
        Tapjoy.onActivityStop(this);
        super.onStop();
    }

    @Override
    public void onPause()
    {
        // Runs before super so the web view is removed and destroyed each time the activity leaves
        // the foreground; the game must call openBrowser again after resuming.
        closeBrowser();

        super.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Ads cover the activity, so results are delivered on return: each recorded name is
        // reported as true. Clearing the map afterwards keeps a result from being reported twice.
        for (String placementName : fPlacements.keySet())
        {
            showPlacementResult(placementName, fPlacements.get(placementName) > 0);
        }
        fPlacements.clear();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public void onBackPressed()
    {
        // Back only steps through web view history; when there is none, the key press is ignored.
        if (mWebView != null && mWebView.canGoBack())
        {
            mWebView.goBack();
        }
    }

    @Override
    public void onConnectSuccess()
    {
        Log.d("gatsume", "Tapjoy connected.");

        // Placements registered before the connection finished were never requested, so they are
        // requested now, skipping any that already have content.
        for (String placementName: fLocalCache.keySet() )
        {
            //pre-cache placement ad
            Log.d("gatsume", "Caching placement " + placementName + ".");
            TJPlacement placement = fLocalCache.get(placementName);
            if (!placement.isContentAvailable())
                placement.requestContent();
        }
    }

    @Override
    public void onConnectFailure()
    {
        Log.d("gatsume", "Tapjoy failed to connect.");
    }

    void cachePlacement(String placementName)
    {
        Log.d("gatsume", "Caching placement "+ placementName + ".");
        // A duplicate call neither creates a second placement nor repeats the request.
        if (fLocalCache.containsKey(placementName))
        {
            //placement is already cached
            return;
        }

        //add the placement to the cache dictionary
        TJPlacement placement = Tapjoy.getPlacement(placementName, this);
        fLocalCache.put(placementName, placement);

        //if already connected, request the placement
        if (Tapjoy.isConnected())
        {
            // When not yet connected, onConnectSuccess makes this request later by walking the
            // cache.
            placement.requestContent();
        }
    }

    void showPlacement(String placementName)
    {
        Log.d("gatsume", "Requesting placement "+ placementName + ".");

        //first check to see if the placement is in the local cache
        if (fLocalCache.containsKey(placementName))
        {
            TJPlacement placement = fLocalCache.get(placementName);
            // Removed first, so later callbacks treat it as a direct show: onContentReady will
            // display it and onRequestFailure will report false.
            fLocalCache.remove(placementName);
            Log.d("gatsume", "Found placement "+ placementName + " in cache.");

            if (placement.isContentReady())
            {
                Log.d("gatsume", "Playing cached placement "+ placementName + ".");
                // Recording completion in fPlacements lets onResume report success for this
                // placement.
                placement.setVideoListener(new TJPlacementVideoListener()
                {
                    @Override
                    public void onVideoStart(TJPlacement placement)
                    {
                        // Called when the video for this placement has started playing.
                        Log.d("gatsume", "Video has started has started for: " + placement.getName());
                    }

                    @Override
                    public void onVideoError(TJPlacement placement, String message)
                    {
                        // Called when the video for this placement encountered an error.
                        Log.d("gatsume", "Video error: " + message + " for " + placement.getName());
                    }

                    @Override
                    public void onVideoComplete(TJPlacement placement)
                    {
                        // Called when the video for this placement has finished playing.
                        Log.d("gatsume", "Video has completed for: " + placement.getName());

                        fPlacements.put(placement.getName(), 1);
                    }
                });

                placement.showContent();
                return;
            }

            // Its request is still loading; now that it has left the cache, onContentReady shows it.
            if (Tapjoy.isConnected())
            {
                // A cached request still loading while connected is left to onContentReady. When
                // not connected, control falls through and the uncached path reports failure.
                return;
            }
        }

        Log.d("gatsume", "Playing uncached placement "+ placementName + ".");

        //show placement directly
        TJPlacement placement = Tapjoy.getPlacement(placementName, this);

        // A fresh placement with this activity as listener; since it is not cached, onContentReady
        // will show it when it loads.
        if (Tapjoy.isConnected())
        {
            placement.requestContent(); // begin the request
        }
        else
        {
            // the Tapjoy SDK must finish connecting before requesting content
            Log.d("gatsume", "Tapjoy SDK must finish connecting before requesting content.");
            // Native code hears about the failure at once, because no request can be made yet.
            showPlacementResult(placementName, false);
        }

        // Shown here only if the new placement already reports ready content; otherwise showing
        // happens in onContentReady.
        if (placement.isContentReady())
        {
            placement.setVideoListener(new TJPlacementVideoListener()
            {
                @Override
                public void onVideoStart(TJPlacement placement)
                {
                    // Called when the video for this placement has started playing.
                    Log.d("gatsume", "Video has started has started for: " + placement.getName());
                }

                @Override
                public void onVideoError(TJPlacement placement, String message)
                {
                    // Called when the video for this placement encountered an error.
                    Log.d("gatsume", "Video error: " + message + " for " + placement.getName());
                }

                @Override
                public void onVideoComplete(TJPlacement placement)
                {
                    // Called when the video for this placement has finished playing.
                    Log.d("gatsume", "Video has completed for: " + placement.getName());

                    fPlacements.put(placement.getName(), 1);
                }
            });

            placement.showContent();
        }
    }


    // TJPlacementListener
    @Override
    public void onRequestSuccess(TJPlacement placement)
    {
        Log.d("gatsume", "Tapjoy request for placement " + placement.getName() + " successful.");
    }

    @Override
    public void onRequestFailure(TJPlacement placement, TJError tjError)
    {
        String name = placement.getName();

        Log.d("gatsume", "Tapjoy Failed to request placement "+ name + ".");

        //check if placement was in cache, if it was remove it from cache
        if (fLocalCache.containsKey(name))
        {
            // A failed background request is dropped silently, so a later showPlacement takes the
            // uncached path. A failed direct show is reported to native code as false.
            fLocalCache.remove(name);
        }
        else
        {
            showPlacementResult(name, false);
        }
    }

    @Override
    public void onContentReady(TJPlacement placement)
    {
        String name = placement.getName();
        Log.d("gatsume", "Tapjoy content ready for "+ name + ".");

        //if placement is in local cache, don't play
        if (fLocalCache.containsKey(name))
        {
            // Background-loaded content waits here until showPlacement takes it out of the cache.
            Log.d("gatsume", "Tapjoy content ready "+ name + " is cached.");
        }
        else
        {
            //if placement not in local cache, show
            if (placement.isContentReady())
            {
                // Same listener as in showPlacement, so a finished video is reported on resume.
                placement.setVideoListener(new TJPlacementVideoListener()
                {
                    @Override
                    public void onVideoStart(TJPlacement placement)
                    {
                        // Called when the video for this placement has started playing.
                        Log.d("gatsume", "Video has started has started for: " + placement.getName());
                    }

                    @Override
                    public void onVideoError(TJPlacement placement, String message)
                    {
                        // Called when the video for this placement encountered an error.
                        Log.d("gatsume", "Video error: " + message + " for " + placement.getName());
                    }

                    @Override
                    public void onVideoComplete(TJPlacement placement)
                    {
                        // Called when the video for this placement has finished playing.
                        Log.d("gatsume", "Video has completed for: " + placement.getName());

                        fPlacements.put(placement.getName(), 1);
                    }
                });

                placement.showContent();
            }
        }
    }

    @Override
    public void onContentShow(TJPlacement placement)
    {
        // Showing and dismissing both record 1, so a placement counts as a success once it is
        // displayed, whether or not a video completes.
        Log.d("gatsume", "Tapjoy showing placement "+ placement.getName() + ".");
        //placement has been shown to the user
        fPlacements.put(placement.getName(), 1);
    }

    @Override
    public void onContentDismiss(TJPlacement placement)
    {
        Log.d("gatsume", "Tapjoy dismissing placement "+ placement.getName() + ".");
        //content is no longer in view
        fPlacements.put(placement.getName(), 1);
    }

    @Override
    public void onPurchaseRequest(TJPlacement placement, TJActionRequest request, String productId)
    {
        // Purchase and reward requests are only logged; nothing is granted here.
        Log.d("gatsume", "Video purchase for: " + placement.getName());
    }

    @Override
    public void onRewardRequest(TJPlacement placement, TJActionRequest request, String itemId, int quantity)
    {
        Log.d("gatsume", "Video reward for: " + placement.getName());
    }


    public void share(String content, String filePath)
    {
        try
        {
            ContentValues values = new ContentValues(2);
            values.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");
            values.put(MediaStore.MediaColumns.DATA, filePath);

            // FileProvider turns the path into a content URI under this authority. It throws
            // IllegalArgumentException for a path its configuration does not cover, which the
            // catch below only prints.
            Uri uriToImage = FileProvider.getUriForFile(this, "jp.co.welrenix.gatsume.fileprovider", new File(filePath));

            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/png");
            shareIntent.putExtra(Intent.EXTRA_STREAM, uriToImage);
            shareIntent.putExtra(Intent.EXTRA_TEXT, content);
            // The chooser title comes from the app_share string.
            startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.app_share)));
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    public void scheduleNotification(int delay, String message, String id)
    {
        PendingIntent pendingIntent = createIntent(message, id);

        // delay is in seconds on the boot-time clock, which keeps counting during sleep; for
        // example, 3600 fires one hour from now, and ELAPSED_REALTIME_WAKEUP wakes the device to
        // do it.
        long futureInMillis = SystemClock.elapsedRealtime() + delay * 1000;
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, futureInMillis, pendingIntent);
    }

    public void cancelNotification(String id)
    {
        // Cancelling matches because PendingIntent identity uses the request code and the Intent's
        // component and categories, not its extras, so an empty message still finds the scheduled
        // one.
        PendingIntent pendingIntent = createIntent("", id);
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
    }

    private PendingIntent createIntent(String message, String id)
    {
        //Create intent to show the notification in the OS
        Intent launchIntent = new Intent(this, MainActivity.class);
        launchIntent.setAction(Intent.ACTION_MAIN);
        launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        // Tapping the notification opens this activity as the launcher would.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, launchIntent, 0);

        //build the notification
        Notification.Builder builder = new Notification.Builder(this);
        builder.setContentTitle(getResources().getString(R.string.app_name));
        builder.setContentText(message);
        builder.setSmallIcon(R.mipmap.notification);
        builder.setContentIntent(contentIntent);
        builder.setAutoCancel(true);

        Notification notification = builder.build();

        //create the pending intent
        Intent notificationIntent = new Intent(this, NotificationPublisher.class);
        // id.hashCode() serves as both notification id and request code, and the id category keeps
        // the Intents for different ids distinct. Scheduling the same id again replaces the extras
        // (FLAG_UPDATE_CURRENT) and the earlier alarm.
        notificationIntent.putExtra(NotificationPublisher.NOTIFICATION_ID, id.hashCode());
        notificationIntent.putExtra(NotificationPublisher.NOTIFICATION, notification);
        notificationIntent.addCategory(id);

        return PendingIntent.getBroadcast(this, id.hashCode(), notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public void enableNotifications()
    {
    }

    public String getLanguageCode()
    {
        Locale locale = Locale.getDefault();
        // Returns only the language part, such as "ja" for a Japanese locale.
        return locale.getLanguage();
    }

    public void openBrowser(final String uri, final float left, final float top, final float right, final float bottom, final float red, final float green, final float blue, final float alpha)
    {
        // Views may only be built on the UI thread, so the work is posted there and this method
        // returns at once.
        runOnUiThread(new Runnable()
        {
            @Override public void run()
            {
                // Only one browser can be open; further calls do nothing until it is closed.
                if (mWebViewLayout != null)
                {
                    return;
                }

                // create webview layout
                mWebView = new WebView(MainActivity.this);
                mWebView.setWebViewClient(mWebViewClient);
                // Colour parts run from 0 to 1 and are scaled to 0–255 by truncation; for example,
                // 0.5 becomes 127.
                mWebView.setBackgroundColor(Color.argb((int)(alpha*255.0f), (int)(red*255.0f), (int)(green*255.0f), (int)(blue*255.0f)));
                mWebView.setOverScrollMode(WebView.OVER_SCROLL_NEVER);
                mWebView.loadUrl("file:///android_asset" + uri);

                // Coordinates are in pixels; for example, left 100 and right 500 give a width of
                // 400, and the margins place the top-left corner.
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int)(right - left), (int)(bottom - top));
                layoutParams.leftMargin = (int) left;
                layoutParams.topMargin = (int) top;
                mWebView.setLayoutParams(layoutParams);

                mWebViewLayout = new RelativeLayout(MainActivity.this);
                // A full-size layer over the SDL content, so the margins are measured from the
                // content area's corner.
                addContentView(mWebViewLayout, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

                mWebViewLayout.addView(mWebView, layoutParams);
            }
        });
    }

    public void closeBrowser()
    {
        // On the main thread the close happens immediately, so onPause removes the view before the
        // activity pauses.
        if (Looper.getMainLooper().getThread() == Thread.currentThread())
        {
            realCloseBrowser();
        }
        else
        {
            runOnUiThread(new Runnable()
            {
                @Override public void run()
                {
                    realCloseBrowser();
                }
            });
        }
    }

    public void realCloseBrowser()
    {
        if (mWebView == null)
        {
            return;
        }

        ViewGroup parent = findViewById(android.R.id.content);
        // Finds the layer openBrowser added to the content root and removes only that child.
        for(int i = 0; i < parent.getChildCount(); i++)
        {
            View v = parent.getChildAt(i);
            if (v == mWebViewLayout)
            {
                parent.removeViewAt(i);
                break;
            }
        }

        // destroy releases the WebView's resources. Nulling both fields lets openBrowser build a
        // new one.
        mWebView.destroy();
        mWebView = null;
        mWebViewLayout = null;
    }


    WebViewClient mWebViewClient = new WebViewClient()
    {
        @Override
        public boolean shouldOverrideUrlLoading(final WebView view, String url)
        {
            // A page closes the browser by linking to this address; returning true stops the
            // WebView from loading it, and any other URL loads in the same view.
            if (url.equals("app://close-webview"))
            {

                closeBrowser();

                // intercept url
                return true;
            }

            // do not intercept url
            return false;
        }
    };

    /**
     * Implemented in native code; receives each placement's outcome by name.
     */
    public native void showPlacementResult(String placementName, boolean status);
}
