/*
 * Bottom sheet that renders a caller-supplied list through PlaylistAdapter2 wrapped by
 * StickyHeaderHelper. setupList builds that adapter chain and attaches a RecyclerTouchInterceptor
 * set to intercept touches while animating. It then attaches the sticky-header helper to the same
 * RecyclerView. The data list is passed straight to the adapter untyped, so its element types are
 * whatever PlaylistAdapter2 expects.
 */
package app.dialog2;

import app.resources.LayoutIds;
import app.resources.StyleIds;
import app.resources.ViewIds;
import app.ui.adapter.PlaylistAdapter2;
import app.ui.sticky.StickyHeaderHelper;
import app.ui.touch.RecyclerTouchInterceptor;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalmelia.lib.widget.FullScreenBottomSheetDialog;

import java.util.List;

public class SimpleListDialog extends FullScreenBottomSheetDialog {
    private RecyclerView recyclerView;
    private PlaylistAdapter2 adapter;

    public SimpleListDialog(Context context, List data) {
        super(context, StyleIds.listDialogTheme, true);
        setContentView(LayoutIds.dialogSimpleList);
        initViews();
        setupList(data);
    }

    private void initViews() {
        recyclerView = findViewById(ViewIds.listRecyclerView);
    }

    private void setupList(List data) {
        RecyclerTouchInterceptor recyclerTouchInterceptor = new RecyclerTouchInterceptor();
        recyclerTouchInterceptor.setInterceptWhileAnimating(true);
        recyclerTouchInterceptor.setEnabled(true);

        StickyHeaderHelper stickyHeaderHelper = new StickyHeaderHelper();
        stickyHeaderHelper.setStickyEnabled(true);
        adapter = new PlaylistAdapter2(getContext(), data);
        // The RecyclerView receives the wrapper returned by wrap, while the field keeps a
        // reference to the inner adapter.
        RecyclerView.Adapter wrapped = stickyHeaderHelper.wrap(adapter);

        LinearLayoutManager lm = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(lm);
        recyclerView.setAdapter(wrapped);
        // A null item animator makes adapter changes apply without animations.
        recyclerView.setItemAnimator(null);
        recyclerTouchInterceptor.attachToRecyclerView(recyclerView);

        // Attached only after the adapter and layout manager are both set on the RecyclerView.
        stickyHeaderHelper.attachTo(recyclerView);
    }
}
