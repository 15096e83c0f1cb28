package com.dorrimex;

import android.app.Application;

/**
 * Adds nothing to Application; kept as a manifest entry point.
 */
public class MOMApplication extends Application {
}
