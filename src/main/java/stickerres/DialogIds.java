package stickerres;

import com.elrelor.R;

public final class DialogIds {
    public static final int btn_cancel = R.id.btn_cancel;
    public static final int btn_clear = R.id.btn_clear;
}
