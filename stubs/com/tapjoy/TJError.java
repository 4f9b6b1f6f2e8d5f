// Stand-in for the Tapjoy ad SDK: the error that a failed placement request passes on.
package com.tapjoy;

public class TJError
{
}
