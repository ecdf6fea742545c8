package com.sytavio.shazamkit.internal.catalog.custom.sigx;

import app.functions.OneArgFunction;

import com.sytavio.recognition.Searcher;
import com.sytavio.shazamkit.internal.catalog.custom.model.RawSignature;

/**
 * Builds the native SigX searcher over a custom catalog's reference signatures (a RawSignature[],
 * as CustomCatalogContents.getSignatures gives them), at high density.
 */
public final class SigXSearcherWrapperProvider implements OneArgFunction {
    @Override
    public Object invoke(Object signatures) {
        RawSignature[] raw = (RawSignature[]) signatures;
        byte[][] dbData = new byte[raw.length][];
        for (int i = 0; i < raw.length; i++) {
            dbData[i] = raw[i].getBytes();
        }
        return new Searcher(dbData, Searcher.Density.High);
    }
}
