/*
 * Holds one public, non-final tag string, which any code can reassign.
 */
package com.torlabex.download.engine.util;

public abstract class Mp3Constants {
    public static String mp3Tag = "_MP3_";
}
