/*
 * Behaves exactly as FileProvider, under its own class name.
 */
package com.mobile.pro.prokf.provider;

import androidx.core.content.FileProvider;

public class ApkPathProvider extends FileProvider {
}
