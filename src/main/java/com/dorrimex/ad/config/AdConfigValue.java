/*
 * Plain holder for one ad network's app ID and key, its placement key per ad format, and a load
 * priority per format; strings default to empty and priorities to zero. toString prints every
 * value, one format per line.
 */
package com.dorrimex.ad.config;

public class AdConfigValue {
    //渠道的AppID与AppKey
    public String appId = "";
    public String appKey = "";

    ///广告位KEY
    public String bannerKey = "";
    public String interKey = "";
    public String videoKey = "";
    public String nativeKey = "";
    public String floatKey = "";
    public String boxKey = "";
    public String splashKey = "";

    //广告加载优先级
    public int bannerPriority = 0;
    public int interPriority = 0;
    public int videoPriority = 0;
    public int nativePriority = 0;
    public int floatPriority = 0;
    public int boxPriority = 0;
    public int splashPriority = 0;

    @Override
    public String toString() {
        // The text starts with a newline, so the first row sits on its own line after any prefix.
        return "\nAppID:" + appId + " AppKey:" + appKey +
                "\nBanner:" + bannerKey + " Priority:" + bannerPriority +
                "\nInter:" + interKey + " Priority:" + interPriority +
                "\nVideo:" + videoKey + " Priority:" + videoPriority +
                "\nNative:" + nativeKey + " Priority:" + nativePriority +
                "\nFloat:" + floatKey + " Priority:" + floatPriority +
                "\nBox:" + boxKey + " Priority:" + boxPriority +
                "\nSplash:" + splashKey + " Priority:" + splashPriority;
    }
}
