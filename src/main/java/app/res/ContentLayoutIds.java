package app.res;

import com.elrelor.R;

public final class ContentLayoutIds {
  public static final int LAYOUT_TOOLBAR = R.layout.layout_toolbar;
  public static final int LAYOUT_PLAIN = R.layout.layout_plain;
}
