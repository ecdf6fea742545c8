/*
 * Drives audio track recognition. Tapping the wave view, or setting the autoIdentify argument,
 * asks for the record-audio permission, and once it is granted PermissionGrantedCallback calls
 * recognize. recognize shows the listening state and starts RecognizeManager. A result opens
 * IdentifyTrackDetailActivity with the track metadata, and a failure shows a tap-to-dismiss
 * dialog; both first return the screen to its idle state. Tapping the listening view cancels
 * recognition, and destroying the view cancels it too.
 */
package app.player.fragment;

import android.Manifest;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.base.LazyLoadFragment;
import app.dialog2.TapToDismissDialog;
import app.music.metadata.RecognizeCallback;
import app.music.metadata.RecognizeManager;
import app.resources.LayoutIds;
import app.resources.StringIds;
import app.resources.ViewIds;

import permission.PermissionUtils;

import com.galvalia.music.base.identify.RecognizeResult;
import com.galvalia.music.base.lyrics.Metadata;
import com.galvalia.music.base.ui.IdentifyActivity;
import com.galvalia.music.base.ui.IdentifyTrackDetailActivity;
import com.galvalia.music.base.ui.view.WaveView;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.dalmelia.lib.logger.SLogger;
import com.dalmelia.lib.uitls.ThreadUtils;

public class IdentifyFragment extends LazyLoadFragment {
    private TextView statusText;
    private WaveView waveView;
    private View listeningView;
    private View backButton;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Ends any recognition still running when the view goes away.
        RecognizeManager.cancel();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);


        if (getArguments() != null) {
            if (getArguments().containsKey("waveColor")) {
                // waveColor holds a color resource id, which is resolved through the context.
                waveView.setColor(getContext().getColor(getArguments().getInt("waveColor")));
            }
            if (getArguments().containsKey("waveBitmap")) {
                // waveBitmap holds a drawable resource id, decoded into the bitmap drawn at the
                // wave's center.
                waveView.setCenterBitmap(BitmapFactory.decodeResource(getResources(),
                        getArguments().getInt("waveBitmap")));
            }
        }

        waveView.setOnActionListener(() -> {
            requestPermission();
        });

        if (getArguments() != null) {
            // autoIdentify asks for the permission and starts recognition once it is granted.
            final boolean autoIdentify = getArguments().getBoolean("autoIdentify");
            if (autoIdentify) {
                requestPermission();
            }

            final boolean supportBackBtn = getArguments().getBoolean("supportBack");
            // The back button stays hidden unless supportBack is true.
            backButton.setVisibility(supportBackBtn ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(LayoutIds.identifyFragment, container, false);
    }

    private void bindViews(View view) {
        statusText = view.findViewById(ViewIds.statusText);
        waveView = view.findViewById(ViewIds.waveView);
        listeningView = view.findViewById(ViewIds.listeningView);
        backButton = view.findViewById(ViewIds.backBtn);

        listeningView.setOnClickListener(this::onListeningViewClicked);
        backButton.setOnClickListener(this::onBackButtonClicked);
    }

    private void onListeningViewClicked(View v) {
        stopRecognizing();
    }

    private void onBackButtonClicked(View v) {
        finishActivity();
    }

    private void requestPermission() {
        // PermissionGrantedCallback calls recognize only when every requested permission is
        // granted.
        PermissionUtils.requestPermissions(getActivity(), new PermissionGrantedCallback(this), Manifest.permission.RECORD_AUDIO);
    }

    /**
     * Returns the UI to idle first, then cancels the running recognition.
     */
    private void stopRecognizing() {
        stopListening();
        RecognizeManager.cancel();
    }

    private void finishActivity() {
        getActivity().finish();
    }

    private void openTrackDetail(RecognizeResult result) {
        // Returns early when the views were never bound.
        if (waveView == null) {
            return;
        }
        stopListening();
        final Metadata metadata = new Metadata(result.artist, result.track);
        metadata.ytVideoId = result.ytVideoId;
        metadata.isrc = result.isrc;
        metadata.coverUrl = result.artWorkUrl;
        // startOffset is narrowed to int by the cast.
        metadata.position = (int) result.startOffset;
        // Time since boot, stored alongside the playback position.
        metadata.timestamp = SystemClock.elapsedRealtime();
        metadata.player = "identify";
        metadata.appleMusicId = result.appleMusicId;

        Intent intent = new Intent(getContext(), IdentifyTrackDetailActivity.class);
        intent.putExtra("metadata", metadata);
        // CLEAR_TOP closes the activities above an existing detail activity in the task instead of
        // stacking a new one on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        // The host is finished only when it is an IdentifyActivity, so any other hosting screen
        // stays open.
        if (getActivity() instanceof IdentifyActivity) {
            getActivity().finish();
        }

        SLogger.d("Shazam result, value: " + result);
    }

    private void showNoMatch() {
        if (waveView == null) {
            return;
        }
        stopListening();
        new TapToDismissDialog(getActivity()).show();
    }

    // Called once the audio permission is granted
    void recognize() {
        // Package-private so PermissionGrantedCallback can call it. Results are dropped when the
        // activity is no longer alive.
        showListening();
        RecognizeManager.start(new RecognizeCallback() {
            @Override
            public void onResult(RecognizeResult result) {
                if (ThreadUtils.isActivityAlive(getContext())) {
                    openTrackDetail(result);
                }
            }

            @Override
            public void onFailure(boolean netError, boolean noMatch) {
                // netError and noMatch are not told apart; every failure shows the same dialog.
                if (ThreadUtils.isActivityAlive(getContext())) {
                    showNoMatch();
                }
            }
        });
    }

    private void showListening() {
        // Returns early when the views are unbound.
        if (listeningView == null) {
            return;
        }
        listeningView.setVisibility(View.VISIBLE);
        statusText.setText(StringIds.identifyListening);
        waveView.start();
    }

    private void stopListening() {
        waveView.stop();
        listeningView.setVisibility(View.GONE);
        // The idle tip text depends on the isFakeStatus config flag.
        statusText.setText(Framework.getConfig().isFakeStatus() ? StringIds.identifyTipFake : StringIds.identifyTip);
    }
}
