package dialog;

import android.content.Context;
import android.media.RingtoneManager;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

import com.elrelor.R;
import com.galvalia.ringtone.mode.Ringtone;
import com.galvalia.ringtone.ui.view.RingtoneActionItem;

/**
 * Offers the ringtone as the phone's ringtone, notification sound or alarm, one action row each.
 */
public class RingtoneOptionsDialog extends AlertDialog {
    public RingtoneOptionsDialog(Context context, Ringtone ringtone) {
        super(context);
        setTitle(R.string.ringtone_set_as);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        for (int type : new int[]{RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_NOTIFICATION, RingtoneManager.TYPE_ALARM}) {
            RingtoneActionItem item = new RingtoneActionItem(context);
            item.bindRingtone(ringtone, type);
            content.addView(item);
        }
        setView(content);
    }
}
