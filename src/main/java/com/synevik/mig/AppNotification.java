/*
 * Subclasses MOMNotification in the app package, adding no behaviour of its own.
 */
package com.synevik.mig;

import com.dorrimex.MOMNotification;

public class AppNotification extends MOMNotification {
}
