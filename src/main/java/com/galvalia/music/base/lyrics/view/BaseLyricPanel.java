/*
 * Empty abstract class with no members; subclasses inherit nothing from it.
 */
package com.galvalia.music.base.lyrics.view;

public abstract class BaseLyricPanel {
}
