// Part of the small working replacement for the Adjust SDK (not served to this build): the OAID
// plug-in; reading is switched on and nothing more is sent here.
package com.adjust.sdk.oaid;

import android.content.Context;

public class AdjustOaid {
    public static boolean readOaid = false;

    public static void readOaid(Context context) {
        readOaid = true;
    }
}
