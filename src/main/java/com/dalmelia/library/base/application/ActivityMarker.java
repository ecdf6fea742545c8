package com.dalmelia.library.base.application;

/**
 * Marks a small helper screen (a tip, a permission guide, a full-screen player) that the app
 * opens over its own pages.
 */
public interface ActivityMarker {
}
