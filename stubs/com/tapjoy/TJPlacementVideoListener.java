// Stand-in for the Tapjoy ad SDK: told how a shown placement's video plays.
package com.tapjoy;

public interface TJPlacementVideoListener
{
    void onVideoStart(TJPlacement placement);

    void onVideoError(TJPlacement placement, String message);

    void onVideoComplete(TJPlacement placement);
}
