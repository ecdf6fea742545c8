/*
 * Maps numeric ad unit codes to ad unit id strings and forwards ad-enabled checks to AdUtil. In
 * debug mode it returns fixed ids, with several codes sharing one id. Otherwise each known code
 * reads a remote config value keyed by that code, with its own default. Codes it does not list
 * give null in both modes.
 */
package com.elrelor.api;

import config.RemoteConfig;

import com.galvalia.app.admob.AdConstants;
import com.galvalia.app.admob.util.AdUtil;
import com.torlabex.whatsapp.sticker.api.IAdmobService;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.dalmelia.lib.uitls.ThreadUtils;

public class AdmobServiceImpl implements IAdmobService {
    @Override
    public String getAdUnitId(int adUnit) {
        // The debug check runs on every call, so the result follows the current mode rather than a
        // cached choice.
        if (ThreadUtils.isDebugMode(Framework.getContext())) {
            switch (adUnit) {
                // Codes 1, 2, 4, 10, 12 and 17 share one id, and 16 and 18 share another.
                case 1:
                case 2:
                case 10:
                case 17:
                case 4:
                case 12:
                    return "ca-app-pub-3940256099942544/6300978111";
                case 16:
                case 18:
                    return "ca-app-pub-3940256099942544/1033173712";
                case 100:
                    return "ca-app-pub-3940256099942544/9257395921";
                case 107:
                    return "ca-app-pub-3940256099942544/5224354917";
            }
            // Any code not listed above gets null in debug mode.
            return null;
        }
        switch (adUnit) {
            case 1:
                return getAdUnit(adUnit, "YOUR_AD_UNIT_ID_1");
            case 2:
                return getAdUnit(adUnit, "YOUR_AD_UNIT_ID_2");
            case 4:
                return getAdUnit(adUnit, "YOUR_AD_UNIT_ID_4");
            case 10:
                return getAdUnit(adUnit, "YOUR_AD_UNIT_ID_10");
            case 12:
                return getAdUnit(adUnit, "YOUR_AD_UNIT_ID_12");
            case 16:
                return getAdUnit(adUnit, "YOUR_AD_UNIT_ID_16");
            case 17:
                return getAdUnit(adUnit, "YOUR_AD_UNIT_ID_17");
            case 18:
                return getAdUnit(adUnit, "YOUR_AD_UNIT_ID_18");
            case 100:
                return getAdUnit(adUnit, "YOUR_AD_UNIT_ID_100");
            case 107:
                return getAdUnit(adUnit, "YOUR_AD_UNIT_ID_107");
        }
        return null;
    }

    @Override
    public boolean isAdEnabled(int adUnit) {
        return AdUtil.isAdEnabled(AdConstants.AdUnit.valueOf(adUnit));
    }

    private static String getAdUnit(int adUnit, String defaultVal) {
        // Passes the context, the default, the key "admob_unit" and the code as text, so code 12
        // is looked up as "12".
        return RemoteConfig.getString(Framework.getContext(), defaultVal, "admob_unit", String.valueOf(adUnit));
    }
}
