// Stand-in for the Unity engine's UnityPlayerActivity (not served to this build): it sets
// UnityPlayer.currentActivity in onCreate, as the engine does, and shows a plain full-screen view
// where the game would draw.
package com.unity3d.player;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

public class UnityPlayerActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UnityPlayer.currentActivity = this;
        View game = new View(this);
        game.setBackgroundColor(Color.rgb(0x10, 0x40, 0x30));
        setContentView(game);
    }
}
