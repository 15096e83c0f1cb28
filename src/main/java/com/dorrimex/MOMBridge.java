package com.dorrimex;

/**
 * Implemented by the Unity scripts; MOMBase delivers callbacks and events through it on the thread
 * that called setCallback.
 */
public interface MOMBridge {
    /**
     * Answers a request by the id it was given, with a JSON payload.
     */
    void onCallback(int cb, String json);

    void onEvent(String event, String json);
}
