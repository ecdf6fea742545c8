/*
 * Gives back the SessionMatcher to use for a given Catalog.
 */
package com.sytavio.shazamkit.internal.session.fixed;

import com.sytavio.shazamkit.Catalog;

public interface MatcherProvider {
    SessionMatcher provideMatcher(Catalog catalog);
}
