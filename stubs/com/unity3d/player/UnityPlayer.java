// Stand-in for the Unity engine's UnityPlayer (not served to this build): only the current
// activity that the native layer reads.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {
    public static Activity currentActivity;
}
