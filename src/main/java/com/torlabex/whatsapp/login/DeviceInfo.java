package com.torlabex.whatsapp.login;

/**
 * What the account server knows about this device: when the app was first installed on it (UTC,
 * ms), which survives reinstalls.
 */
public class DeviceInfo {
    public String deviceId;
    public long installTimeOfUTC;
}
