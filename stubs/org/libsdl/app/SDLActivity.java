// Stand-in for SDL's Java activity: SDL and the game's native code can't run here, so this is a
// plain Activity that MainActivity can extend and Android (here Robolectric) can start.
package org.libsdl.app;

import android.app.Activity;

public class SDLActivity extends Activity
{
}
