/*
 * Declares an abstract class with no fields or methods.
 */
package com.galvalia.app.youtube.ui.view;

public abstract class YTPlayViewBase {
}
