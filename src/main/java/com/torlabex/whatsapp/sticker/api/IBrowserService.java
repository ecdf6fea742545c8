package com.torlabex.whatsapp.sticker.api;

import java.util.List;

/**
 * The browser's sites; registered as Framework.ServiceType.BROWSER and read through
 * Framework.getSiteManager().
 */
public interface IBrowserService {
    boolean isSex(String url);

    List<String> getDefaultSites();

    int getSiteIconRes(String url);
}
