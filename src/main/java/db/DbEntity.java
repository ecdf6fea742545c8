package db;

import android.content.ContentValues;

import model.PlaySource;

/**
 * A play source stored as a row of the radio table.
 */
public interface DbEntity extends PlaySource {
    ContentValues buildContentValues();
}
