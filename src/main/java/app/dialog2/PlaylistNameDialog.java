/*
 * Dialog that names a playlist. It either renames an existing PlayListInfo or inserts a new one
 * into the music database, then passes the result to the save listener and closes. The constructor
 * pre-fills the name field, shows a live character count, and asks for the soft keyboard on a
 * later main-loop pass. A source label names the site for media type 1 and the first installed
 * music app otherwise; tapping it opens source settings. Values from setMediaType and
 * setThirdPartyPlaylistId are stored only when a new playlist is created.
 */
package app.dialog2;

import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;
import android.text.Editable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.galvalia.music.base.util.NavigationUtils;
import com.torlabex.download.engine.db.MusicDbHelper;
import com.torlabex.download.engine.db.PlayListInfo;
import com.torlabex.whatsapp.sticker.base.BaseConstants;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.dalmelia.lib.uitls.DensityUtils;
import com.dalmelia.lib.uitls.ThreadUtils;
import com.dalmelia.lib.widget.TransparentBackgroundDialog;

import app.resources.LayoutIds;
import app.resources.StringIds;
import app.resources.ViewIds;

import api.ApiUrls;

public class PlaylistNameDialog extends TransparentBackgroundDialog {
    public interface PlaylistSaveListener {
        void onSaved(PlayListInfo playListInfo);
    }

    private EditText nameInput;
    private PlayListInfo playlist;
    /**
     * Copied onto newly inserted playlists only; a rename leaves the stored record's value as it
     * was.
     */
    private String thirdPartyPlaylistId;
    private PlaylistSaveListener listener;
    /**
     * Saved on new playlists. A value of 1 makes the source label show the site name; any other
     * value shows the installed-app name.
     */
    private int mediaType = 0;
    private TextView sourceLabel;
    private ViewGroup musicLibraryRow;
    private View saveButton;
    private View sourceButton;
    private View cancelButton;

    /**
     * Create-mode constructor: with no PlayListInfo, saving inserts a new playlist.
     */
    public PlaylistNameDialog(Context context, String title) {
        this(context, null, title);
    }

