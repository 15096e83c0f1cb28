// Part of the small working replacement for the Adjust SDK (not served to this build): the OAID
// plug-in; this replacement sends nothing, so it only logs that reading was switched on.
package com.adjust.sdk.oaid;

import android.content.Context;
import android.util.Log;

public class AdjustOaid {
    public static void readOaid(Context context) {
        Log.i("Adjust", "readOaid");
    }
}
