package applock;

import com.elrelor.R;

public final class Strings {
    public static final int fingerNotMatch = R.string.lock_finger_not_match;
    public static final int keyFingerprintUnlock = R.string.lock_key_fingerprint_unlock;
    public static final int keyPatternStealthMode = R.string.lock_key_pattern_stealth_mode;
    public static final int patternNotMatch = R.string.lock_pattern_not_match;
    public static final int patternTip = R.string.lock_pattern_tip;
    public static final int pinNotMatch = R.string.lock_pin_not_match;
}
