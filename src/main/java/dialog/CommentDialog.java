package dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galvalia.app.youtube.api.model.YTItem;
import com.galvalia.app.youtube.api.request.YTDataHelper;
import com.galvalia.app.youtube.api.request.YTReqListener;
import com.dalmelia.lib.uitls.ThreadUtils;

import java.util.ArrayList;
import java.util.List;

import app.youtube.list2.CommentAdapter;
import res.StringRes;

/** The comments of a video, loaded from the site when the dialog opens. */
public class CommentDialog extends Dialog {
    private final CommentAdapter adapter;

    public CommentDialog(Context context, YTItem item) {
        super(context);
        RecyclerView list = new RecyclerView(context);
        list.setLayoutManager(new LinearLayoutManager(context));
        adapter = new CommentAdapter(context, new ArrayList<>());
        list.setAdapter(adapter);
        setContentView(list, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        YTDataHelper.requestComments(item.videoId, new YTReqListener<List>() {
            @Override
            public void onSuccess(List comments) {
                ThreadUtils.runOnUiThread(() -> adapter.setComments(comments));
            }

            @Override
            public void onError(String endpoint, int code, String message) {
                // -2: nothing was fetched, as for a video whose comments are off
                if (code != -2) {
                    ThreadUtils.runOnUiThread(() -> Toast.makeText(getContext(), StringRes.loadFailed, Toast.LENGTH_SHORT).show());
                }
            }
        });
    }
}
