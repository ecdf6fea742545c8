/*
 * Lists the player's subtitle tracks with the current one checked, and adds SubtitleFootView as a
 * header for the external, local and online subtitle choices. The constructor reads the track list
 * and the current track from the MediaPlayer singleton once, then wraps the track adapter with the
 * footer as header. A pick is applied directly unless ExoPlayer is active and the track is not
 * natively supported. In that case the user is offered a switch to VLC, or an install request is
 * broadcast. One OnSubtitleSelectedListener is shared with the footer, so it hears choices from
 * both parts.
 */
package com.torlabex.download.engine.player.cover;

import app.res.ids.CommonStringIds;
import app.res.ids.DrawableIds;
import app.res.ids.LayoutIds2;
import app.res.ids.StyleIds;
import app.res.ids.ViewIds;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.common.util.CollectionUtils;
import com.kk.taurus.playerbase.player.SubtitleTrack;
import com.torlabex.download.engine.player.MediaPlayer;
import com.torlabex.download.engine.util.SubtitleUtils;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.dalmelia.lib.uitls.DialogUtils;
import com.dalmelia.lib.uitls.ThreadUtils;
import com.dalmelia.lib.widget.RecyclerViewForEmpty;

import adapter.HeaderAdapterWrapper;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.List;

public class SubtitleSelectView extends LinearLayout {

    private RecyclerViewForEmpty recyclerView;

    private OnSubtitleSelectedListener mOnSubtitleSelectedListener;
    private SubtitleFootView subtitleFootView;

    /**
     * onTrackSelected gets the chosen track and whether it was applied after a VLC switch; footer
     * rows pass null and false. onSubtitleIndexSelected comes only from the footer's adjust
     * buttons.
     */
    public interface OnSubtitleSelectedListener {
        void onTrackSelected(SubtitleTrack trackInfo, boolean isApply);
        void onSubtitleIndexSelected(MediaPlayer.SubtitleIndex index);
    }

    public SubtitleSelectView(Context context) {
        super(context);

        LayoutInflater.from(context).inflate(LayoutIds2.subtitleSelectView, this);
        bindView(this);

        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        List<SubtitleTrack> infoBeans = MediaPlayer.getInstance().getSubtitleTracks();
        // The selected index is worked out before the adapter is built, so the first bind already
        // checks the current row.
        SubtitleTrackAdapter adapter = new SubtitleTrackAdapter(infoBeans, getSelectIndex(infoBeans));
        recyclerView.setLayoutManager(layoutManager);

        subtitleFootView = new SubtitleFootView(getContext());
        // The footer is added to the wrapper as its header view, and the wrapper, not the track
        // adapter, is set on the RecyclerView.
        HeaderAdapterWrapper headerAdapterWrapper = new HeaderAdapterWrapper(adapter);
        headerAdapterWrapper.addHeaderView(subtitleFootView);
        recyclerView.setAdapter(headerAdapterWrapper);
    }

    private void bindView(View rootView) {
        recyclerView = rootView.findViewById(ViewIds.recyclerView);
    }

    /**
     * Returns the index of the first track that equals getSubtitleTrack(). It returns -1 for a
     * null or empty list or when nothing matches, and -1 leaves every row unchecked.
     */
    private int getSelectIndex(List<SubtitleTrack> infoBeans) {
        if (!CollectionUtils.isEmpty(infoBeans)) {
            SubtitleTrack subtitleTrack = MediaPlayer.getInstance().getSubtitleTrack();
            for (int i = 0; i < infoBeans.size(); i++) {
                if (infoBeans.get(i).equals(subtitleTrack)) {
                    return i;
                }
            }
        }
        return -1;
    }

    public void setOnSubtitleSelectedListener(OnSubtitleSelectedListener listener) {
        this.mOnSubtitleSelectedListener = listener;
        // Forwarding to the footer lets one listener cover both parts; the field stays null until
        // this is called, and the null checks skip callbacks until then.
        subtitleFootView.setOnSubtitleSelectedListener(listener);
    }

    class SubtitleTrackAdapter extends RecyclerView.Adapter {
        /**
         * -1 leaves every row unchecked; selectTrack replaces it with the picked position.
         */
        private int selectedIndex;

        private List subtitleBeans;

        public SubtitleTrackAdapter(final List subtitleBeans, int selectedIndex) {
            this.subtitleBeans = subtitleBeans;
            this.selectedIndex = selectedIndex;
        }