    public PlaylistNameDialog(Context context, PlayListInfo info, String title) {
        super(context);
        setContentView(LayoutIds.playlistNameDialog);

        bindViews();

        DensityUtils.setWidthRatio(getWindow(), 0.78f);

        // A non-null info puts the dialog in rename mode. setMediaType runs after bindViews
        // because it writes to sourceLabel.
        playlist = info;
        if (info != null) {
            setMediaType(info.playlistMediaType);
        }
        TextView titleView = findViewById(ViewIds.headerText);
        nameInput = findViewById(ViewIds.nameInput);
        TextView hintView = findViewById(ViewIds.countText);

        musicLibraryRow.setVisibility(Framework.getConfig().supportMusicLibrary() ? View.VISIBLE : View.GONE);

        // An explicit title wins over the playlist's name. For example, title "" with info.name
        // "Road" pre-fills "Road", while both empty leave the field blank.
        String playlistTitle = (info != null && !TextUtils.isEmpty(info.name)) ? info.name : null;
        String initialName = !TextUtils.isEmpty(title) ? title : playlistTitle;
        if (!TextUtils.isEmpty(initialName)) {
            nameInput.setText(initialName);
            // Selecting the whole text lets the first keystroke replace the pre-filled name.
            nameInput.setSelection(0, initialName.length());

            // The rename header appears only for an existing playlist with a non-empty pre-filled
            // name; otherwise the layout's header text stays.
            if (info != null) {
                titleView.setText(StringIds.renamePlaylist);
            }
        }
        nameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Formats the current length against 150. For example, typing "Mix" passes "3" and
                // "150". The count is first shown after the first edit.
                hintView.setText(getContext().getString(StringIds.charCountFormat, String.valueOf(s.length()), "150"));
            }
        });

        // Posting defers focus and the keyboard request until after the constructor returns, on a
        // later pass of the main looper.
        new Handler().post(() -> showKeyboard(context));
    }

    private void bindViews() {
        nameInput = findViewById(ViewIds.nameInput);
        sourceLabel = findViewById(ViewIds.sourceLabel);
        musicLibraryRow = findViewById(ViewIds.musicLibraryRow);
        saveButton = findViewById(ViewIds.saveButton);
        sourceButton = findViewById(ViewIds.sourceLabel);
        cancelButton = findViewById(ViewIds.closeButton);

        saveButton.setOnClickListener(v -> onSaveClick(v));
        sourceButton.setOnClickListener(v -> onSettingsClick(v));
        cancelButton.setOnClickListener(v -> onCancelClick(v));
    }

    // The first installed music app names the source; otherwise the default label is used
    private String resolveSourceName(Context context) {
        StringBuffer sb = new StringBuffer();
        // Checked in this order, so the first installed package wins; with two of these apps
        // installed, the earlier one's label is returned.
        String[] pkgArray = {BaseConstants.Packages.SPOTIFY,
                BaseConstants.Packages.YT_MUSIC,
                "com.apple.android.music",
                "com.aspiro.tidal"};
        for (String pkg : pkgArray) {
            if (ThreadUtils.isAppInstalled(context, pkg)) {
                return ThreadUtils.getAppLabel(context, pkg);
            }
        }
        // Reached only when none of the packages is installed, since sb is still empty at this
        // point.
        if (sb.length() == 0) sb.append(context.getString(StringIds.defaultMusicSource));

        return sb.toString();
    }

    private void onSaveClick(View view) {
        savePlaylist();
    }

    private void onSettingsClick(View view) {
        openMusicSettings();
    }

    private void onCancelClick(View view) {
        closeDialog();
    }

    private void showKeyboard(Context context) {
        nameInput.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Without an input service the field is focused but no keyboard is requested.
        if (imm != null) {
            imm.showSoftInput(nameInput, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    private void closeDialog() {
        dismiss();
    }

    private void openMusicSettings() {
        dismiss();
        NavigationUtils.openSourceSettings(getContext());
    }

    private void savePlaylist() {
        Editable edit = nameInput.getEditableText();
        // An empty name does nothing and leaves the dialog open.
        if (edit == null || edit.length() <= 0) return;

        PlayListInfo info = playlist;
        // Rename path: updates the in-memory object and only the "name" column of the row with
        // this id.
        if (info != null) {
            info.name = edit.toString();
            ContentValues values = new ContentValues();
            values.put("name", edit.toString());
            MusicDbHelper.updatePlayListById(getContext(), playlist.id, values);
        } else {
            // Create path: the row id returned by insertPlayList is stored back on the object
            // before it reaches the listener.
            info = new PlayListInfo();
            info.thirdPlaylistId = thirdPartyPlaylistId;
            info.playlistMediaType = mediaType;
            info.name = edit.toString();
            info.id = MusicDbHelper.insertPlayList(getContext(), info);
        }
        // In both paths the listener receives the same info object, either renamed or newly
        // inserted.
        if (listener != null) {
            listener.onSaved(info);
        }
        dismiss();
    }

    public void setListener(PlaylistSaveListener playlistSaveListener) {
        listener = playlistSaveListener;
    }

    /**
     * Also called from the constructor for existing playlists; each call rewrites and underlines
     * the source label.
     */
    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
        if (mediaType == 1) {
            sourceLabel.setText(getContext().getString(StringIds.sourceTitleFormat, ApiUrls.getSiteName()));
        } else {
            sourceLabel.setText(getContext().getString(StringIds.sourceTitleFormat, resolveSourceName(getContext())));
        }
        // OR-ing keeps any existing paint flags while adding the underline.
        sourceLabel.setPaintFlags(sourceLabel.getPaintFlags() | TextPaint.UNDERLINE_TEXT_FLAG);
    }

    public void setThirdPartyPlaylistId(String thirdPartyPlaylistId) {
        this.thirdPartyPlaylistId = thirdPartyPlaylistId;
    }
}
