// Stand-in for the Tapjoy ad SDK: a placement whose content always arrives and plays through.
// Every answer comes later on the main thread, as the SDK's do.
package com.tapjoy;

import android.os.Handler;
import android.os.Looper;

public class TJPlacement
{
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final String mName;
    private final TJPlacementListener mListener;
    private TJPlacementVideoListener mVideoListener = null;
    private boolean mContentAvailable = false;
    private boolean mContentReady = false;

    TJPlacement(String name, TJPlacementListener listener)
    {
        mName = name;
        mListener = listener;
    }

    public String getName()
    {
        return mName;
    }

    public boolean isContentAvailable()
    {
        return mContentAvailable;
    }

    public boolean isContentReady()
    {
        return mContentReady;
    }

    public void setVideoListener(TJPlacementVideoListener listener)
    {
        mVideoListener = listener;
    }

    public void requestContent()
    {
        mHandler.post(new Runnable()
        {
            @Override public void run()
            {
                mContentAvailable = true;
                mListener.onRequestSuccess(TJPlacement.this);
                mContentReady = true;
                mListener.onContentReady(TJPlacement.this);
            }
        });
    }

    public void showContent()
    {
        mContentReady = false;
        mHandler.post(new Runnable()
        {
            @Override public void run()
            {
                mListener.onContentShow(TJPlacement.this);
                if (mVideoListener != null)
                {
                    mVideoListener.onVideoStart(TJPlacement.this);
                    // In this stub the video start and complete calls follow each other at once,
                    // with no playback between them, whereas the SDK reports them as the video
                    // plays.
                    mVideoListener.onVideoComplete(TJPlacement.this);
                }
                mListener.onContentDismiss(TJPlacement.this);
            }
        });
    }
}
