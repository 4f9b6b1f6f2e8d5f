// Stand-in for the Tapjoy ad SDK: the type of a purchase or reward request that a placement passes on.
package com.tapjoy;

public interface TJActionRequest
{
}
