/*
 * Declares no members; being abstract, it cannot be instantiated.
 */
package com.galvalia.music.base.lyrics.request;

public abstract class LyricRequestUtils {
}
