/*
 * Subclasses MOMWebView in the app package, adding no behaviour of its own.
 */
package com.synevik.mig;

import com.dorrimex.MOMWebView;

public class AppWebView extends MOMWebView {
}
