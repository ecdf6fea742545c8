package com.sytavio.shazamkit.internal.injector.session.streaming;

import app.functions.OneArgFunction;

import com.sytavio.shazamkit.internal.session.streaming.MatchedMediaItemRemover;

public final class MatchedMediaItemRemoverInjector {
    public static final MatchedMediaItemRemoverInjector INSTANCE = new MatchedMediaItemRemoverInjector();

    private MatchedMediaItemRemoverInjector() {
    }

    /**
     * Each call creates a fresh remover, so filters that request one never share an instance.
     */
    public final OneArgFunction matchedMediaItemRemover() {
        return new MatchedMediaItemRemover();
    }
}
