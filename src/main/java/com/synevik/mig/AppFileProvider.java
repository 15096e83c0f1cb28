/*
 * Subclasses FileProvider in the app package, adding no behaviour of its own.
 */
package com.synevik.mig;

import androidx.core.content.FileProvider;

public class AppFileProvider extends FileProvider {
}
