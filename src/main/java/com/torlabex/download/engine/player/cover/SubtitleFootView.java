/*
 * Builds the footer of the subtitle picker: two external subtitle rows, each with a check mark and
 * an adjust button, plus local and online subtitle entries. The constructor inflates the layout,
 * binds the views and sets every row from SubtitleSettings. An external row shows only when a file
 * exists for its index, and the local and online entries show only when neither file exists.
 * Toggling an external row flips its selected state, saves it in SubtitleSettings and notifies the
 * listener. The adjust buttons report their index, and the local and online entries post an
 * EventBus event before notifying. The listener is set after construction, and every callback
 * checks it for null.
 */
package com.torlabex.download.engine.player.cover;

import app.res.ids.CommonStringIds;
import app.res.ids.LayoutIds2;
import app.res.ids.ViewIds;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torlabex.download.engine.event.JumpLocalSubtitleEvent;
import com.torlabex.download.engine.event.JumpOnlineSubtitleEvent;
import com.torlabex.download.engine.player.MediaPlayer;
import com.torlabex.download.engine.util.SubtitleSettings;

import org.greenrobot.eventbus.EventBus;

public class SubtitleFootView extends LinearLayout {

    private View externalSubtitle1VG;
    private TextView subTitle1TV;
    private ImageView checked1IV;
    private ImageView adjust1IV;

    private View externalSubtitle2VG;
    private TextView subTitle2TV;
    private ImageView checked2IV;
    private ImageView adjust2IV;

    private View onlineSubtitleVG;
    private View localSubtitleVG;

    private SubtitleSelectView.OnSubtitleSelectedListener mOnSubtitleSelectedListener;

    public SubtitleFootView(Context context) {
        this(context, null);
    }

    public SubtitleFootView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Inflating into this attaches the layout's views to this LinearLayout; bindView must run
        // before any field is used below.
        LayoutInflater.from(context).inflate(LayoutIds2.subtitleFootView, this);
        bindView(this);

        // Both row titles come from one format string, filled with the index 1 or 2.
        subTitle1TV.setText(context.getString(CommonStringIds.subtitleIndexTitle, 1));
        subTitle2TV.setText(context.getString(CommonStringIds.subtitleIndexTitle, 2));

        boolean hasSubtitle1 = SubtitleSettings.hasSubtitleFile(context, MediaPlayer.SubtitleIndex.SUB1);
        externalSubtitle1VG.setVisibility(hasSubtitle1 ? View.VISIBLE : View.GONE);

        boolean hasSubtitle2 = SubtitleSettings.hasSubtitleFile(context, MediaPlayer.SubtitleIndex.SUB2);
        externalSubtitle2VG.setVisibility(hasSubtitle2 ? View.VISIBLE : View.GONE);

        // For example, with a SUB1 file and no SUB2 file, row 1 shows, row 2 is GONE, and the
        // local and online entries are both GONE.
        localSubtitleVG.setVisibility(!hasSubtitle1 && !hasSubtitle2 ? View.VISIBLE : View.GONE);
        onlineSubtitleVG.setVisibility(!hasSubtitle1 && !hasSubtitle2 ? View.VISIBLE : View.GONE);

        // Selection comes from the enabled flag, which is separate from whether a file exists, so
        // a hidden row can still be marked selected.
        boolean isCurrentSubtitle1Enabled = SubtitleSettings.isCurrentSubtitleEnabled(MediaPlayer.SubtitleIndex.SUB1);
        subTitle1TV.setSelected(isCurrentSubtitle1Enabled);
        // The check mark uses INVISIBLE so an unchecked row keeps its spacing, while the adjust
        // button uses GONE and gives up its space.
        checked1IV.setVisibility(isCurrentSubtitle1Enabled ? View.VISIBLE : View.INVISIBLE);
        adjust1IV.setVisibility(isCurrentSubtitle1Enabled ? View.VISIBLE : View.GONE);

