package com.torlabex.download.engine.player;

import com.kk.taurus.playerbase.player.QualityLevel;
import com.torlabex.download.engine.model.Resolution;

/**
 * The YouTube player's quality levels as resolutions, and back.
 */
class QualityMapper {

    static Resolution toResolution(QualityLevel level) {
        switch (level) {
            case TINY:
                return Resolution.P144;
            case SMALL:
                return Resolution.P240;
            case MEDIUM:
                return Resolution.P360;
            case LARGE:
                return Resolution.P480;
            case HD720:
                return Resolution.P720;
            case HD1080:
                return Resolution.P1080;
            case HIGHRES:
                return Resolution.P2160;
            case AUTO:
                return Resolution.AUTO;
            default:
                return Resolution.UNKNOWN;
        }
    }

    /**
     * The level at or below the resolution; AUTO for audio, unknown or automatic resolutions.
     */
    static QualityLevel toQualityLevel(Resolution resolution) {
        QualityLevel best = QualityLevel.AUTO;
        if (resolution == null || resolution.isAudioFormat() || resolution.getIntValue() <= 0) {
            return best;
        }
        for (QualityLevel level : QualityLevel.values()) {
            Resolution r = toResolution(level);
            if (r.getIntValue() > 0 && r.getIntValue() <= resolution.getIntValue()) {
                best = level;
            }
        }
        return best;
    }
}