        private void bindItem(TrackViewHolder holder, final int position) {
            final SubtitleTrack beanData = (SubtitleTrack) subtitleBeans.get(position);
            holder.titleTV.setText(SubtitleUtils.getDisplayName(beanData, position));
            // Both the selected state and the check icon come from selectedIndex, so one
            // notifyDataSetChanged after a change redraws the old and new rows.
            holder.clickView.setSelected(position == selectedIndex);
            holder.checkIV.setVisibility(position == selectedIndex ? VISIBLE : GONE);

            // The click handler captures this bind's track and position.
            holder.clickView.setOnClickListener(v -> onItemClick(beanData, position, v));
        }

        /**
         * The player switches track first, then the index is updated and every row redrawn, and
         * the listener is told last.
         */
        private void selectTrack(SubtitleTrack subtitleTrack, int position, boolean isApply) {
            MediaPlayer.getInstance().selectSubtitleTrack(subtitleTrack);
            selectedIndex = position;
            notifyDataSetChanged();

            if (null != mOnSubtitleSelectedListener) {
                mOnSubtitleSelectedListener.onTrackSelected(subtitleTrack, isApply);
            }
        }

        private void onItemClick(final SubtitleTrack beanData, final int position, final View clickView) {
            onTrackClicked(beanData, position);
        }

        /**
         * Passes isApply true, which marks a selection made after a VLC switch apart from a direct
         * pick (false).
         */
        private void selectTrackAfterDelay(final SubtitleTrack beanData, final int position) {
            selectTrack(beanData, position, true);
        }

        private void onVlcConfirm(final SubtitleTrack beanData, final int position, DialogInterface dialog, int which) {
            // 需要切换vlc内核，然后延迟设置。
            MediaPlayer.getInstance().switchPlayerKeepPosition(MediaPlayer.PlayerType.VLC);
            // The captured track and position make the delayed selection target the row that was
            // tapped.
            ThreadUtils.postDelayed(() -> selectTrackAfterDelay(beanData, position), 1000L);
        }

        private void onTrackClicked(final SubtitleTrack beanData, final int position) {
            if (beanData.isDisabled || !MediaPlayer.getInstance().isExoPlayer() || SubtitleUtils.isNativelySupported(beanData)){
                // 未选择字幕，或者设置index的方式而非外挂字幕，直接设置
                selectTrack(beanData, position, false);
            } else {
                // With VLC supported, a dialog asks to switch, and cancel does nothing further.
                // Otherwise a local broadcast carries the install title and no track is selected.
                if (MediaPlayer.getInstance().isVlcSupported()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(SubtitleSelectView.this.getContext(), StyleIds.dialog_theme);
                    builder.setMessage(CommonStringIds.switchToVlcMessage);
                    builder.setPositiveButton(CommonStringIds.switchToVlc, (dialog, which) -> onVlcConfirm(beanData, position, dialog, which));
                    builder.setNegativeButton(android.R.string.cancel, null);

                    buildDialog(getContext(), builder);
                } else {
                    Intent intent = new Intent();
                    intent.setAction("com.action.player.vlc.install");
                    intent.putExtra("title", Framework.getContext().getString(CommonStringIds.vlcInstallTitle));
                    LocalBroadcastManager.getInstance(Framework.getContext()).sendBroadcast(intent);
                }
            }
        }

        private AlertDialog buildDialog(Context context, AlertDialog.Builder builder) {
            AlertDialog dialog = DialogUtils.create(builder);
            // With no dialog, the window sizing is skipped and null is returned.
            if (null != dialog) {
                final Window window = dialog.getWindow();
                // The width is 80% of the shorter screen side. For example, 1080×2340 gives 864
                // px.
                final int width = (int) (Math.min(ThreadUtils.getScreenWidth(context), ThreadUtils.getScreenHeight(context)) * 0.8);
                window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
                window.setBackgroundDrawableResource(DrawableIds.dialogBackground);
            }

            return dialog;
        }

        @Override
        public TrackViewHolder onCreateViewHolder(ViewGroup p, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(p.getContext());
            return new TrackViewHolder(inflater.inflate(LayoutIds2.subtitleTrackItem, p, false));
        }

        @Override
        public int getItemCount() {
            // A null or empty list gives zero track rows instead of throwing.
            return subtitleBeans != null && subtitleBeans.size() != 0 ? subtitleBeans.size() : 0;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((TrackViewHolder) holder, position);
        }

        class TrackViewHolder extends RecyclerView.ViewHolder {
            public TextView titleTV;
            public ImageView checkIV;
            public View clickView;

            public TrackViewHolder(View itemView) {
                super(itemView);

                titleTV = itemView.findViewById(ViewIds.titleTV);
                checkIV = itemView.findViewById(ViewIds.checkIV);
                clickView = itemView.findViewById(ViewIds.clickView);
            }
        }
    }
}
