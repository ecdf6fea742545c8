package com.dalmelia.lib.image.glide;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;

import androidx.annotation.NonNull;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.signature.ObjectKey;

import java.io.IOException;
import java.util.HashMap;

/**
 * Loads a library video's cover as a frame of the video itself, read from its path or address on
 * its video source.
 */
public class CustomCoverModelLoader implements ModelLoader<CustomCoverModel, BitmapDrawable> {

    @Override
    public LoadData<BitmapDrawable> buildLoadData(@NonNull CustomCoverModel model, int width, int height, @NonNull Options options) {
        return new LoadData<>(new ObjectKey(model), new FrameFetcher(model));
    }

    @Override
    public boolean handles(@NonNull CustomCoverModel model) {
        return model.src != null && !model.src.isEmpty();
    }

    static class FrameFetcher implements DataFetcher<BitmapDrawable> {
        private final CustomCoverModel model;

        FrameFetcher(CustomCoverModel model) {
            this.model = model;
        }

        @Override
        public void loadData(@NonNull Priority priority, @NonNull DataCallback<? super BitmapDrawable> callback) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                if (model.src.startsWith("http")) {
                    retriever.setDataSource(model.src, new HashMap<>());
                } else {
                    retriever.setDataSource(model.src);
                }
                Bitmap frame = retriever.getFrameAtTime();
                if (frame == null) {
                    callback.onLoadFailed(new IOException("no frame in " + model.src));
                } else {
                    callback.onDataReady(new BitmapDrawable(null, frame));
                }
            } catch (RuntimeException e) {
                callback.onLoadFailed(e);
            } finally {
                try {
                    retriever.release();
                } catch (IOException ignored) {
                }
            }
        }

        @Override
        public void cleanup() {
        }

        @Override
        public void cancel() {
        }

        @NonNull
        @Override
        public Class<BitmapDrawable> getDataClass() {
            return BitmapDrawable.class;
        }

        @NonNull
        @Override
        public DataSource getDataSource() {
            return DataSource.LOCAL;
        }
    }

    public static class Factory implements ModelLoaderFactory<CustomCoverModel, BitmapDrawable> {
        @NonNull
        @Override
        public ModelLoader<CustomCoverModel, BitmapDrawable> build(@NonNull MultiModelLoaderFactory multiFactory) {
            return new CustomCoverModelLoader();
        }

        @Override
        public void teardown() {
        }
    }
}
