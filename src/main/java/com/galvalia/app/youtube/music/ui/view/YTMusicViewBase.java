/*
 * Declares an empty abstract type with no members or behavior.
 */
package com.galvalia.app.youtube.music.ui.view;

public abstract class YTMusicViewBase {
}
