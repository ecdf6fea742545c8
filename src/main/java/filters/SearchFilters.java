package filters;

/** The filters of a streaming-site search (duration, upload date, type, sort order). */
public class SearchFilters {
    /** Told the search params of the filter a user picked. */
    public interface OnSearchFilterListener {
        void onFilterSelected(String params);
    }
}
