/*
 * Static helpers that read the device's connectivity state. getNetworkClass turns the active
 * network into an int code, checking Wi-Fi before the mobile data type. isWifiOrEthernetConnected
 * reports whether the active network is a connected Wi-Fi or Ethernet link.
 */
package app.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

abstract public class NetworkUtils {
    /**
     * Returns -1 when there is no service, no active network, an unavailable network or any
     * exception. It returns -2 while the active network is connecting, 1 when Wi-Fi is connected
     * or connecting, and otherwise a code taken from the mobile data type.
     */
    public static int getNetworkClass(Context context) {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager == null) {
                return -1;
            }

            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo == null) {
                return -1;
            }

            NetworkInfo.State state = networkInfo.getState();
            // Checked before availability, so a connecting network returns -2 even if it is not
            // yet available.
            if (state == NetworkInfo.State.CONNECTING) {
                return -2;
            }
            if (!networkInfo.isAvailable()) {
                return -1;
            }

            // Wi-Fi wins over mobile data whenever its state is connected or connecting, even when
            // it is not the active network.
            NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (wifiInfo != null) {
                NetworkInfo.State wifiState = wifiInfo.getState();
                if (wifiState != null) {
                    if (wifiState == NetworkInfo.State.CONNECTED || wifiState == NetworkInfo.State.CONNECTING) {
                        return 1;
                    }
                }
            }

            // A null telephony service, or an exception thrown here, lands in the catch and gives
            // -1. Example: LTE gives 4, UMTS gives 3, EDGE gives 2, and any type not listed,
            // including unknown, gives 5.
            switch (((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDataNetworkType()) {
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_GPRS:
                    return 2;
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    return 3;
                case TelephonyManager.NETWORK_TYPE_LTE:
                    return 4;
                default:
                    return 5;
            }
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Synchronized on the class, so concurrent calls run one at a time; any other active network
     * type, or no active network, returns false.
     */
    public synchronized static boolean isWifiOrEthernetConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info;
        if (connectivityManager != null) {
            info = connectivityManager.getActiveNetworkInfo();
            if (info != null) {
                int type = info.getType();
                if (type == ConnectivityManager.TYPE_WIFI || type == ConnectivityManager.TYPE_ETHERNET) {
                    return info.isConnected();
                }
            }
            return false;
        } else {
            return false;
        }
    }
}
