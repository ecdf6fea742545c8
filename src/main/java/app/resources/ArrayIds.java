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
}
