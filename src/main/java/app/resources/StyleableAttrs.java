package app.resources;

import com.elrelor.R;

public final class StyleableAttrs {
    private StyleableAttrs() {
    }
    public static final int[] ActionItemView = R.styleable.ActionItemView;
    public static final int icon = R.styleable.ActionItemView_icon;
    public static final int title = R.styleable.ActionItemView_title;
    public static final int[] PlayStatusView = R.styleable.PlayStatusView;
    public static final int[] lyricViewAttrs = R.styleable.FullLyricView;
    public static final int draggableAttr = R.styleable.FullLyricView_lyricDraggable;
    public static final int[] musicCoverView = R.styleable.MusicCoverView;
    public static final int musicCoverViewSmall = R.styleable.MusicCoverView_coverSmall;
}
