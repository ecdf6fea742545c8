/*
 * Bottom sheet that shows a saved radio station's name, artwork and similar-artist setting, with
 * buttons to edit or delete it. Edit opens CreateOrEditStationActivity with the station as the
 * data extra and closes the sheet. Delete first asks for confirmation in an AlertDialog, then
 * removes the station by its id through RadioQueryHelper, shows a toast and closes the sheet. Both
 * actions use the station object held in radioInfo.
 */
package app.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvalia.music.base.db.PRadioInfo;
import com.galvalia.music.base.ui.CreateOrEditStationActivity;
import com.galvalia.music.base.util.DialogHelper;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.dalmelia.lib.widget.FullScreenBottomSheetDialog;

import radio.RadioQueryHelper;
import res.AppIds;
import res.AppLayouts;
import res.AppStrings;
import res.AppThemes;
import res.DrawableRes;
import toast.ToastUtils;

public class RadioInfoDialog extends FullScreenBottomSheetDialog {
    private ImageView artworkView;
    private TextView nameText;
    private TextView similarText;

    private View editButton;
    private View deleteButton;

    private PRadioInfo radioInfo;

    public RadioInfoDialog(Context context, PRadioInfo radioInfo) {
        super(context, true);
        setContentView(AppLayouts.dialog_radio_info);
        // Views and click listeners are set up before radioInfo is assigned, which works because
        // the listeners read radioInfo only when clicked.
        initViews();

        this.radioInfo = radioInfo;
        this.nameText.setText(radioInfo.name);
        // Chooses between two string resources by the station's includeSimilarArtist flag.
        this.similarText.setText(this.radioInfo.includeSimilarArtist ? AppStrings.similar_artists_included : AppStrings.similar_artists_excluded);
        // Glide shows the placeholder drawable until the artwork loads.
        RequestBuilder request = Glide.with(getContext()).load(this.radioInfo.getArtworkUrl());
        ((RequestBuilder) request.placeholder(DrawableRes.artwork_placeholder)).into(this.artworkView);
    }

    private void onEditClicked(View view) {
        openEditor();
    }

    private void onDeleteClicked(View view) {
        showDeleteConfirm();
    }

    private void onDeleteConfirmed(DialogInterface dialog, int which) {
        RadioQueryHelper.deleteStation(this.getContext(), radioInfo.id);
        ToastUtils.success(Framework.getContext(), AppStrings.station_deleted).show();
        dismiss();
    }

    private void showDeleteConfirm() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), AppThemes.alert_dialog_theme);
        builder.setMessage(AppStrings.delete_station_confirm);
        // A null listener on the negative button just closes the alert without deleting anything.
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.setPositiveButton(android.R.string.ok, this::onDeleteConfirmed);
        DialogHelper.showFullWidthDialog(getContext(), builder);
    }

    private void openEditor() {
        Intent intent = new Intent(getContext(), CreateOrEditStationActivity.class);
        // Passing the object as an extra requires PRadioInfo to be Serializable or Parcelable.
        intent.putExtra("data", this.radioInfo);
        this.getContext().startActivity(intent);
        dismiss();
    }

    private void initViews() {
        artworkView = findViewById(AppIds.artwork_iv);
        nameText = findViewById(AppIds.name_tv);
        similarText = findViewById(AppIds.similar_tv);
        editButton = findViewById(AppIds.edit_btn);
        deleteButton = findViewById(AppIds.delete_btn);

        editButton.setOnClickListener(this::onEditClicked);
        deleteButton.setOnClickListener(this::onDeleteClicked);
    }
}
