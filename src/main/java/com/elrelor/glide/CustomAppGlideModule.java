/*
 * Configures Glide's components at startup. It adds a decoder that turns input streams into
 * frame-sequence animations and a loader that yields bitmap drawables for cover models. It also
 * swaps the URL-to-stream loader for an OkHttp-backed one. Manifest scanning is turned off, so
 * configuration comes from this annotated module.
 */
package com.elrelor.glide;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.support.rastermill.FrameSequenceDrawable;

import androidx.annotation.Keep;

import animation.FrameSequenceDecoder;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.module.AppGlideModule;
import com.dalmelia.lib.image.glide.CustomCoverModel;
import com.dalmelia.lib.image.glide.CustomCoverModelLoader;
import com.dalmelia.lib.logger.SLogger;

import java.io.InputStream;

import okhttp3.OkHttpClient;

import com.bumptech.glide.load.model.GlideUrl;

@Keep
@GlideModule
public class CustomAppGlideModule extends AppGlideModule {
    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        // The decoder is appended under the "Animation" bucket and gets the bitmap pool of the
        // Glide instance passed in.
        registry.append("Animation", InputStream.class, FrameSequenceDrawable.class, new FrameSequenceDecoder(glide.getBitmapPool()));
        registry.append(CustomCoverModel.class, BitmapDrawable.class, new CustomCoverModelLoader.Factory());
        // replace, not append, so this OkHttp factory takes over from the loaders already
        // registered for GlideUrl to InputStream.
        registry.replace(GlideUrl.class, InputStream.class,
                new OkHttpUrlLoader.Factory(new OkHttpClient.Builder().build()));
        SLogger.d("register custom glide module");
    }

    @Override
    public boolean isManifestParsingEnabled() {
        // Turns off the older lookup of Glide modules declared in AndroidManifest metadata.
        return false;
    }
}
