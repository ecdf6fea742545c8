package com.torlabex.whatsapp.sticker.util;

public class StickerKeys {
    /** The remote-config group of the sticker tool's settings. */
    public static final String PREF_NAME = "sticker_config";
}
