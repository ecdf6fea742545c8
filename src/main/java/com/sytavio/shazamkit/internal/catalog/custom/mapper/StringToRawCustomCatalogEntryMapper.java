package com.sytavio.shazamkit.internal.catalog.custom.mapper;

import com.sytavio.shazamkit.MediaItem;
import com.sytavio.shazamkit.internal.catalog.custom.model.IdWithMediaItem;
import com.sytavio.shazamkit.internal.catalog.custom.model.IdWithRawSignature;
import com.sytavio.shazamkit.internal.catalog.custom.model.RawCustomCatalogEntry;
import com.sytavio.shazamkit.internal.catalog.custom.model.RawSignature;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Collections;

import kotlin.jvm.functions.Function1;

/**
 * Reads one line of an inflated custom catalog: "kind:id:payload", the payload in base64. Kind "s"
 * is a reference signature (the payload is its bytes); kind "m" a media item (the payload is a
 * JSON object of its text fields). Any other line fails with IllegalArgumentException.
 */
public final class StringToRawCustomCatalogEntryMapper implements Function1<String, RawCustomCatalogEntry> {
    private final Function1<String, byte[]> base64Decoder;

    public StringToRawCustomCatalogEntryMapper(Function1<String, byte[]> base64Decoder) {
        this.base64Decoder = base64Decoder;
    }

    @Override
    public RawCustomCatalogEntry invoke(String line) {
        String[] parts = line.split(":", 3);
        if (parts.length != 3) {
            throw new IllegalArgumentException("not a catalog entry: " + line);
        }
        long id = Long.parseLong(parts[1]);
        byte[] payload = base64Decoder.invoke(parts[2]);
        switch (parts[0]) {
            case "s":
                return new IdWithRawSignature(id, new RawSignature(id, payload));
            case "m":
                try {
                    JSONObject item = new JSONObject(new String(payload, StandardCharsets.UTF_8));
                    return new IdWithMediaItem(id, new MediaItem(item.optString("id", String.valueOf(id)),
                            item.optString("title", null), item.optString("artist", null), item.optString("subtitle", null),
                            null, item.optString("shazamId", null), item.optString("appleMusicId", null), null, null, null,
                            Collections.emptyList(), null, item.optString("isrc", null), Collections.emptyList(), Collections.emptyList()));
                } catch (JSONException e) {
                    throw new IllegalArgumentException("bad media item: " + line, e);
                }
            default:
                throw new IllegalArgumentException("unknown entry kind: " + parts[0]);
        }
    }
}
