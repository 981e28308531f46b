/*
 * Subclasses FileProvider without adding anything; all behaviour is inherited.
 */
package com.ralmelor.customComponents;

import android.support.v4.content.FileProvider;

public class ShareFileProvider extends FileProvider {
}
