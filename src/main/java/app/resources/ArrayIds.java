package app.resources;

import com.elrelor.R;

public final class ArrayIds {
    private ArrayIds() {
    }
    public static final int choiceLabels = R.array.choice_labels;
    public static final int optionLabels = R.array.option_labels;
    public static final int optionNames = R.array.option_names;
    public static final int optionValues = R.array.option_values;
    public static final int pickerLabels = R.array.picker_labels;
    public static final int pickerValues = R.array.picker_values;
    public static final int sleepTimerLabels = R.array.sleep_timer_labels;
    public static final int sleepTimerValues = R.array.sleep_timer_values;
    public static final int ad_keywords = R.array.ad_keywords;
    public static final int backgroundColorValues = R.array.background_color_values;
    public static final int colorArray = R.array.color_array;
    public static final int foregroundColorValues = R.array.foreground_color_values;
    public static final int sortNamesAudio = R.array.sort_names_audio;
    public static final int sortNamesVideo = R.array.sort_names_video;
    public static final int sortValuesAudio = R.array.sort_values_audio;
    public static final int sortValuesVideo = R.array.sort_values_video;
    public static final int tabTitles = R.array.tab_titles;
    public static final int textSizeValues = R.array.text_size_values;
}