        boolean isCurrentSubtitle2Enabled = SubtitleSettings.isCurrentSubtitleEnabled(MediaPlayer.SubtitleIndex.SUB2);
        subTitle2TV.setSelected(isCurrentSubtitle2Enabled);
        checked2IV.setVisibility(isCurrentSubtitle2Enabled ? View.VISIBLE : View.INVISIBLE);
        adjust2IV.setVisibility(isCurrentSubtitle2Enabled ? View.VISIBLE : View.GONE);
    }

    private void bindView(View rootView) {
        externalSubtitle1VG = rootView.findViewById(ViewIds.externalSubtitle1VG);
        subTitle1TV = rootView.findViewById(ViewIds.subTitle1TV);
        checked1IV = rootView.findViewById(ViewIds.checked1IV);
        adjust1IV = rootView.findViewById(ViewIds.adjust1IV);
        adjust2IV = rootView.findViewById(ViewIds.adjust2IV);

        externalSubtitle2VG = rootView.findViewById(ViewIds.externalSubtitle2VG);
        subTitle2TV = rootView.findViewById(ViewIds.subTitle2TV);
        checked2IV = rootView.findViewById(ViewIds.checked2IV);

        onlineSubtitleVG = rootView.findViewById(ViewIds.onlineSubtitleVG);
        localSubtitleVG = rootView.findViewById(ViewIds.localSubtitleVG);

        // Row clicks toggle state here; the adjust buttons below only report their index and
        // change nothing locally.
        externalSubtitle1VG.setOnClickListener((view) -> onExternalSubtitle1Clicked());
        externalSubtitle2VG.setOnClickListener((view) -> onExternalSubtitle2Clicked());
        rootView.findViewById(ViewIds.adjust1IV).setOnClickListener((view) -> {
            if (mOnSubtitleSelectedListener != null) {
                mOnSubtitleSelectedListener.onSubtitleIndexSelected(MediaPlayer.SubtitleIndex.SUB1);
            }
        });
        rootView.findViewById(ViewIds.adjust2IV).setOnClickListener((view) -> {
            if (mOnSubtitleSelectedListener != null) {
                mOnSubtitleSelectedListener.onSubtitleIndexSelected(MediaPlayer.SubtitleIndex.SUB2);
            }
        });
        localSubtitleVG.setOnClickListener((view) -> {
            // The event is posted before the listener callback, which then gets a null track with
            // isApply false.
            EventBus.getDefault().post(new JumpLocalSubtitleEvent());
            if (mOnSubtitleSelectedListener != null) {
                mOnSubtitleSelectedListener.onTrackSelected(null, false);
            }
        });
        onlineSubtitleVG.setOnClickListener((view) -> {
            EventBus.getDefault().post(new JumpOnlineSubtitleEvent());
            if (mOnSubtitleSelectedListener != null) {
                mOnSubtitleSelectedListener.onTrackSelected(null, false);
            }
        });
    }

    private void onExternalSubtitle1Clicked() {
        // The view's selected flag drives the rest: it is flipped first and each later line reads
        // it back. For example, an unchecked row becomes selected, its check and adjust icons
        // become VISIBLE, and true is saved for SUB1.
        subTitle1TV.setSelected(!subTitle1TV.isSelected());
        checked1IV.setVisibility(subTitle1TV.isSelected() ? View.VISIBLE : View.INVISIBLE);
        adjust1IV.setVisibility(subTitle1TV.isSelected() ? View.VISIBLE : View.GONE);
        SubtitleSettings.setCurrentSubtitleEnabled(MediaPlayer.SubtitleIndex.SUB1, subTitle1TV.isSelected());

        if (mOnSubtitleSelectedListener != null) {
            // The listener is called only after the new flag has been saved.
            mOnSubtitleSelectedListener.onTrackSelected(null, false);
        }
    }

    private void onExternalSubtitle2Clicked() {
        subTitle2TV.setSelected(!subTitle2TV.isSelected());
        checked2IV.setVisibility(subTitle2TV.isSelected() ? View.VISIBLE : View.INVISIBLE);
        adjust2IV.setVisibility(subTitle2TV.isSelected() ? View.VISIBLE : View.GONE);
        SubtitleSettings.setCurrentSubtitleEnabled(MediaPlayer.SubtitleIndex.SUB2, subTitle2TV.isSelected());

        if (mOnSubtitleSelectedListener != null) {
            mOnSubtitleSelectedListener.onTrackSelected(null, false);
        }
    }

    /**
     * SubtitleSelectView.setOnSubtitleSelectedListener forwards its own listener here. Until a
     * listener is set, clicks still change the settings but notify no one.
     */
    public void setOnSubtitleSelectedListener(SubtitleSelectView.OnSubtitleSelectedListener mOnSubtitleSelectedListener) {
        this.mOnSubtitleSelectedListener = mOnSubtitleSelectedListener;
    }
}
