/*
 * Keeps all of AndroidX FileProvider's behavior and adds nothing of its own.
 */
package com.torlabex.whatsapp.sticker.provider;

import androidx.core.content.FileProvider;

public class WAFileProvider extends FileProvider {
}
