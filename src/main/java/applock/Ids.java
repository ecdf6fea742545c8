package applock;

import com.elrelor.R;

public final class Ids {
    public static final int appIcon = R.id.app_icon;
    public static final int applyButton = R.id.apply_button;
    public static final int countDownProgressbar = R.id.count_down_progressbar;
    public static final int countDownRoot = R.id.count_down_root;
    public static final int deleteButton = R.id.delete_button;
    public static final int digit0 = R.id.digit0;
    public static final int digit1 = R.id.digit1;
    public static final int digit2 = R.id.digit2;
    public static final int digit3 = R.id.digit3;
    public static final int digit4 = R.id.digit4;
    public static final int digit5 = R.id.digit5;
    public static final int digit6 = R.id.digit6;
    public static final int digit7 = R.id.digit7;
    public static final int digit8 = R.id.digit8;
    public static final int digit9 = R.id.digit9;
    public static final int errorText = R.id.error_text;
    public static final int patternCodeView = R.id.pattern_code_view;
    public static final int patternCodeViewStub = R.id.pattern_code_view_stub;
    public static final int patternLockView = R.id.pattern_lock_view;
    public static final int pinCodeView = R.id.pin_code_view;
    public static final int pinCodeViewStub = R.id.pin_code_view_stub;
    public static final int point1 = R.id.point1;
    public static final int point2 = R.id.point2;
    public static final int point3 = R.id.point3;
    public static final int point4 = R.id.point4;
    public static final int point5 = R.id.point5;
    public static final int point6 = R.id.point6;
    public static final int pointRoot = R.id.point_root;
    public static final int tipInfo = R.id.tip_info;
    public static final int topIcon = R.id.top_icon;
    public static final int unlockErrorText = R.id.unlock_error_text;
}
