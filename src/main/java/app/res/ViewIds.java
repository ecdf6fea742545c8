package app.res;

import com.elrelor.R;

public final class ViewIds {
  public static final int CONTENT_CONTAINER = R.id.content_container;
  public static final int TOOLBAR = R.id.toolbar;
}
