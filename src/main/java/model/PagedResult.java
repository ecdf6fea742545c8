package model;

import com.galvalia.music.base.thirdapi.TCategory;

import java.util.List;

/**
 * One page of the music service's categories: the items and whether another page follows.
 */
public class PagedResult {
    public List<TCategory> items;
    public boolean hasMore;
}
