package com.dalmelia.lib.uitls;

import android.util.Pair;

import java.util.Collection;

/**
 * SQL selections with their values as parameters.
 */
public final class SelectionBuilder {
    private SelectionBuilder() {
    }

    /** "column IN (?,?,?)" with one argument per value, e.g. for ContentResolver queries. */
    public static Pair<String, String[]> buildInSelection(String column, Collection<?> values) {
        StringBuilder sb = new StringBuilder(column).append(" IN (");
        String[] args = new String[values.size()];
        int i = 0;
        for (Object value : values) {
            sb.append(i == 0 ? "?" : ",?");
            args[i++] = String.valueOf(value);
        }
        return new Pair<>(sb.append(')').toString(), args);
    }
}
