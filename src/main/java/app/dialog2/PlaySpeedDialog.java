/*
 * Bottom sheet that lists playback speeds from the shared MediaPlayer and applies the one the user
 * taps. Options come from getTransformMatrix, each labelled with the playSpeedFormat string, and
 * the entry equal to the player's current speed is preselected. A tap closes the sheet, sets the
 * speed on the player, notifies the optional listener and posts a PlaySpeedChangeEvent.
 */
package app.dialog2;

import android.content.Context;
import android.util.Pair;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.resources.LayoutIds;
import app.resources.StringIds;
import app.resources.ViewIds;
import app.ui.adapter.PairAdapter;

import com.galvalia.music.base.event.PlaySpeedChangeEvent;
import com.torlabex.download.engine.player.MediaPlayer;
import com.dalmelia.lib.widget.FullScreenBottomSheetDialog;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

public class PlaySpeedDialog extends FullScreenBottomSheetDialog {
    private RecyclerView recyclerView;
    private PairAdapter speedAdapter;
    private PairAdapter.OnPairSelectedListener speedListener;

    public PlaySpeedDialog(Context context) {
        super(context, true);
        setContentView(LayoutIds.dialogPlaySpeed);
        bindViews();
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        List<Pair<String, Float>> pairs = buildSpeedOptions(context);
        speedAdapter = new PairAdapter(pairs, findCurrentSpeedIndex());
        speedAdapter.setOnPairSelectedListener(selected -> onSpeedSelected(selected));
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(speedAdapter);
    }

    /**
     * Each label passes the speed through String.valueOf, so 1.5f appears as "1.5" inside the
     * format string. findCurrentSpeedIndex reads the same array again, so both reads must return
     * the same order for the preselected row to line up.
     */
    private List<Pair<String, Float>> buildSpeedOptions(Context context) {
        float[] speeds = MediaPlayer.getInstance().getTransformMatrix();
        List<Pair<String, Float>> pairs = new ArrayList<>();
        for (int i = 0; i < speeds.length; i++) {
            String name = context.getString(StringIds.playSpeedFormat, String.valueOf(speeds[i]));
            pairs.add(Pair.create(name, speeds[i]));
        }
        return pairs;
    }

    private void bindViews() {
        recyclerView = findViewById(ViewIds.recyclerView);
    }

    /**
     * Uses exact float equality, so the current speed must match an array entry exactly. With an
     * array of {0.5, 1.0, 1.5} and a speed of 1.5, the result is 2. A speed of 1.25 matches
     * nothing and falls back to 1.
     */
    private int findCurrentSpeedIndex() {
        int index = 1;
        float[] speeds = MediaPlayer.getInstance().getTransformMatrix();
        float currentSpeed = MediaPlayer.getInstance().getSpeed();
        for (int i = 0; i < speeds.length; i++) {
            if (currentSpeed == speeds[i]) {
                index = i;
                break;
            }
        }
        return index;
    }

    private void onSpeedSelected(Pair pair) {
        dismiss();
        // The cast relies on buildSpeedOptions storing a Float as the second element of each pair.
        MediaPlayer.getInstance().setSpeed((Float) pair.second);
        if (speedListener != null) {
            speedListener.onPairSelected(pair);
        }
        // PlaySpeedChangeEvent carries no value, so it is posted after setSpeed. Subscribers then
        // read the new speed from the player.
        EventBus.getDefault().post(new PlaySpeedChangeEvent());
    }

    /**
     * Optional; the speed is applied to the player whether or not a listener is set.
     */
    public void setSpeedListener(PairAdapter.OnPairSelectedListener speedListener) {
        this.speedListener = speedListener;
    }
}
