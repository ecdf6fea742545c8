/*
 * Asks the user to confirm translating the current lyric, then runs the translation through
 * LyricTranslateHelper. The translate button first checks that a lyric with text exists, swaps the
 * two views and calls translateAsync. The helper's callback is moved onto the UI thread by
 * onTranslated, where showResult picks one of three outcomes from its flags. Each outcome,
 * including the early failure path, ends in dismiss: either with a toast or after marking the
 * lyric's metadata as translated. The cancel button dismisses without starting anything.
 */
package app.dialog2;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.galvalia.music.base.lyrics.request.LyricTranslateHelper;
import com.galvalia.music.base.lyrics.view.AdjustLyricView;
import com.dalmelia.lib.uitls.DensityUtils;
import com.dalmelia.lib.uitls.ThreadUtils;

import java.util.List;

import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.StringIds;
import app.resources.ViewIds;

import toast.ToastUtils;

public class LyricTranslateDialog extends Dialog {
    /**
     * Supplies both the lyric to translate and the metadata that saveMetadata marks afterwards. It
     * may be null, and translate checks for that before any use.
     */
    private AdjustLyricView.LyricMetadataProvider lyricSource;
    private View loadingView;
    private View resultView;
    private View translateButton;
    private View cancelButton;

    public LyricTranslateDialog(Context context, AdjustLyricView.LyricMetadataProvider lyricSource) {
        super(context);
        this.lyricSource = lyricSource;
        setContentView(LayoutIds.dialogLyricTranslate);
        initViews();
        DensityUtils.setWidthRatio(getWindow(), 0.8f);
        getWindow().setBackgroundDrawable(context.getDrawable(DrawableIds.lyricDialogBackground));
    }

    private void initViews() {
        loadingView = findViewById(ViewIds.loadingView);
        resultView = findViewById(ViewIds.resultView);
        translateButton = findViewById(ViewIds.okButton);
        cancelButton = findViewById(ViewIds.cancelButton);
        translateButton.setOnClickListener(this::onTranslateClick);
        cancelButton.setOnClickListener(this::onCancelClick);
    }

    private void onTranslateClick(View v) {
        translate();
    }

    private void onCancelClick(View v) {
        dismissDialog();
    }

    /**
     * Runs on the UI thread via onTranslated. Each of the three branches ends by dismissing, so
     * the dialog closes whatever flags the helper reports.
     */
    private void showResult(boolean result, boolean updateCache) {
        resultView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);

        if (!result) {
            showNoLyric();
        } else if (updateCache) {
            showTranslateError();
        } else {
            saveMetadata();
        }
    }

    /**
     * The lyrics list is ignored here and only the two flags are passed on. View and toast work is
     * posted to the UI thread because this callback comes from the asynchronous helper.
     */
    private void onTranslated(List lyrics, boolean result, boolean updateCache) {
        ThreadUtils.runOnUiThread(() -> showResult(result, updateCache));
    }

    private void translate() {
        // A missing source, a missing lyric or one without text (a failed load) toasts and closes
        // without starting a translation.
        if (lyricSource == null || lyricSource.getLyric() == null || TextUtils.isEmpty(lyricSource.getLyric().lineBody)) {
            ToastUtils.makeText(getContext(), StringIds.lyricNotFound).show();
            dismiss();
            return;
        }

        resultView.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
        LyricTranslateHelper.translateAsync(lyricSource.getLyric(), (lyrics, result, updateCache) -> onTranslated(lyrics, result, updateCache));
    }

    private void dismissDialog() {
        dismiss();
    }

    private void showTranslateError() {
        ToastUtils.makeText(getContext(), StringIds.lyricTranslateError).show();
        dismiss();
    }

    /**
     * Reads lyricSource without its own null check. This is reachable only after translate has
     * passed its non-null check on lyricSource.
     */
    private void saveMetadata() {
        LyricTranslateHelper.setTranslated(lyricSource.getMetadata(), true);
        dismiss();
    }

    private void showNoLyric() {
        ToastUtils.makeText(getContext(), StringIds.lyricNotFound).show();
        dismiss();
    }
}
