package stickerres;

import com.elrelor.R;

public final class DialogLayouts {
    public static final int dialog_clear_data = R.layout.dialog_clear_data;
}
