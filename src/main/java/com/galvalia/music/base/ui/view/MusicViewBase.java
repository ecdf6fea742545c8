/*
 * An empty abstract class with no fields or methods.
 */
package com.galvalia.music.base.ui.view;

public abstract class MusicViewBase {
}
