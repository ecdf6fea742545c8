/*
 * Shows a chooser with two player options and switches the shared MediaPlayer singleton between
 * its EXO and VLC players. The adapter gets the option pairs plus the index of the player in use,
 * and a tap hands the chosen pair to onPlayerSelected, which closes the chooser and calls
 * switchPlayer. Moving to EXO happens at once, while moving to VLC first asks for confirmation in
 * a separate alert. An info button opens an explanatory alert instead.
 */
package app.dialog2;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.res.ids.CommonStringIds;
import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.StringIds;
import app.resources.StyleIds;
import app.resources.ViewIds;

import com.galvalia.music.base.util.DialogHelper;
import com.torlabex.download.engine.player.MediaPlayer;
import com.torlabex.download.engine.util.PlayPositionStore;
import com.dalmelia.lib.uitls.DensityUtils;

import app.ui.adapter.PairAdapter;

import java.util.ArrayList;
import java.util.List;

public class PlayerChooserDialog extends Dialog {
    private RecyclerView list;

    public PlayerChooserDialog(Context context) {
        super(context);
        // The layout has to be set before initViews, because findViewById finds nothing until the
        // content view exists.
        this.setContentView(LayoutIds.dialogPlayerChooser);
        initViews();
        DensityUtils.setWidthRatio(this.getWindow(), 0.9f);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        // The second argument marks which row starts selected, so the option order from
        // buildPlayerOptions must match the indices returned by currentPlayerIndex.
        PairAdapter adapter = new PairAdapter(buildPlayerOptions(), currentPlayerIndex());
        adapter.setOnPairSelectedListener(this::onPlayerSelected);
        list.setLayoutManager(layoutManager);
        list.setAdapter(adapter);

        this.getWindow().setBackgroundDrawableResource(DrawableIds.dialogBackground);
    }

    private void initViews() {
        list = findViewById(ViewIds.recyclerView);
        findViewById(ViewIds.infoButton).setOnClickListener(this::onInfoClick);
    }

    // Index 0 is the EXO player, index 1 is VLC
    private int currentPlayerIndex() {
        return PlayPositionStore.isVlcPlayer(MediaPlayer.getInstance().getCurrentItem()) ? 1 : 0;
    }

    private void onInfoClick(View v) {
        showInfoDialog();
        // The info alert is its own AlertDialog, so it stays on screen after the chooser closes.
        dismiss();
    }

    private void onPlayerSelected(Pair<String, Integer> item) {
        dismiss();
        // The pair's second value is the option index, so 1 means VLC and 0 means EXO.
        switchPlayer(item.second == 1);
    }

    /**
     * Both parameters are unused; they only let this match the alert's button-click callback.
     */
    private static void switchToVlc(DialogInterface dialog, int which) {
        MediaPlayer.getInstance().switchPlayerKeepPosition(MediaPlayer.PlayerType.VLC);
    }

    private List buildPlayerOptions() {
        // Each pair holds a display label and the index passed back when that row is selected.
        List<Pair<String, Integer>> list = new ArrayList<>();
        list.add(new Pair<>(getContext().getString(StringIds.playerOptionExo), 0));
        list.add(new Pair<>(getContext().getString(StringIds.playerOptionVlc), 1));
        return list;
    }

    private void switchPlayer(boolean switchToVlc) {
        // EXO needs no confirmation, so it switches straight away and returns.
        if (!switchToVlc) {
            MediaPlayer.getInstance().switchPlayerKeepPosition(MediaPlayer.PlayerType.EXO);
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), StyleIds.alertDialogTheme);
        builder.setMessage(StringIds.switchToVlcMessage);
        builder.setPositiveButton(CommonStringIds.confirm, (dialog, which) -> switchToVlc(dialog, which));
        // A null listener on cancel just closes the alert and leaves the current player unchanged.
        builder.setNegativeButton(android.R.string.cancel, null);
        DialogHelper.showFullWidthDialog(getContext(), builder);
    }

    private void showInfoDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), StyleIds.alertDialogTheme);
        View view = LayoutInflater.from(getContext()).inflate(LayoutIds.dialogPlayerInfo, null);
        builder.setView(view);
        builder.setPositiveButton(android.R.string.ok, null);
        DialogHelper.showFullWidthDialog(getContext(), builder);
    }
}
