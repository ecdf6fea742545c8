package applock;

import com.elrelor.R;

public final class Layouts {
    public static final int patternCodeView = R.layout.lock_pattern_code_view;
    public static final int pinCodeView = R.layout.lock_pin_code_view;
    public static final int unlockView = R.layout.lock_unlock_view;
}
