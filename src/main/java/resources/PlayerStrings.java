package resources;

import com.elrelor.R;

/**
 * Strings of the player's track lists.
 */
public final class PlayerStrings {
    public static final int disableAudio = R.string.disable_audio;
    public static final int disableSubtitle = R.string.disable_subtitle;
}
