// Part of the small working replacement for the Adjust SDK (not served to this build): the IMEI
// plug-in; reading is switched on and nothing more is sent here.
package com.adjust.sdk.imei;

public class AdjustImei {
    public static boolean readImei = false;

    public static void readImei() {
        readImei = true;
    }
}
