/*
 * Suspending contract that reads an input stream into a raw custom catalog and delivers it through
 * the continuation.
 */
package com.sytavio.shazamkit.internal.catalog.custom;

import com.sytavio.shazamkit.internal.catalog.custom.model.RawCustomCatalog;

import java.io.InputStream;

import kotlin.coroutines.Continuation;

public interface CustomCatalogInflater {
    Object inflate(InputStream inputStream, Continuation<? super RawCustomCatalog> continuation);
}
