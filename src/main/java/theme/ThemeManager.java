package theme;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The home screen's theme: a colour (and an optional image); listeners get it when they register
 * and whenever it changes.
 */
public final class ThemeManager {

  public interface ThemeListener {
    void onThemeChanged(int color, Bitmap image);
  }

  private static final ThemeManager INSTANCE = new ThemeManager();

  private final List<ThemeListener> listeners = new CopyOnWriteArrayList<>();
  private int color = Color.rgb(0x1E, 0x1E, 0x2A);
  private Bitmap image;

  public static ThemeManager getInstance() {
    return INSTANCE;
  }

  public void addListener(ThemeListener listener) {
    listeners.add(listener);
    listener.onThemeChanged(color, image);
  }

  public void removeListener(ThemeListener listener) {
    listeners.remove(listener);
  }

  public void setTheme(int color, Bitmap image) {
    this.color = color;
    this.image = image;
    for (ThemeListener listener : listeners) {
      listener.onThemeChanged(color, image);
    }
  }
}
