package com.torlabex.instagram.db;

/** Keys the dashboard listens on through ListenerRegistry. */
public final class InsEventKeys {
    public static final String DATA_UPDATED = "content://com.elrelor.instagram/data_updated";

    private InsEventKeys() {
    }
}
