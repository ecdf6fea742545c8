package chartdialog;

import android.app.AlertDialog;
import android.content.Context;

import com.elrelor.R;

/**
 * Shown in place of the charts where the app runs with its download features hidden.
 */
public class FakeChartDialog extends AlertDialog {

    public FakeChartDialog(Context context) {
        super(context);
        setTitle(R.string.charts_title);
        setMessage(context.getString(R.string.chart_fake_message));
        setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), (dialog, which) -> dismiss());
    }
}
