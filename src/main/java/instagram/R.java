package instagram;

/** The app's R ids under this package's R, as its callers name them. */
public final class R {
    private R() {
    }
    public static final class id {
        private id() {
        }
        public static final int loading_view = com.elrelor.R.id.loading_view;
        public static final int recycler_view = com.elrelor.R.id.recycler_view;
    }
    public static final class layout {
        private layout() {
        }
        public static final int fragment_posts = com.elrelor.R.layout.fragment_posts;
        public static final int fragment_story = com.elrelor.R.layout.fragment_story;
    }
}
