/*
 * Decides whether a video format can be shown as Dolby Vision or HDR10 on this device. Each public
 * check combines a test of the format with a query of the default display's supported HDR types,
 * and the Dolby Vision check also scans the device's decoders. Nothing is cached, so every call
 * repeats these queries.
 */
package com.torlabex.lib.player.exo;

import android.content.Context;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.text.TextUtils;
import android.view.Display;
import android.view.WindowManager;

import androidx.media3.common.Format;
import androidx.media3.common.MimeTypes;

public abstract class VideoCapabilityUtils {

    /**
     * Reads the HDR types reported by the default display of the context's window manager and
     * checks whether the expected type is among them.
     */
    private static boolean hasDisplayHdrType(Context context, int expectedType) {
        int[] supportedHdrTypes = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHdrCapabilities().getSupportedHdrTypes();
        for (int hdrType : supportedHdrTypes) {
            if (hdrType == expectedType) {
                return true;
            }
        }

        return false;
    }

    /**
     * Scans every codec, not only those for regular playback, and skips encoders; any exception
     * during the scan counts as no decoder.
     */
    private static boolean hasDolbyVisionDecoder() {
        try {
            MediaCodecList mclist = new MediaCodecList(MediaCodecList.ALL_CODECS);
            MediaCodecInfo[] mcis = mclist.getCodecInfos();
            for (MediaCodecInfo mci : mcis) {
                if (mci.isEncoder()) {
                    continue;
                }
                String[] types = mci.getSupportedTypes();
                for (String t : types) {
                    if ("video/dolby-vision".equalsIgnoreCase(t)) {
                        return true;
                    }
                }
            }

        } catch (Exception e) {
        }

        return false;
    }

    private static boolean hasDisplayDolbyVision(Context context) {
        return hasDisplayHdrType(context, Display.HdrCapabilities.HDR_TYPE_DOLBY_VISION);
    }

    private static boolean isDolbyVisionFormat(Format format) {
        return format != null && MimeTypes.VIDEO_DOLBY_VISION.equals(format.sampleMimeType);
    }

    public static boolean canPlayDolbyVision(Context context, Format format) {
        // Because of short-circuit evaluation, the decoder scan runs only for Dolby Vision
        // formats, and the display query only once a decoder is found.
        return isDolbyVisionFormat(format) && hasDolbyVisionDecoder() && hasDisplayDolbyVision(context);
    }

    private static boolean hasDisplayHdr10(Context context) {
        return hasDisplayHdrType(context, Display.HdrCapabilities.HDR_TYPE_HDR10);
    }

    /**
     * Treats a format as HDR when it carries HDR static metadata, or when its lowercased codec
     * string has the hvc1 form with tier letter H, e.g. "hvc1.2.4.H150.B0". Strings starting
     * "hev1" or using tier letter "L" do not match, and the final return is reached only when
     * hasColorInfo is false.
     */
    private static boolean isHevcHdrFormat(Format format) {
        if (format == null) {
            return false;
        }
        boolean hasColorInfo = format.colorInfo != null && format.colorInfo.hdrStaticInfo != null;
        if (hasColorInfo) {
            return true;
        }
        if (!TextUtils.isEmpty(format.codecs) && format.codecs.toLowerCase().matches("hvc1\\.\\d+\\.\\d+\\.h\\d+.*")) {
            return true;
        }
        return hasColorInfo;
    }

    public static boolean canPlayHdr10(Context context, Format videoFormat) {
        return isHevcHdrFormat(videoFormat) && hasDisplayHdr10(context);
    }
}
