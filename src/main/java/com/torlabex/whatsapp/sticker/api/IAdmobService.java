package com.torlabex.whatsapp.sticker.api;

/**
 * Ad unit ids and switches per ad slot.
 */
public interface IAdmobService {
    String getAdUnitId(int adUnit);

    boolean isAdEnabled(int adUnit);
}
