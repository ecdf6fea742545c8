/*
 * Part of the stand-in for the player library that was only on JCenter (PlayerBase): which
 * decoders this build has. 200 is ExoPlayer (com.torlabex.lib.player.exo.ExoMediaPlayer); 201, the
 * VLC plug-in, is a separate app and is not installed here.
 */
package support;

import com.kk.taurus.playerbase.player.IPlayer;

import java.util.HashMap;
import java.util.Map;

public class PlayerSupport {
    private static final Map<Integer, String> decoders = new HashMap<>();

    static {
        decoders.put(200, "com.torlabex.lib.player.exo.ExoMediaPlayer");
    }

    public static void addDecoder(int type, String className) {
        decoders.put(type, className);
    }

    public static boolean isSupported(int type) {
        String className = decoders.get(type);
        if (className == null) {
            return false;
        }
        try {
            Class.forName(className);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    /**
     * A new decoder of the type, or null when this build has none.
     */
    public static IPlayer createDecoder(int type) {
        if (!isSupported(type)) {
            return null;
        }
        try {
            return (IPlayer) Class.forName(decoders.get(type)).getConstructor().newInstance();
        } catch (Exception e) {
            return null;
        }
    }
}
