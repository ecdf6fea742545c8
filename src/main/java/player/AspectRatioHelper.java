/*
 * Pairs each of the five supported playerbase aspect ratios with a drawable icon and a localized
 * name by position, and steps the shared MediaPlayer to the next ratio in the cycle. All three
 * methods depend on ASPECT_RATIOS: a ratio's index there picks the icon, the name and the next
 * ratio.
 */
package player;

import android.content.Context;

import app.res.ids.CommonStringIds;
import app.res.ids.DrawableIds;
import app.res.ids.LayoutIds;

import com.kk.taurus.playerbase.render.AspectRatio;
import com.torlabex.download.engine.player.MediaPlayer;

public abstract class AspectRatioHelper {
    /**
     * Order is the contract: index i here must match index i in the drawable list below and in the
     * aspect_ratio_names string array.
     */
    private static final AspectRatio[] ASPECT_RATIOS = new AspectRatio[]{
            AspectRatio.AspectRatio_FIT_PARENT,
            AspectRatio.AspectRatio_FILL_PARENT,
            AspectRatio.AspectRatio_ORIGIN,
            AspectRatio.AspectRatio_16_9,
            AspectRatio.AspectRatio_4_3
    };

    public static int getRatioType(AspectRatio ratio) {
        int[] ratioIds = new int[]{DrawableIds.aspect_fit_parent, DrawableIds.aspect_fill_parent,
                DrawableIds.aspect_origin, DrawableIds.aspect_16_9, DrawableIds.aspect_4_3};
        for (int i = 0; i < ASPECT_RATIOS.length; i++) {
            if (ratio == ASPECT_RATIOS[i]) {
                return ratioIds[i];
            }
        }
        // Any ratio not in the list, including null, gets the fit-parent icon.
        return DrawableIds.aspect_fit_parent;
    }

    public static String getRatioName(Context context, AspectRatio ratio) {
        // Entry i of this resource array is returned for ASPECT_RATIOS[i], so it needs at least
        // five names in the same order.
        String[] stringArray = context.getResources().getStringArray(LayoutIds.aspect_ratio_names);
        for (int i = 0; i < ASPECT_RATIOS.length; i++) {
            if (ratio == ASPECT_RATIOS[i]) {
                return stringArray[i];
            }
        }
        return context.getString(CommonStringIds.aspect_ratio_default);
    }

    public static AspectRatio switchAspectRatio(Context context) {
        // If the player's current ratio is not in the list, FIT_PARENT is returned but is not set
        // on the player.
        AspectRatio ratio = AspectRatio.AspectRatio_FIT_PARENT;
        for (int i = 0; i < ASPECT_RATIOS.length; i++) {
            if (MediaPlayer.getInstance().getAspectRatio() == ASPECT_RATIOS[i]) {
                // Wraps around: from 4_3 at index 4, ++i gives 5 and 5 % 5 is 0, so the next ratio
                // is FIT_PARENT; the loop breaks right after, so the changed i is harmless.
                int index = ++i % ASPECT_RATIOS.length;
                ratio = ASPECT_RATIOS[index];
                MediaPlayer.getInstance().setAspectRatio(ratio);
                break;
            }
        }
        return ratio;
    }
}
