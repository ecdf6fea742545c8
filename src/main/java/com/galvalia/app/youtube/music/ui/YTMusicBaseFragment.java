/*
 * Declares an empty abstract base type with no members.
 */
package com.galvalia.app.youtube.music.ui;

public abstract class YTMusicBaseFragment {
}
