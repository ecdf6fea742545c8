/*
 * Loads a remote image into an ImageView through Glide, always asking for an 800-pixel square crop
 * of the URL, and shows the placeholder drawable directly when the URL is null or empty.
 */
package com.galvalia.music.base.util;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import app.image.AvatarModel;

import app.resources.DrawableIds;

public abstract class ImageLoadHelper {
    public static void loadImage(Context context, String url, ImageView imageView) {
        loadImageWithPlaceholder(context, url, imageView, DrawableIds.PLACEHOLDER);
    }

    public static void loadImageWithPlaceholder(Context context, String url, ImageView imageView, int placeholderResId) {
        if (TextUtils.isEmpty(url)) {
            imageView.setImageResource(placeholderResId);
            return;
        }
        Glide.with(context).load(new AvatarModel(resizeImageUrl(url, 800))).placeholder(placeholderResId).into(imageView);
    }

    // Replaces any size suffix after '=' with a square-cropped size of the given pixels
    public static String resizeImageUrl(String url, int size) {
        // Only the first '=' counts and everything after it is dropped: with size 800,
        // "img=w96-h96" becomes "img=s800-c" and "img" becomes "img=s800-c"; null or empty comes
        // back unchanged.
        if (url != null && !url.isEmpty()) {
            int equalsIndex = url.indexOf('=');
            if (equalsIndex != -1) {
                url = url.substring(0, equalsIndex);
            }
            url = url + "=s" + size + "-c";
        }
        return url;
    }
}
