// Stand-in for Unity's player activity, which is not rebuilt here: a plain Activity that
// UnityActivity extends.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayerActivity extends Activity {
}
