package L5;

import com.elrelor.R;

public final class StringIds {
    public static final int bookmarkAndHistoryFormat = com.elrelor.R.string.bookmark_and_history_format;
    public static final int bookmarks = com.elrelor.R.string.bookmarks;
    public static final int history = com.elrelor.R.string.history;
    public static final int removeBookmark = com.elrelor.R.string.remove_bookmark;
    public static final int addBookmark = com.elrelor.R.string.add_bookmark;
    public static final int unpin = com.elrelor.R.string.unpin;
    public static final int pin = com.elrelor.R.string.pin;
    public static final int removed = com.elrelor.R.string.removed;
    public static final int added = com.elrelor.R.string.added;
    public static final int clearHistoryTitle = com.elrelor.R.string.clear_history_title;
    public static final int clearHistoryMessage = com.elrelor.R.string.clear_history_message;
}
