/*
 * Activity contract that supplies the current search text to the search fragments it hosts.
 */
package search;

public interface SearchQueryHost {
    String getQuery();
}
