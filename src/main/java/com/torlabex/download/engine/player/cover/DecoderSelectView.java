/*
 * Offers the EXO and VLC decoders as a two-row list and switches the player when a row is chosen.
 * loadData builds label-and-code pairs whose codes equal their positions, so getSelectIndex can
 * mark the current decoder by position. Choosing EXO switches at once; choosing VLC opens a
 * confirmation dialog and switches only on its positive button. The optional listener is told of
 * every choice right after onSwitchDecoder returns, whether or not the VLC dialog is later
 * confirmed.
 */
package com.torlabex.download.engine.player.cover;

import app.res.ids.CommonStringIds;
import app.res.ids.DrawableIds;
import app.res.ids.LayoutIds2;
import app.res.ids.StyleIds;
import app.res.ids.ViewIds;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torlabex.download.engine.player.MediaPlayer;
import com.torlabex.download.engine.util.PlayPositionStore;
import com.dalmelia.lib.uitls.DialogUtils;
import com.dalmelia.lib.uitls.ThreadUtils;
import com.dalmelia.lib.widget.RecyclerViewForEmpty;

import app.ui.adapter.PairAdapter;

import java.util.ArrayList;
import java.util.List;

public class DecoderSelectView extends LinearLayout {
    private OnDecoderChangedListener mOnDecoderChangedListener;

    public DecoderSelectView(Context context) {
        super(context);

        LayoutInflater.from(context).inflate(LayoutIds2.decoder_select_view, this);

        RecyclerViewForEmpty recyclerView = findViewById(ViewIds.recycler_view);
        LinearLayoutManager manager = new LinearLayoutManager(context);
        manager.setOrientation(RecyclerView.VERTICAL);
        // Each pair holds a display label and a decoder code; getSelectIndex gives the row to mark
        // as current.
        PairAdapter adapter = new PairAdapter(loadData(), getSelectIndex());
        adapter.setOnPairSelectedListener(data -> {
            // Any code other than 1 counts as EXO, so the call below passes true only for the VLC
            // row.
            boolean isExo = (Integer) data.second != 1;
            onSwitchDecoder(!isExo);
            if (mOnDecoderChangedListener != null) {
                mOnDecoderChangedListener.onDecoderChanged();
            }
        });
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter);
    }

    // 0 = EXO, 1 = VLC
    private int getSelectIndex() {
        int selectIndex = 0;
        // The mark follows PlayPositionStore's answer for the player's current item.
        if (PlayPositionStore.isVlcPlayer(MediaPlayer.getInstance().getCurrentItem())) {
            selectIndex = 1;
        }
        return selectIndex;
    }

    private List<Pair<String, Integer>> loadData() {
        List<Pair<String, Integer>> listData = new ArrayList<>();
        // Codes 0 and 1 must stay equal to the rows' positions, since getSelectIndex returns a
        // position while the click handler reads the code.
        listData.add(new Pair<>(getContext().getString(CommonStringIds.exo_decoder), 0));
        listData.add(new Pair<>(getContext().getString(CommonStringIds.vlc_decoder), 1));
        return listData;
    }

    private void onSwitchDecoder(boolean isVlc) {
        if (!isVlc) {
            MediaPlayer.getInstance().switchPlayerKeepPosition(MediaPlayer.PlayerType.EXO);
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), StyleIds.dialog_theme);
            builder.setMessage(CommonStringIds.switch_vlc_message);
            // The switch happens only from the positive button; cancel just closes the dialog and
            // leaves the decoder as it was.
            builder.setPositiveButton(CommonStringIds.switch_vlc_confirm, (dialogInterface, which) -> {
                MediaPlayer.getInstance().switchPlayerKeepPosition(MediaPlayer.PlayerType.VLC);
            });
            builder.setNegativeButton(android.R.string.cancel, null);
            showAlertDialog(getContext(), builder);
        }
    }

    private void showAlertDialog(Context context, AlertDialog.Builder builder) {
        Dialog dialog = DialogUtils.show(builder);
        // Layout and background are applied only when DialogUtils.show returns a dialog.
        if (dialog != null) {
            Window window = dialog.getWindow();
            // Width is 80% of the shorter screen side, so it is the same in both orientations,
            // e.g. 1080 by 2340 gives 864; height wraps the content.
            window.setLayout(
                    (int) (Math.min(ThreadUtils.getScreenWidth(context), ThreadUtils.getScreenHeight(context)) *
                            0.8),
                    WindowManager.LayoutParams.WRAP_CONTENT);
            window.setBackgroundDrawableResource(DrawableIds.dialog_background);
        }
    }

    public void setOnDecoderChangedListener(OnDecoderChangedListener l) {
        // Read when a row is chosen, so it can be set after construction.
        mOnDecoderChangedListener = l;
    }

    public interface OnDecoderChangedListener {
        void onDecoderChanged();
    }
}
