package com.torlabex.browser.api;

import android.net.Uri;
import android.text.TextUtils;

import com.elrelor.R;
import com.torlabex.whatsapp.sticker.api.IBrowserService;
import com.torlabex.whatsapp.sticker.base.Framework;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * The browser's site knowledge: the sites it suggests (res/values/arrays_browser.xml), which addresses or
 * queries are adult content, and the icon of a known site.
 */
public class BrowserServiceImpl implements IBrowserService {

    @Override
    public boolean isSex(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        String text = url.toLowerCase(Locale.ROOT);
        for (String keyword : Framework.getContext().getResources().getStringArray(R.array.browser_adult_keywords)) {
            if (text.contains(keyword)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public List<String> getDefaultSites() {
        return Arrays.asList(Framework.getContext().getResources().getStringArray(R.array.browser_default_sites));
    }

    @Override
    public int getSiteIconRes(String url) {
        String host = url == null ? null : Uri.parse(url.contains("://") ? url : "https://" + url).getHost();
        if (host == null) {
            return 0;
        }
        for (String site : getDefaultSites()) {
            String siteHost = Uri.parse(site).getHost();
            if (host.equals(siteHost) || host.endsWith("." + siteHost)) {
                return R.drawable.browser_site_icon;
            }
        }
        return 0;
    }
}
