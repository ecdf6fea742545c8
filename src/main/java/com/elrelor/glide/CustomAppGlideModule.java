package com.elrelor.glide;

import G3.a_2;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.support.rastermill.FrameSequenceDrawable;

import androidx.annotation.Keep;

import animation.FrameSequenceDecoder;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.dalmelia.lib.image.glide.CustomCoverModel;
import com.dalmelia.lib.image.glide.CustomCoverModelLoader;
import com.dalmelia.lib.logger.SLogger;

import java.io.InputStream;

import okhttp3.OkHttpClient;

import y3.h_2;

@Keep
public class CustomAppGlideModule extends a_2 {
    @Override
    public void registerComponents(Context context, Glide glide, Registry registry1) {
        registry1.e("Animation", InputStream.class, FrameSequenceDrawable.class, new FrameSequenceDecoder(glide.f()));
        registry1.b(CustomCoverModel.class, BitmapDrawable.class, new CustomCoverModelLoader.Factory());
        registry1.u(h_2.class, InputStream.class,
                new OkHttpUrlLoader.Factory(new OkHttpClient.Builder().b()));
        SLogger.d("register custom glide module");
    }

    @Override
    public boolean isManifestParsingEnabled() {
        return false;
    }
}
