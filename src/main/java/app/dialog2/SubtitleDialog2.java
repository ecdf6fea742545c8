/*
 * Non-cancelable dialog for choosing a target subtitle language for one media item and subtitle
 * track. It preselects the language that matches the device locale and lets the user change it
 * through a popup SubtitleLanguageView. On confirm it passes the item, the chosen code and the
 * SubtitleIndex to SubtitleHelper.translateSubtitle, calls an optional click listener, and closes.
 * selectedLanguage is the state shared by the constructor, the popup and confirm.
 */
package app.dialog2;

import subtitle.SubtitleCatalog;
import app.player.SubtitleHelper;
import app.player.SubtitleLanguage;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galvalia.music.base.ui.view.SubtitleLanguageView;
import com.torlabex.download.engine.db.MusicItemInfo;
import com.torlabex.download.engine.player.MediaPlayer;
import com.dalmelia.lib.uitls.DensityUtils;
import com.dalmelia.lib.uitls.TaskExecutor;
import com.dalmelia.lib.uitls.ThreadUtils;

import java.util.List;
import java.util.Locale;

import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.ViewIds;

public class SubtitleDialog2 extends Dialog {

    private TextView currentLanguageText;
    private View languageRow;
    private View confirmButton;
    private View cancelButton;

    /**
     * Set in the constructor from findDefaultLanguage and replaced on each popup selection.
     */
    private SubtitleLanguage selectedLanguage;
    private MusicItemInfo musicItem;
    private MediaPlayer.SubtitleIndex subtitleIndex;

    public SubtitleDialog2(Context context, MusicItemInfo musicItem, MediaPlayer.SubtitleIndex subtitleIndex) {
        super(context);
        setContentView(LayoutIds.dialog_subtitle);
        initViews();
        setCancelable(false);

        this.musicItem = musicItem;
        this.subtitleIndex = subtitleIndex;

        SubtitleLanguage subtitleLanguage = findDefaultLanguage(context);
        this.selectedLanguage = subtitleLanguage;
        currentLanguageText.setText(subtitleLanguage.displayName);

        DensityUtils.setWidthRatio(this.getWindow(), 0.8f);
        this.getWindow().setBackgroundDrawableResource(DrawableIds.dialog_bg);
    }

    private void initViews() {
        currentLanguageText = findViewById(ViewIds.language_text);
        languageRow = findViewById(ViewIds.language_row);
        confirmButton = findViewById(ViewIds.action_button);
        cancelButton = findViewById(ViewIds.cancel_button);

        languageRow.setOnClickListener(this::onLanguageClick);
        confirmButton.setOnClickListener(this::onConfirmClick);
        cancelButton.setOnClickListener(this::onCancelClick);
    }

    // Picks the language matching the device locale, or the default one.
    private SubtitleLanguage findDefaultLanguage(Context context) {
        List<SubtitleLanguage> languages = SubtitleCatalog.getLanguages(context);
        SubtitleLanguage subtitleLanguage = null;
        for (SubtitleLanguage item : languages) {
            // Matching uses only the bare language code. A device set to French (Canada) gives
            // "fr" and selects the first catalog entry whose languageCode is "fr", whatever the
            // region.
            if (item.languageCode.equals(Locale.getDefault().getLanguage())) {
                subtitleLanguage = item;
                break;
            }
        }
        if (subtitleLanguage == null) {
            subtitleLanguage = SubtitleLanguage.getDefault();
        }
        return subtitleLanguage;
    }

    private void onLanguageClick(View view) {
        showLanguagePopup();
    }

    private void onConfirmClick(View view) {
        confirm();
    }

    private void onCancelClick(View view) {
        close();
    }

    private void confirm() {
        // Translation is handed to TaskExecutor before the listener runs, so the listener cannot
        // assume translation has finished. The listener also receives a null View.
        TaskExecutor.execute(this::saveSubtitleLanguage, true);

        if (confirmListener != null) {
            confirmListener.onClick(null);
        }
        this.dismiss();
    }

    private void saveSubtitleLanguage() {
        // Reads selectedLanguage.code when the task runs, which is after the user's last choice,
        // since the dialog closes on confirm.
        SubtitleHelper.translateSubtitle(getContext(), musicItem, selectedLanguage.code, subtitleIndex);
    }

    private void close() {
        this.dismiss();
    }

    private void showLanguagePopup() {
        // A new popup is built on every click, and its selection callback closes it.
        PopupWindow popup = new PopupWindow(getContext());
        View contentView = LayoutInflater.from(getContext()).inflate(LayoutIds.popup_subtitle_language, null);
        SubtitleLanguageView languageView = contentView.findViewById(ViewIds.language_view);
        languageView.checkAndAddDefaultLanguage();
        languageView.setSelectLanguage(this.selectedLanguage);
        languageView.setOnSelectListener(subtitleLanguage -> onLanguageSelected(popup, subtitleLanguage));
        // The size comes from the screen: on a 1080 by 2400 screen the popup is 756 wide and 1320
        // high, both truncated by the int cast. The height reads the screen size through
        // ThreadUtils.getContext() rather than the dialog context.
        popup.setWidth((int) (0.7 * ThreadUtils.getScreenWidth(getContext())));
        popup.setHeight((int) (0.55 * ThreadUtils.getScreenHeight(ThreadUtils.getContext())));
        popup.setContentView(contentView);
        popup.setOutsideTouchable(true);
        // 0xFFFFFF has a zero alpha byte, so this background is fully transparent; it is set so
        // the outside-touchable popup can be closed by touches outside it.
        popup.setBackgroundDrawable(new ColorDrawable(0xFFFFFF));
        popup.setFocusable(true);
        popup.showAsDropDown(findViewById(ViewIds.language_text),0 , 0);
    }

    /**
     * Updates both the stored choice and the row text before closing the popup, so a later confirm
     * sends this language.
     */
    private void onLanguageSelected(PopupWindow popup, SubtitleLanguage subtitleLanguage) {
        this.selectedLanguage = subtitleLanguage;
        currentLanguageText.setText(subtitleLanguage.displayName);
        popup.dismiss();
    }

    /**
     * Optional; confirm calls it only when it is non-null.
     */
    private View.OnClickListener confirmListener;
    public void setOnConfirmListener(View.OnClickListener listener) {
        confirmListener = listener;
    }

}
