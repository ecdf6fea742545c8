package musicbase;

/** The app's R ids under this package's R, as its callers name them. */
public final class R {
    private R() {
    }
    public static final class color {
        private color() {
        }
        public static final int video_background = com.elrelor.R.color.video_background;
    }
    public static final class string {
        private string() {
        }
        public static final int no_current_item = com.elrelor.R.string.no_current_item;
    }
}
