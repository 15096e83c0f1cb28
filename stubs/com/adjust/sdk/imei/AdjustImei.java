// Part of the small working replacement for the Adjust SDK (not served to this build): the IMEI
// plug-in; this replacement sends nothing, so it only logs that reading was switched on.
package com.adjust.sdk.imei;

import android.util.Log;

public class AdjustImei {
    public static void readImei() {
        Log.i("Adjust", "readImei");
    }
}
