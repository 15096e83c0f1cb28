package com.synevik.mig;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dorrimex.MOM;
import com.dorrimex.MOMBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * The README's start: Android launches SplashActivity, the player accepts the agreement, the
 * activity that Splash starts comes up, and the Unity scripts' part is done: a MOMBridge that
 * prints what comes back, setCallback and init. Run with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        ShadowLog.stream = System.out;
        // The remote-config template that the Firebase stand-in fetches, on this machine.
        Apps.template("{\"revenue_top_10_threshold\":\"0.5\",\"welcome\":\"hello\"}");

        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        // Takes the agreement as the last dialog shown during setupActivity; if no dialog was
        // shown, this throws a NullPointerException.
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        System.out.println("== Agreement dialog:");
        for (TextView text : Apps.texts(dialog, TextView.class)) {
            // Button extends TextView, so buttons come in this list too and are marked with
            // brackets.
            System.out.println(text instanceof Button ? "   [" + text.getText() + "]" : "   " + text.getText());
        }
        System.out.println("== Tap Accept");
        Apps.text(dialog, Button.class, "Accept").performClick();

        // Null if Accept started nothing, and then the next line fails.
        Intent next = shadowOf(splash).getNextStartedActivity();
        System.out.println("== Splash started " + next.getComponent().getClassName());
        // Robolectric does not start the next activity itself, so it is built here from the
        // recorded intent.
        Robolectric.buildActivity(AppActivity.class, next).setup();

        System.out.println("== Unity: setCallback, init(1)");
        MOM.ins().setCallback(new MOMBridge() {
            @Override
            public void onCallback(int cb, String json) {
                System.out.println("== onCallback(" + cb + ", " + json + ")");
            }

            @Override
            public void onEvent(String event, String json) {
                System.out.println("== onEvent(" + event + ", " + json + ")");
            }
        });
        MOM.ins().init(1);
        Apps.idle();
    }
}
