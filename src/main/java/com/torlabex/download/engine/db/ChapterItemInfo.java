/*
 * A serializable chapter entry that pairs a start time with a title.
 */
package com.torlabex.download.engine.db;

import java.io.Serializable;

public class ChapterItemInfo implements Serializable {
    public int startTime;
    public String title;
}
