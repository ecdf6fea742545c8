package launcher;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.torlabex.whatsapp.sticker.base.Framework;

/**
 * Starts the app's services by class name, as foreground services where Android needs that.
 */
public class ServiceLauncher {
    private static final ServiceLauncher INSTANCE = new ServiceLauncher();

    public static ServiceLauncher getInstance() {
        return INSTANCE;
    }

    public void startService(String className, Bundle extras) {
        Context context = Framework.getContext();
        Intent intent = new Intent().setClassName(context, className);
        if (extras != null) {
            intent.putExtras(extras);
        }
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(intent);
            } else {
                context.startService(intent);
            }
        } catch (IllegalStateException | SecurityException e) {
            // not allowed to start a service now
        }
    }
}
