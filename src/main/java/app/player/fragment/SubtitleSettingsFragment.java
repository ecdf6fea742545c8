/*
 * Shows and controls one subtitle track of a media item, chosen by the index argument, through a
 * single-line view and a scrollable multi-line view of its cues. After the view is created, and
 * again on every SubtitleFileChangedEvent from EventBus, both lists are loaded on TaskExecutor and
 * their views are updated through ThreadUtils.post, which also hides the loading container. The
 * on/off switch writes SubtitleSettings and forwards the change when casting. A time-adjust view
 * shifts the single-line view by an offset, which can be set by tapping a line. The
 * multiLineHidden flag decides which of the two views is visible and sets the toggle's selected
 * state.
 */
package app.player.fragment;

import app.player.SubtitleHelper;

import app.cast2.CastSubtitleUtils;

import app.dialog2.SubtitleDialog2;

import app.resources.LayoutIds;
import app.resources.ResourceIdGroupG;
import app.resources.StringIds;

import app.base.LazyLoadFragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.HorizontalScrollView;
import android.widget.Switch;

import com.galvalia.app.youtube.api.util.SubtitleCueUtils;
import com.galvalia.music.base.ui.view.AdjustVideoTimeView;
import com.galvalia.music.base.ui.view.MulLineSubtitleView;
import com.galvalia.music.base.ui.view.SingleLineSubtitleView;
import com.google.android.gms.common.util.CollectionUtils;
import com.torlabex.download.engine.db.MusicItemInfo;
import com.torlabex.download.engine.event.SubtitleFileChangedEvent;
import com.torlabex.download.engine.player.MediaPlayer;
import com.torlabex.download.engine.util.SubtitleSettings;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.dalmelia.lib.uitls.TaskExecutor;
import com.dalmelia.lib.uitls.ThreadUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.List;

import toast.ToastUtils;

public class SubtitleSettingsFragment extends LazyLoadFragment {
    private MulLineSubtitleView multiLineView;
    private Switch subtitleSwitch;
    private AdjustVideoTimeView videoTimeView;
    private View adjustButton;
    private SingleLineSubtitleView singleLineView;
    private ViewGroup subtitleContainer;
    private View locateButton;
    private View toggleView;
    private HorizontalScrollView scrollView;
    private MusicItemInfo musicItem;
    /**
     * Starts true, so the single-line view is shown first; setMultiLineHidden and the apply
     * methods keep both views' visibility in step with this flag.
     */
    private boolean multiLineHidden = true;

    private void bindViews(View root) {
        multiLineView = root.findViewById(ResourceIdGroupG.multi_line_subtitle_view);
        subtitleSwitch = root.findViewById(ResourceIdGroupG.subtitle_switch);
        videoTimeView = root.findViewById(ResourceIdGroupG.adjust_video_time_view);
        adjustButton = root.findViewById(ResourceIdGroupG.adjust_button);
        singleLineView = root.findViewById(ResourceIdGroupG.single_line_subtitle_view);
        subtitleContainer = root.findViewById(ResourceIdGroupG.subtitle_container);
        toggleView = root.findViewById(ResourceIdGroupG.toggle_view);
        scrollView = root.findViewById(ResourceIdGroupG.subtitle_scroll_view);
        locateButton = root.findViewById(ResourceIdGroupG.locate_button);
        toggleView.setOnClickListener(v -> onToggleClick(v));
        adjustButton.setOnClickListener(v -> onAdjustClick(v));
        root.findViewById(ResourceIdGroupG.more_button).setOnClickListener(v -> onMoreClick(v));
        locateButton.setOnClickListener(v -> onFixClick(v));
    }

    /**
     * hideSubtitleContainer passes autoScroll as false, so the list is scrolled to the playback
     * position only by an explicit toggle.
     */
    private void setMultiLineHidden(boolean hidden, boolean autoScroll) {
        multiLineHidden = hidden;
        multiLineView.setVisibility(multiLineHidden ? View.GONE : View.VISIBLE);
        singleLineView.setVisibility(multiLineHidden ? View.VISIBLE : View.GONE);
        toggleView.setSelected(multiLineHidden);
        if (!multiLineHidden && autoScroll) {
            scrollToCurrentLine();
        }
    }

