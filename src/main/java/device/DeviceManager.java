package device;

import com.torlabex.whatsapp.login.DeviceInfo;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.dalmelia.lib.uitls.ThreadUtils;

/**
 * This device's info: its id and the time the app was first installed on it (UTC, ms), read
 * from the device itself, as no account server answers here.
 */
public final class DeviceManager {
    private static final DeviceManager INSTANCE = new DeviceManager();

    private DeviceManager() {
    }

    public static DeviceManager getInstance() {
        return INSTANCE;
    }

    public DeviceInfo getDeviceInfo() {
        DeviceInfo info = new DeviceInfo();
        info.deviceId = ThreadUtils.getDeviceId(Framework.getContext());
        info.installTimeOfUTC = ThreadUtils.getFirstInstallTime();
        return info;
    }
}
