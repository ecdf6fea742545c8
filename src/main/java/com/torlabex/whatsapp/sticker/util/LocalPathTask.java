package com.torlabex.whatsapp.sticker.util;

import y3.h_2;

public class LocalPathTask extends h_2 {

    private String path;

    public LocalPathTask(String path) {
        super(path);
        this.path = path;
    }

    @Override
    public String c() {
        return UrlSigner.removeSignatureParams(path);
    }
}