    private void onFixClick(View v) {
        showLineEditor();
    }

    private void hideSubtitleContainer() {
        if (subtitleContainer == null) {
            return;
        }

        // Only when the container was on screen does a finished load switch to the multi-line view
        // and show a toast; in every case the container is then hidden.
        if (subtitleContainer.isShown()) {
            setMultiLineHidden(false, false);
            ToastUtils.makeText(Framework.getContext(), StringIds.subtitle_loaded).show();
        }

        subtitleContainer.setVisibility(View.GONE);
    }

    private MusicItemInfo getMusicItemInfo() {
        return (MusicItemInfo) getArguments().getSerializable("musicItemInfo");
    }

    private MediaPlayer.SubtitleIndex getSubtitleIndex() {
        // A missing index reads as 0, so only 1 selects SUB2 and every other value means SUB1.
        int index = getArguments().getInt("index");
        return index == 1 ? MediaPlayer.SubtitleIndex.SUB2 : MediaPlayer.SubtitleIndex.SUB1;
    }

    private void onMoreClick(View v) {
        saveSubtitles();
    }

    private void onToggleClick(View v) {
        toggleMultiLine();
    }

    private void onAdjustClick(View v) {
        showVideoAdjust();
    }

    private void onDelayedHideClick(View v) {
        // Shows the container and hides it again 6000 later, unless a load that finishes sooner
        // has already hidden it.
        showContainer();
        ThreadUtils.postDelayed(() -> {
            if (subtitleContainer != null) {
                subtitleContainer.setVisibility(View.GONE);
            }
        }, 6000);
    }

    private void onSwitchChanged(CompoundButton buttonView, boolean isChecked) {
        SubtitleSettings.setCurrentSubtitleEnabled(getSubtitleIndex(), isChecked);
        // Converts the enum into the 1-based number shown in the toast title: SUB1 gives 1, SUB2
        // gives 2.
        int index = getSubtitleIndex() == MediaPlayer.SubtitleIndex.SUB1 ? 1 : 2;
        String title = getString(StringIds.subtitle_title_format, getString(StringIds.subtitle), index);
        int tipRes = isChecked ? StringIds.subtitle_enabled_tip : StringIds.subtitle_disabled_tip;
        ToastUtils.info(Framework.getContext(), getString(tipRes, title)).show();

        int switchTextRes = isChecked ? StringIds.subtitle_switch_on : StringIds.subtitle_switch_off;
        subtitleSwitch.setText(switchTextRes);

        // When casting, the change is also applied to this item and track through
        // CastSubtitleUtils.
        if (MediaPlayer.getInstance().isCasting()) {
            CastSubtitleUtils.setSubtitleActive(musicItem, getSubtitleIndex(), isChecked);
        }
    }

    private void onSubtitleLineClick(SubtitleCueUtils.SubtitleCue line) {
        // While the adjust view is open, a tap sets an offset instead of seeking: the cue start is
        // scaled by 1000 and subtracted from the playback position, so position 65000 with a cue
        // starting at 62.5 gives 65000 - 62500 = 2500.
        if (videoTimeView.isShown()) {
            int currentPosition = MediaPlayer.getInstance().getCurrentPosition();
            int targetTime = (int) (line.start * 1000.0);
            int offset = currentPosition - targetTime;
            videoTimeView.onAdjusted(offset);
        } else {
            // Otherwise playback jumps to the cue's seek position.
            MediaPlayer.getInstance().seekTo(line.getSeekPosition());
            ToastUtils.success(Framework.getContext(), StringIds.subtitle_seek_tip).show();
        }
    }

