/*
 * Shows the player's audio tracks as a selectable list, with the playing track preselected, and
 * switches the player to the track the user taps. The constructor builds one label/position pair
 * per track and finds the current track by comparing each entry to MediaPlayer's track with
 * equals. It hands both to PairAdapter, whose selection callback dismisses the dialog and passes
 * the entry at the pair's position to selectAudioTrack. The list container's height is capped at
 * 64% of the screen width on every layout pass.
 */
package app.dialog2;

import android.app.Dialog;
import android.content.Context;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.kk.taurus.playerbase.player.AudioTrack;
import com.torlabex.download.engine.player.MediaPlayer;
import com.torlabex.download.engine.util.SubtitleUtils;
import com.dalmelia.lib.uitls.DensityUtils;
import com.dalmelia.lib.uitls.ThreadUtils;

import app.ui.adapter.PairAdapter;

import java.util.ArrayList;
import java.util.List;

import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.ViewIds;

public class AudioTrackDialog extends Dialog {
    private RecyclerView recyclerView;

    public AudioTrackDialog(Context context, List<AudioTrack> trackList) {
        super(context);
        setContentView(LayoutIds.dialogAudioTrack);
        initViews();
        DensityUtils.setWidthRatio(getWindow(), 0.9f);

        // The cap is derived from the screen width, not its height. On a 1080-pixel-wide screen it
        // is (int)(0.64 × 1080) = 691 pixels.
        int maxHeight = (int) (0.64f * ThreadUtils.getScreenWidth(context));
        View listParent = findViewById(ViewIds.listContainer);
        // The listener stays registered, so the cap is checked again on every layout pass.
        // Measuring directly in the constructor would read a height of 0, because nothing has been
        // laid out yet.
        listParent.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            limitHeight(listParent, maxHeight);
        });
        LinearLayoutManager lm = new LinearLayoutManager(context);
        lm.setOrientation(LinearLayoutManager.VERTICAL);
        PairAdapter adapter = new PairAdapter(buildOptions(trackList), findCurrentIndex(trackList));
        adapter.setOnPairSelectedListener(option -> onTrackSelected(trackList, option));
        recyclerView.setLayoutManager(lm);
        recyclerView.setAdapter(adapter);

        getWindow().setBackgroundDrawableResource(DrawableIds.trackDialogBackground);
    }

    private void initViews() {
        recyclerView = findViewById(ViewIds.recyclerView);
    }

    /**
     * Returns -1 when no entry equals the player's current track, and for an empty list. The
     * adapter then receives -1 as its selected position.
     */
    private int findCurrentIndex(List<AudioTrack> trackList) {
        AudioTrack currentTrack = MediaPlayer.getInstance().getAudioTrack();
        for (int i = 0; i < trackList.size(); i++) {
            if (trackList.get(i).equals(currentTrack)) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Only ever shrinks the view: a container already at or below maxHeight keeps its layout
     * params untouched. This also stops repeated layout passes from resetting the height each
     * time.
     */
    private static void limitHeight(View content, int maxHeight) {
        int currentHeight = content.getHeight();
        if (currentHeight > maxHeight) {
            ViewGroup.LayoutParams layoutParams = content.getLayoutParams();
            layoutParams.height = maxHeight;
            content.setLayoutParams(layoutParams);
        }
    }

    private void onTrackSelected(List<AudioTrack> trackList, Pair<String, Integer> option) {
        dismiss();
        // option.second is the list position stored by buildOptions, so the lookup reads the same
        // trackList the pairs were built from.
        MediaPlayer.getInstance().selectAudioTrack(trackList.get(option.second));
    }

    /**
     * Each label comes from SubtitleUtils.getTrackName. The pair's second value is the track's
     * position in the list, not a track id, and onTrackSelected relies on that.
     */
    private List<Pair<String, Integer>> buildOptions(List<AudioTrack> trackList) {
        List<Pair<String, Integer>> options = new ArrayList<>();
        for (int i = 0; i < trackList.size(); i++) {
            AudioTrack track = trackList.get(i);
            Pair<String, Integer> option = new Pair<>(SubtitleUtils.getTrackName(track), i);
            options.add(option);
        }
        return options;
    }
}
