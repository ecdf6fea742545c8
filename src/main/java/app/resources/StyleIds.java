package app.resources;

import com.elrelor.R;

public final class StyleIds {
    private StyleIds() {
    }
    public static final int alertDialogTheme = R.style.alert_dialog_theme;
    public static final int alert_dialog_theme = R.style.alert_dialog_theme;
    public static final int bottomSheetAnimation = R.style.bottom_sheet_animation;
    public static final int bottomSheetDialog = R.style.bottom_sheet_dialog;
    public static final int full_screen_dialog = R.style.full_screen_dialog;
    public static final int listDialogTheme = R.style.list_dialog_theme;
    public static final int photo_picker_theme = R.style.photo_picker_theme;
}
