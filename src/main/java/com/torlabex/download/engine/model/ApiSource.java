package com.torlabex.download.engine.model;

import androidx.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * The catalogue a song, album, artist or playlist comes from.
 */
@Retention(RetentionPolicy.SOURCE)
@StringDef({"youtube", "apple", "spotify", "deezer", "other"})
public @interface ApiSource {
}
