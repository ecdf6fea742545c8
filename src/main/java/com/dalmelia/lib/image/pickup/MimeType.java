package com.dalmelia.lib.image.pickup;

/**
 * Kinds of media a picker or a share works on, with the MIME type they stand for.
 */
public enum MimeType {
    IMAGES("image/*"),
    VIDEO("video/*");

    private final String type;

    MimeType(String type) {
        this.type = type;
    }

    public String getMimeTypeName() {
        return type;
    }

    @Override
    public String toString() {
        return type;
    }
}