    private void applyMultiLineData(List lines) {
        // The load runs in a background task, so the context or view may be gone by the time the
        // result is posted.
        if (getContext() == null || multiLineView == null) {
            return;
        }
        multiLineView.updateData(lines, musicItem, getSubtitleIndex());
        // Visibility follows multiLineHidden rather than the data, keeping the current mode.
        multiLineView.setVisibility(multiLineHidden ? View.GONE : View.VISIBLE);
        hideSubtitleContainer();
    }

    private void fetchMultiLine() {
        List lines = queryLines();
        // Lines are read inside the TaskExecutor task; only the view update goes through
        // ThreadUtils.post.
        ThreadUtils.post(() -> applyMultiLineData(lines));
    }

    private void applySingleLineData(List lines) {
        if (singleLineView == null) {
            return;
        }
        singleLineView.updateData(lines, musicItem, getSubtitleIndex());
        // Position tracking starts only when there are entries; with none, the toggle and the
        // scroll view are hidden as well.
        if (!CollectionUtils.isEmpty(lines)) {
            singleLineView.startUpdatePosition();
        }
        singleLineView.setVisibility(multiLineHidden ? View.VISIBLE : View.GONE);
        toggleView.setVisibility(CollectionUtils.isEmpty(lines) ? View.GONE : View.VISIBLE);
        scrollView.setVisibility(CollectionUtils.isEmpty(lines) ? View.GONE : View.VISIBLE);
        hideSubtitleContainer();
    }

    private void fetchSingleLine() {
        // Single-line entries come from readSubtitleEntries and multi-line ones from
        // getSubtitleList, both for the same item and track.
        List lines = SubtitleHelper.readSubtitleEntries(Framework.getContext(), musicItem, getSubtitleIndex());
        ThreadUtils.post(() -> applySingleLineData(lines));
    }

    private List queryLines() {
        return SubtitleHelper.getSubtitleList(getContext(), musicItem, getSubtitleIndex());
    }

    private void showVideoAdjust() {
        // The adjust view needs cues to adjust against, so an empty multi-line list only shows a
        // warning.
        if (CollectionUtils.isEmpty(multiLineView.getData())) {
            ToastUtils.warning(Framework.getContext(), StringIds.no_subtitle).show();
            return;
        }
        adjustButton.setVisibility(View.GONE);
        videoTimeView.setVisibility(View.VISIBLE);
    }

    private void toggleMultiLine() {
        setMultiLineHidden(!multiLineHidden, true);
    }

    private void saveSubtitles() {
        // Resets the horizontal scroll before acting.
        scrollView.scrollTo(0, 0);

        // With cues loaded, the track is removed; with none, a SUB2 fragment sends a
        // subtitle-changed notice instead and a SUB1 fragment only shows a warning.
        if (!CollectionUtils.isEmpty(multiLineView.getData())) {
            SubtitleHelper.removeSubtitle(getContext(), musicItem, getSubtitleIndex());
            ToastUtils.success(Framework.getContext(), StringIds.subtitle_removed).show();
        } else if (getSubtitleIndex() == MediaPlayer.SubtitleIndex.SUB2) {
            SubtitleHelper.notifySubtitleChanged(musicItem, MediaPlayer.SubtitleIndex.SUB2, true, false);
        } else {
            ToastUtils.warning(Framework.getContext(), StringIds.no_subtitle).show();
        }
    }

    private void showLineEditor() {
        // Always opens the editor for SUB2, whatever this fragment's index; confirming shows the
        // container briefly.
        SubtitleDialog2 dialog = new SubtitleDialog2(getContext(), musicItem, MediaPlayer.SubtitleIndex.SUB2);
        dialog.setOnConfirmListener(v -> onDelayedHideClick(v));
        dialog.show();
    }

    private void reloadAll() {
        // The two loads start independently, so either may finish first, and each hides the
        // container on its own.
        loadSingleLineAsync();
        loadMultiLineAsync();
    }

