/*
 * Lists the subtitle tracks passed in and applies the chosen one through the shared MediaPlayer
 * singleton. Each row carries its position in the incoming list, which onTrackSelected uses to
 * look the track back up before handing it to applyTrack. A track the current player can show is
 * selected directly; otherwise the dialog either broadcasts a request to install VLC or asks to
 * switch to VLC and then selects the track. The settings button opens a SubtitleDialog for the
 * current item and closes this list when that one is dismissed.
 */
package app.dialog2;

import app.res.ids.CommonStringIds;
import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.StringIds;
import app.resources.StyleIds;
import app.resources.ViewIds;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galvalia.music.base.util.DialogHelper;
import com.kk.taurus.playerbase.player.SubtitleTrack;
import com.torlabex.download.engine.db.MusicItemInfo;
import com.torlabex.download.engine.player.MediaPlayer;
import com.torlabex.download.engine.util.SubtitleSettings;
import com.torlabex.download.engine.util.SubtitleUtils;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.dalmelia.lib.uitls.ThreadUtils;
import com.dalmelia.lib.uitls.DensityUtils;

import app.ui.adapter.PairAdapter;

import java.util.ArrayList;
import java.util.List;

public class SubtitleTrackDialog extends Dialog {
    private RecyclerView list;
    private ImageView sub1Icon;
    private ImageView sub2Icon;

    public SubtitleTrackDialog(Context context, List items) {
        super(context);
        this.setContentView(LayoutIds.dialogSubtitleTrack);
        initViews();
        DensityUtils.setWidthRatio(this.getWindow(), 0.82f);
        this.getWindow().setBackgroundDrawableResource(DrawableIds.dialogBackground);
        // For example, a screen height of 2000 px gives a cap of 1280 px.
        int maxHeight = (int) (ThreadUtils.getScreenHeight(context) * 0.64f);
        View content = this.findViewById(ViewIds.contentContainer);
        // Cap the content height once it has been laid out
        content.getViewTreeObserver().addOnGlobalLayoutListener(() -> limitHeight(content, maxHeight));
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        // The starting selection is the row whose track equals the player's current one.
        PairAdapter adapter = new PairAdapter(buildTrackItems(items), findCurrentTrackIndex(items));
        adapter.setOnPairSelectedListener(item -> onTrackSelected(items, item));
        list.setLayoutManager(layoutManager);
        list.setAdapter(adapter);

        updateSelectionIcons();
    }

    private void initViews() {
        list = findViewById(ViewIds.recyclerView);
        sub1Icon = findViewById(ViewIds.sub1Icon);
        sub2Icon = findViewById(ViewIds.sub2Icon);
        findViewById(ViewIds.subtitleSettingsButton).setOnClickListener(this::onMusicInfoClick);
    }

    private int findCurrentTrackIndex(List items) {
        SubtitleTrack current = MediaPlayer.getInstance().getSubtitleTrack();
        for (int i = 0; i < items.size(); i++) {
            if (((SubtitleTrack) items.get(i)).equals(current)) {
                return i;
            }
        }

        // With no match, a disabled current track highlights row 0, and any other track leaves no
        // row selected with -1.
        return !current.isDisabled ? -1 : 0;
    }

    private void onMusicInfoClick(View v) {
        showMusicInfo();
    }

    /**
     * This runs on every layout pass because the listener is never removed; once the height has
     * been set to the cap, later passes find it no greater than maxHeight and change nothing.
     * Content shorter than the cap keeps its own height.
     */
    private static void limitHeight(View v, int maxHeight) {
        if (v.getHeight() > maxHeight) {
            ViewGroup.LayoutParams params = v.getLayoutParams();
            params.height = maxHeight;
            v.setLayoutParams(params);
        }
    }

    private void onTrackSelected(List items, Pair item) {
        // The list is dismissed before applying, so any alert raised by applyTrack is shown
        // without this list behind it.
        this.dismiss();
        // item.second is the row's index into items, as set in buildTrackItems.
        applyTrack((SubtitleTrack) items.get((Integer) item.second));
    }

    private void onInfoDismissed(DialogInterface dialog) {
        // Closing the settings dialog also closes this one, so the track list is not left open
        // behind it.
        this.dismiss();
    }

    private static void selectTrack(SubtitleTrack track) {
        MediaPlayer.getInstance().selectSubtitleTrack(track);
    }

    // Give the player time to switch before selecting the track
    private static void switchToVlcAndSelect(SubtitleTrack track, DialogInterface dialog, int which) {
        MediaPlayer.getInstance().switchPlayerKeepPosition(MediaPlayer.PlayerType.VLC);
        ThreadUtils.postDelayed(() -> selectTrack(track), 1000L);
    }

    private List buildTrackItems(List items) {
        List<Pair<String, Integer>> list = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            SubtitleTrack track = (SubtitleTrack) items.get(i);
            // The index is passed to the display-name helper and also becomes the pair's second
            // value, used for the lookup on selection.
            list.add(new Pair<>(SubtitleUtils.getDisplayName(track, i), i));
        }

        return list;
    }

    private void showMusicInfo() {
        MusicItemInfo item = MediaPlayer.getInstance().getCurrentItem();
        // With no current item there is nothing to configure, so the tap does nothing.
        if (item == null) {
            return;
        }

        SubtitleDialog dialog = new SubtitleDialog(getContext(), item);
        dialog.setOnDismissListener(this::onInfoDismissed);
        dialog.show();
    }

    private void applyTrack(SubtitleTrack track) {
        // Direct selection covers three cases: turning subtitles off, a track the helper reports
        // as natively supported, or a player that is not EXO.
        if (track.isDisabled || SubtitleUtils.isNativelySupported(track) || !MediaPlayer.getInstance().isExoPlayer()) {
            MediaPlayer.getInstance().selectSubtitleTrack(track);
            return;
        }

        // Reaching here means EXO is playing and the track is not natively supported; without VLC
        // support, the install request is broadcast and the track stays unchanged.
        if (!MediaPlayer.getInstance().isVlcSupported()) {
            Intent intent = new Intent();
            // This goes out through LocalBroadcastManager, so only receivers registered there for
            // this action get it.
            intent.setAction("com.action.player.vlc.install");
            intent.putExtra("title", Framework.getContext().getString(CommonStringIds.vlcInstallTitle));
            LocalBroadcastManager.getInstance(Framework.getContext()).sendBroadcast(intent);
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), StyleIds.alertDialogTheme);
        builder.setMessage(StringIds.subtitleNeedsVlcMessage);
        // Confirming switches to VLC and selects the track afterwards; cancelling leaves both the
        // player and the track as they are.
        builder.setPositiveButton(StringIds.switchPlayerAction, (dialog, which) -> switchToVlcAndSelect(track, dialog, which));
        builder.setNegativeButton(android.R.string.cancel, null);
        DialogHelper.showFullWidthDialog(getContext(), builder);
    }

    private void updateSelectionIcons() {
        // Without a current item, the two icons keep the selected state they already have.
        MusicItemInfo item = MediaPlayer.getInstance().getCurrentItem();
        if (item == null) {
            return;
        }

        sub1Icon.setSelected(SubtitleSettings.isSubtitleEnabled(item, MediaPlayer.SubtitleIndex.SUB1));
        sub2Icon.setSelected(SubtitleSettings.isSubtitleEnabled(item, MediaPlayer.SubtitleIndex.SUB2));
    }
}
