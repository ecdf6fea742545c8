package com.galvalia.music.base.lyrics.ui;

/**
 * The lyric search screen as opened from the floating lyrics, over another app: it runs in a task
 * of its own (see the manifest), so finishing it returns to that app rather than to this one.
 */
public class SearchLyricInputAliasActivity extends SearchLyricInputActivity {
}
