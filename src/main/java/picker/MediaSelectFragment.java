package picker;

import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dalmelia.lib.uitls.TaskExecutor;
import com.dalmelia.lib.uitls.ThreadUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A grid of the device's media, newest first: images when the "selectMediaType" argument is 1,
 * videos otherwise. A tap hands the item's content Uri to the Callback.
 */
public class MediaSelectFragment extends Fragment {

    public interface Callback {
        void onMediaSelected(Uri uri);
    }

    private Callback callback;
    private final List<Uri> items = new ArrayList<>();
    private RecyclerView recyclerView;

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        recyclerView = new RecyclerView(inflater.getContext());
        recyclerView.setLayoutManager(new GridLayoutManager(inflater.getContext(), 3));
        recyclerView.setAdapter(new GridAdapter());
        Uri collection = getArguments() != null && getArguments().getInt("selectMediaType") == 1
                ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI : MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        TaskExecutor.execute(() -> {
            List<Uri> found = query(collection);
            ThreadUtils.runOnUiThread(() -> {
                items.clear();
                items.addAll(found);
                recyclerView.getAdapter().notifyDataSetChanged();
            });
        });
        return recyclerView;
    }

    private List<Uri> query(Uri collection) {
        List<Uri> list = new ArrayList<>();
        try (Cursor cursor = recyclerView.getContext().getContentResolver().query(collection,
                new String[]{MediaStore.MediaColumns._ID}, null, null, MediaStore.MediaColumns.DATE_ADDED + " DESC")) {
            while (cursor != null && cursor.moveToNext()) {
                list.add(ContentUris.withAppendedId(collection, cursor.getLong(0)));
            }
        } catch (Exception e) {
            // No permission or no media provider: the grid stays empty.
        }
        return list;
    }

    private class GridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            ImageView imageView = new ImageView(parent.getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, parent.getWidth() / 3));
            return new RecyclerView.ViewHolder(imageView) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            Uri uri = items.get(position);
            Glide.with(holder.itemView).load(uri).into((ImageView) holder.itemView);
            holder.itemView.setOnClickListener(v -> {
                if (callback != null) {
                    callback.onMediaSelected(uri);
                }
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }
}
