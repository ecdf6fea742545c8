package app.adlist;

/** A data row of an AdListAdapter (the rows between the ad rows). */
public interface ListItem {
}