    private void loadMultiLineAsync() {
        TaskExecutor.execute(() -> fetchMultiLine(), true);
    }

    private void loadSingleLineAsync() {
        TaskExecutor.execute(() -> fetchSingleLine(), true);
    }

    private void scrollToCurrentLine() {
        if (CollectionUtils.isEmpty(multiLineView.getData())) {
            ToastUtils.warning(Framework.getContext(), StringIds.no_subtitle).show();
            return;
        }

        // Scroll to the last line that starts at or before the current playback second
        int targetPos = MediaPlayer.getInstance().getCurrentPosition() / 1000;
        // Past the last line's start, the last line is the target.
        int targetIndex = multiLineView.getData().size() - 1;
        // Times are rounded to whole seconds before comparing: position 12500 gives 12, and times
        // 3.2, 10.6 and 14.1 round to 3, 11 and 14, so the loop stops at index 2 and targets index
        // 1.
        for (int i = 0; i < multiLineView.getData().size(); i++) {
            long lineStart = Math.round(((SubtitleCueUtils.SubtitleItem) multiLineView.getData().get(i)).time);
            if (lineStart > targetPos) {
                targetIndex = i - 1;
                break;
            }
        }
        // If even the first line starts later than the target, targetIndex is -1 and the clamp
        // scrolls to the top.
        multiLineView.scrollToPosition(Math.max(0, targetIndex));
    }

    private void showContainer() {
        if (subtitleContainer != null) {
            subtitleContainer.setVisibility(View.VISIBLE);
        }
    }

    private void refreshToggleState() {
        toggleView.setSelected(multiLineHidden);
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutIds.fragment_subtitle_settings, container, false);
    }

    public List getSingleLineData() {
        // Both getters read the views directly, so they must not be called before onViewCreated
        // binds them.
        return singleLineView.getData();
    }

    public List getMultiLineData() {
        return multiLineView.getData();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Registered for the whole attachment, so events can arrive before the views are bound;
        // onSubtitleFileChanged checks subtitleSwitch for that case.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
    }

    /**
     * 字幕切换
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSubtitleFileChanged(SubtitleFileChangedEvent event) {
        if (subtitleSwitch == null) {
            return;
        }
        // The listener is attached in onViewCreated, so if the stored state differs from the
        // switch, this runs onSwitchChanged, which writes the same value back, shows a toast and
        // updates casting.
        subtitleSwitch.setChecked(SubtitleSettings.isCurrentSubtitleEnabled(getSubtitleIndex()));
        refreshToggleState();
        reloadAll();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        bindViews(view);
        musicItem = getMusicItemInfo();
        // Gives the adjust view the item and track it shifts; its listener previews offsets on the
        // single-line view.
        videoTimeView.attacheInfo(musicItem, getSubtitleIndex());
        videoTimeView.setOnVideoAdjustListener(new AdjustVideoTimeView.OnVideoAdjustListener() {
            @Override
            public void onDismissed(long seconds) {
                adjustButton.setVisibility(View.VISIBLE);
                videoTimeView.setVisibility(View.GONE);
                // Only a result of zero reloads the single-line entries; any other value leaves
                // the view with the offsets applied through onAdjustChanged.
                if (seconds == 0) {
                    loadSingleLineAsync();
                }
            }

            @Override
            public void onAdjustChanged(long offset) {
                singleLineView.onAdjusted(offset);
            }
        });
        // The saved state is set before the listener is attached, so restoring it neither shows a
        // toast nor rewrites the setting.
        subtitleSwitch.setChecked(SubtitleSettings.isCurrentSubtitleEnabled(getSubtitleIndex()));
        subtitleSwitch.setText(subtitleSwitch.isChecked() ? StringIds.subtitle_switch_on : StringIds.subtitle_switch_off);
        subtitleSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> onSwitchChanged(buttonView, isChecked));
        singleLineView.setOnSubtitleLineClickListener(line -> onSubtitleLineClick(line));
        refreshToggleState();
        reloadAll();
    }
}
