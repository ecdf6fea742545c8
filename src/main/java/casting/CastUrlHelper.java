package casting;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.cast2.CastPositionTracker;

/**
 * Addresses on the local Cast server (CastPositionTracker) for the receiver: a local file handed
 * out here gets a number and is served as /file/<n>/<name>; posters likewise; the playing item's
 * subtitle tracks are /sub/1 and /sub/2.
 */
public abstract class CastUrlHelper {
    private static final List<String> PATHS = new ArrayList<>();

    /** This device's LAN address, the first non-loopback IPv4 one; else the loopback address. */
    static String hostAddress() {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception ignored) {
        }
        return "127.0.0.1";
    }

    private static String baseUrl() {
        return "http://" + hostAddress() + ":" + CastPositionTracker.getPort();
    }

    private static synchronized int register(String path) {
        int index = PATHS.indexOf(path);
        if (index < 0) {
            PATHS.add(path);
            index = PATHS.size() - 1;
        }
        return index;
    }

    private static String fileUrl(String kind, String path) {
        String name = path.substring(path.lastIndexOf('/') + 1);
        try {
            name = java.net.URLEncoder.encode(name, "UTF-8").replace("+", "%20");
        } catch (java.io.UnsupportedEncodingException ignored) {
        }
        return baseUrl() + "/" + kind + "/" + register(path) + "/" + name;
    }

    public static String buildLocalUrl(String path) {
        return fileUrl("file", path);
    }

    public static String buildPosterUrl(String path) {
        return fileUrl("poster", path);
    }

    /** The time in the address makes the receiver read a changed track again. */
    public static String buildSubtitleUrl(int index) {
        return baseUrl() + "/sub/" + index + "?t=" + System.currentTimeMillis();
    }

    /** The local path of a served /file/<n>/… or /poster/<n>/… address path, else null. */
    public static synchronized String getLocalPath(String urlPath) {
        String[] parts = urlPath.split("/");
        if (parts.length < 3 || !("file".equals(parts[1]) || "poster".equals(parts[1]))) {
            return null;
        }
        try {
            int index = Integer.parseInt(parts[2]);
            return index >= 0 && index < PATHS.size() ? PATHS.get(index) : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
