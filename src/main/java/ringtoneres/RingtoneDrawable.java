package ringtoneres;

import com.elrelor.R;

public final class RingtoneDrawable {
    public static final int ringtone_bg_1 = R.drawable.ringtone_bg_1;
    public static final int ringtone_bg_2 = R.drawable.ringtone_bg_2;
    public static final int ringtone_bg_3 = R.drawable.ringtone_bg_3;
    public static final int ringtone_bg_4 = R.drawable.ringtone_bg_4;
    public static final int ringtone_bg_5 = R.drawable.ringtone_bg_5;
    public static final int ringtone_bg_6 = R.drawable.ringtone_bg_6;
    public static final int ringtone_bg_7 = R.drawable.ringtone_bg_7;
    public static final int ringtone_bg_8 = R.drawable.ringtone_bg_8;
    public static final int ringtone_bg_9 = R.drawable.ringtone_bg_9;
    public static final int ringtone_bg_10 = R.drawable.ringtone_bg_10;
    public static final int ringtone_bg_11 = R.drawable.ringtone_bg_11;
    public static final int ringtone_bg_12 = R.drawable.ringtone_bg_12;
    public static final int ringtone_bg_13 = R.drawable.ringtone_bg_13;
    public static final int ringtone_bg_14 = R.drawable.ringtone_bg_14;
    public static final int ringtone_bg_15 = R.drawable.ringtone_bg_15;
    public static final int ringtone_bg_16 = R.drawable.ringtone_bg_16;
    public static final int ringtone_bg_17 = R.drawable.ringtone_bg_17;
    public static final int ringtone_bg_18 = R.drawable.ringtone_bg_18;
    public static final int ringtone_bg_19 = R.drawable.ringtone_bg_19;
    public static final int ringtone_bg_20 = R.drawable.ringtone_bg_20;
}
