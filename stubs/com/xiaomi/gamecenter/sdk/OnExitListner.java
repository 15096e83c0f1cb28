// Stand-in for the Xiaomi game-centre SDK's exit listener (the SDK is not served to this build).
package com.xiaomi.gamecenter.sdk;

public interface OnExitListner {
    void onExit(int code);
}
