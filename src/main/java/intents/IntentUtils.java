package intents;

import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.torlabex.whatsapp.sticker.base.Framework;

import java.util.List;

public class IntentUtils {
    /** The activities that take the action for the MIME type. */
    public static List<ResolveInfo> queryActivities(String action, String mimeType) {
        Intent intent = new Intent(action);
        intent.setType(mimeType);
        return Framework.getContext().getPackageManager().queryIntentActivities(intent, 0);
    }
}
