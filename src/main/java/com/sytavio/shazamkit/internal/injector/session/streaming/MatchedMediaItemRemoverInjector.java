/*
 * Supplies the MatchedMediaItemRemover, a function from ShazamMatched to ShazamMatched that the
 * streaming match filters wrap.
 */
package com.sytavio.shazamkit.internal.injector.session.streaming;

import com.sytavio.shazamkit.MatchResult;
import kotlin.jvm.functions.Function1;

import com.sytavio.shazamkit.internal.session.streaming.MatchedMediaItemRemover;

public final class MatchedMediaItemRemoverInjector {
    public static final MatchedMediaItemRemoverInjector INSTANCE = new MatchedMediaItemRemoverInjector();

    private MatchedMediaItemRemoverInjector() {
    }

    public final Function1<MatchResult.ShazamMatched, MatchResult.ShazamMatched> matchedMediaItemRemover() {
        // Each call creates a separate remover instance.
        return new MatchedMediaItemRemover();
    }
}
