/*
 * Contract for a custom catalog's contents: populate takes a raw catalog, getSignatures returns
 * its signatures, and getMediaItemForSignature looks up media items by a long signature key.
 */
package com.sytavio.shazamkit.internal.catalog.custom;

import com.sytavio.shazamkit.internal.catalog.custom.model.RawCustomCatalog;
import com.sytavio.shazamkit.internal.catalog.custom.model.RawSignature;

import java.util.Set;

import com.sytavio.shazamkit.MediaItem;

public interface CustomCatalogContents {
    void populate(RawCustomCatalog rawCustomCatalog);
    RawSignature[] getSignatures();
    Set<MediaItem> getMediaItemForSignature(long signature);
}
