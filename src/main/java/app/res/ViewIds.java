package app.res;

import com.elrelor.R;

public final class ViewIds {
  /** The base layouts' content frame; pages keep their own content_container inside it. */
  public static final int CONTENT_CONTAINER = R.id.base_content;
  /** The toolbar layout's action bar; pages' own toolbars (toolbar) stay theirs. */
  public static final int TOOLBAR = R.id.base_toolbar;
}
