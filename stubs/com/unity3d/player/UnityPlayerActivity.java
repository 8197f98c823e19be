// Stand-in for the Unity engine's activity, which can't be had here: a plain Activity that the splash hands over to.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayerActivity extends Activity {
}
