/*
 * Subclasses the AndroidX FileProvider without adding or overriding anything, so it behaves
 * exactly as FileProvider.
 */
package com.lanrinor.mkf.common;

import androidx.core.content.FileProvider;

public class GenericFileProvider extends FileProvider {
}
