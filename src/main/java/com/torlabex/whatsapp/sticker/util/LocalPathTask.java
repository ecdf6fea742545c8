package com.torlabex.whatsapp.sticker.util;

import com.bumptech.glide.load.model.GlideUrl;

public class LocalPathTask extends GlideUrl {

    private String path;

    public LocalPathTask(String path) {
        super(path);
        this.path = path;
    }

    @Override
    public String getCacheKey() {
        return UrlSigner.removeSignatureParams(path);
    }
}
