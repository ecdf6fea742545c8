/*
 * Previews one image in a PhotoView. newInstance stores a single string argument. onViewCreated
 * loads it with Glide: directly as a URL, or otherwise by parsing it as MusicItemInfo JSON and
 * loading that item's cover through ThumbnailLoader. Both paths show a default cover as the
 * placeholder.
 */
package app.player.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.github.chrisbanes.photoview.PhotoView;
import com.google.gson.Gson;
import com.torlabex.download.engine.db.MusicItemInfo;
import com.torlabex.download.engine.util.ThumbnailLoader;
import com.dalmelia.lib.logger.SLogger;

import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.ViewIds;

public class ImagePreviewFragment extends Fragment {

    private PhotoView photoView;

    public static ImagePreviewFragment newInstance(String mediaItem) {
        ImagePreviewFragment fragment = new ImagePreviewFragment();
        Bundle args = new Bundle();
        // A String is Serializable, so it is stored under args_item and read back with
        // getSerializable.
        args.putSerializable("args_item", mediaItem);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(LayoutIds.imagePreviewFragment, container, false);
        photoView = v.findViewById(ViewIds.photoView);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without arguments, nothing is loaded and the PhotoView stays empty.
        if (getArguments() == null) {
            SLogger.e("getArguments() is null");
            return;
        }

        String content = (String) getArguments().getSerializable("args_item");
        if (TextUtils.isEmpty(content)) {
            return;
        }

        // The item is either an image URL or a JSON-encoded MusicItemInfo
        if (content.startsWith("http")) {
            // Any string starting with http, including https, is treated as an image URL.
            Glide.with(getActivity()).load(content)
                    .placeholder(DrawableIds.defaultCover).into(photoView);
        } else {
            // Any other non-empty string is parsed as a MusicItemInfo JSON object.
            MusicItemInfo item = new Gson().fromJson(content, MusicItemInfo.class);
            RequestBuilder<Drawable> request = ThumbnailLoader.createCoverRequest(getActivity(), item, 0);
            request.placeholder(DrawableIds.defaultCover).into(photoView);
        }
    }
}
