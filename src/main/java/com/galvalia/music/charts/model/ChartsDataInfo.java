package com.galvalia.music.charts.model;

import androidx.annotation.Keep;

import java.io.Serializable;
import java.util.List;

/**
 * One chart as the chart server sends it: its ranked entries, the chart's date and its likes.
 */
@Keep
public class ChartsDataInfo<T> implements Serializable {
    public List<T> items;
    public String chartDate;
    public long likeCount;
}
