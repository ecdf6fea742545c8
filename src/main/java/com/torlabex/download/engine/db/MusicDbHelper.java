package com.torlabex.download.engine.db;

/**
 * The library database helper. Its operations are MediaRecordDb's; most callers use this name.
 */
public abstract class MusicDbHelper extends MediaRecordDb {
}
