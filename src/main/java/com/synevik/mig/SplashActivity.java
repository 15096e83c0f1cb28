/*
 * Shows a centred splash image on a white full-screen layout together with the user agreement,
 * then either starts AppActivity or closes. The layout is built in code. The agreement's two
 * listeners decide what happens next, and only the one that records consent through MiCommplatform
 * leads into the game.
 */
package com.synevik.mig;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dorrimex.MOMUtil;
import com.xiaomi.gamecenter.sdk.MiCommplatform;

public class SplashActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FrameLayout frameLayout = new FrameLayout(this);
        frameLayout.setBackgroundColor(Color.WHITE);

        ImageView image = new ImageView(this);
        // The splash drawable is looked up by name at runtime rather than through the R class.
        int imageResId = getResources().getIdentifier("unity_static_splash", "drawable", getPackageName());
        image.setImageResource(imageResId);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);

        FrameLayout.LayoutParams flp1 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        flp1.gravity = Gravity.CENTER;
        frameLayout.addView(image, flp1);

        FrameLayout.LayoutParams flp2 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        flp2.gravity = Gravity.CENTER;
        addContentView(frameLayout, flp2);

        MOMUtil.showUserAgreement(this, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Consent is reported before AppActivity starts. finish() then removes the splash,
                // so pressing Back does not return to it.
                MiCommplatform.getInstance().onUserAgreed(SplashActivity.this);
                startActivity(new Intent(SplashActivity.this, AppActivity.class));
                finish();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing without consent ends the flow here, and AppActivity is never started.
                finish();
            }
        });
    }
}
