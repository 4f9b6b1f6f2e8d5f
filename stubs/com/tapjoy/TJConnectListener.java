// Stand-in for the Tapjoy ad SDK: told how Tapjoy.connect ended.
package com.tapjoy;

public interface TJConnectListener
{
    void onConnectSuccess();

    void onConnectFailure();
}
