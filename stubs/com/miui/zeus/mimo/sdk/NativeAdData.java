// Stand-in for the Mimo ad SDK's native ad content (the SDK is not served to this build): it names
// the slot it was loaded for and points at an image in the app's assets.
package com.miui.zeus.mimo.sdk;

import java.util.Collections;
import java.util.List;

public class NativeAdData {
    private final String slot;

    NativeAdData(String slot) {
        this.slot = slot;
    }

    public String getTitle() {
        return "Ad " + slot;
    }

    public String getDesc() {
        return "Sponsored content for slot " + slot;
    }

    public String getButtonText() {
        return "Open";
    }

    public String getVideoUrl() {
        return "";
    }

    public List<String> getImageList() {
        return Collections.singletonList("file:///android_asset/mimo_ad_image.png");
    }

    public String getIconUrl() {
        return "file:///android_asset/mimo_ad_image.png";
    }
}
