package app.res;

import com.elrelor.R;

public final class DrawableIds {
  public static final int BACK_ICON = R.drawable.back_icon;
  public static final int SWIPE_SHADOW = R.drawable.swipe_shadow;
}
