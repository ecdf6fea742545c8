/*
 * Creates or edits a custom artist radio station from the PRadioInfo passed as the "data" extra;
 * an id of -1 means a new station. One artist is shown as a single avatar and several artists as a
 * horizontal list. In edit mode, tapping either opens SelectStationArtistActivity, whose result
 * replaces the station's artists. Saving writes the name and similar-artist flag, then updates or
 * adds the station and preloads its radio queue. After a create it also launches the
 * "artistRadioBackIntent" Intent, if one is held in ObjectCache. Avatars with no URL are looked up
 * on a background task and applied only if the view still belongs to that artist.
 */
package com.galvalia.music.base.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.base.ToolbarBaseActivity;
import resources.Drawables;
import resources.Ids;
import resources.Layouts;
import resources.Strings;

import com.galvalia.music.base.db.PRadioInfo;
import com.galvalia.music.base.queue.CustomArtistRadioQueueSource;
import com.galvalia.music.base.thirdapi.apple.ArtistAvatarResolver;
import com.galvalia.music.base.util.MusicUtils;
import com.bumptech.glide.Glide;
import com.google.android.gms.common.util.CollectionUtils;
import com.torlabex.download.engine.db.ArtistInfo;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.torlabex.whatsapp.sticker.util.ObjectCache;
import com.dalmelia.lib.uitls.TaskExecutor;
import com.dalmelia.lib.uitls.ThreadUtils;

import java.util.ArrayList;
import java.util.List;

import radio.RadioQueryHelper;
import toast.ToastUtils;

public class CreateOrEditStationActivity extends ToolbarBaseActivity {

    private ImageView avatarView;
    private PRadioInfo radioInfo;
    private EditText nameInput;
    private RecyclerView artistList;
    private Switch includeSimilarSwitch;
    private TextView saveButton;
    private View cancelButton;

    @Override
    protected boolean adjustsForKeyboard() {
        return true;
    }

    @Override
    protected boolean usesCustomLayout() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(Layouts.activity_create_or_edit_station);

        initViews();

        radioInfo = (PRadioInfo) getIntent().getSerializableExtra("data");
        // Every later step reads artistInfoList.get(0) or the list size, so a station without
        // artists closes the screen at once.
        if (radioInfo == null || CollectionUtils.isEmpty(radioInfo.artistInfoList)) {
            finish();
            return;
        }

        showArtists(radioInfo.artistInfoList);

        // A blank name is pre-filled with the first artist's name.
        if (TextUtils.isEmpty(radioInfo.name)) {
            nameInput.setText(radioInfo.artistInfoList.get(0).name);
        } else {
            nameInput.setText(radioInfo.name);
        }

        includeSimilarSwitch.setChecked(radioInfo.includeSimilarArtist);
        if (isEditMode()) {
            saveButton.setText(Strings.update);
        }
    }

    private String getStationName() {
        // A cleared name field still saves a name: with artists [A, B] and an empty field the
        // station is called "A". The list is never empty here because of the check in onCreate.
        CharSequence inputName = nameInput.getText();
        if (TextUtils.isEmpty(inputName)) {
            return radioInfo.artistInfoList.get(0).name;
        }

        return inputName.toString();
    }

    private boolean isEditMode() {
        return radioInfo.id != -1;
    }

    private void initViews() {
        avatarView = findViewById(Ids.avatar_view);
        nameInput = findViewById(Ids.name_input);
        artistList = findViewById(Ids.recycler_view);
        includeSimilarSwitch = findViewById(Ids.similar_artist_switch);
        saveButton = findViewById(Ids.confirm_button);
        cancelButton = findViewById(Ids.cancel_button);

        saveButton.setOnClickListener(v -> onSaveClicked(v));
        cancelButton.setOnClickListener(v -> onCancelClicked(v));
    }

    private void onSaveClicked(View v) {
        saveStation();
    }

    private void onCancelClicked(View v) {
        closeScreen();
    }

    private void onArtistsPicked(int requestCode, int resultCode, Intent data) {
        if (resultCode != RESULT_OK) {
            return;
        }

        // A result that is missing or empty leaves the current artists as they are; otherwise the
        // list is replaced both on the station and on screen.
        ArrayList<ArtistInfo> artistInfos =(ArrayList<ArtistInfo>) data.getSerializableExtra("data");
        if (!CollectionUtils.isEmpty(artistInfos)) {
            radioInfo.artistInfoList = artistInfos;
            showArtists(artistInfos);
        }
    }

    private void onAvatarClicked(View v) {
        openArtistPicker();
    }

    private void loadAvatarImage(String avatarUrl, ImageView targetView) {
        Glide.with(this).load(avatarUrl).placeholder(Drawables.artist_placeholder).into(targetView);
    }

    /**
     * Runs on a background task. A found URL is stored on the ArtistInfo, so the next load of that
     * artist uses it and skips the lookup.
     */
    private void fetchAvatar(ArtistInfo artistInfo, ImageView targetView) {
        String avatarUrl = ArtistAvatarResolver.getArtistAvatar(Framework.getContext(), artistInfo);
        if (!TextUtils.isEmpty(avatarUrl)) {
            artistInfo.avatarUrl = avatarUrl;
            if (ThreadUtils.isActivityAlive(this)) {
                ThreadUtils.runOnUiThread(() -> {
                    // Compares by identity with the tag set in loadArtistAvatar; a recycled list
                    // item may since have been bound to another artist, and it must not get this
                    // one's image.
                    if (targetView.getTag(Ids.avatar_view) == artistInfo) {
                        loadAvatarImage(avatarUrl, targetView);
                    }
                });
            }
        } else if (ThreadUtils.isActivityAlive(this)) {
            // With no URL found, the placeholder is set, but again only if the view still belongs
            // to this artist.
            ThreadUtils.runOnUiThread(() -> {
                if (targetView.getTag(Ids.avatar_view) == artistInfo) {
                    targetView.setImageResource(Drawables.artist_placeholder);
                }
            });
        }
    }

    private void saveStation() {
        radioInfo.name = getStationName();
        radioInfo.includeSimilarArtist = includeSimilarSwitch.isChecked();
        // Edit mode updates the stored station, and create mode adds a new one.
        if (isEditMode()) {
            RadioQueryHelper.updateStation(this, radioInfo);
        } else {
            RadioQueryHelper.addStation(getContext(), radioInfo);
        }

        ToastUtils.makeText(Framework.getContext(), Strings.station_saved).show();
        finish();

        // Only after a create is the cached back intent launched, once this screen has been
        // finished.
        if (!isEditMode()) {
            openArtistRadioBack(this);
        }

        CustomArtistRadioQueueSource radioQueueSource = new CustomArtistRadioQueueSource(radioInfo);
        // Builds a queue source for the saved station and preloads it.
        radioQueueSource.preload();
    }

    private void openArtistPicker() {
        // In create mode the avatar taps do nothing, so the artists can be changed only when
        // editing.
        if (!isEditMode()) {
            return;
        }

        // Called before the picker starts, through MusicUtils.setArtistRadioBackIntent.
        MusicUtils.setArtistRadioBackIntent(getContext());

        Intent intent = new Intent(this, SelectStationArtistActivity.class);
        intent.putExtra("isFromEdit", true);
        intent.putExtra("data", (ArrayList<ArtistInfo>) radioInfo.artistInfoList);
        startForResult(intent, (requestCode, resultCode, data) -> onArtistsPicked(requestCode, resultCode, data));
    }

    private void closeScreen() {
        finish();
    }

    private static void openArtistRadioBack(Context context) {
        // Removing the object both fetches it and clears it, so the Intent is launched at most
        // once; if nothing is cached, nothing starts.
        Intent intent = (Intent) ObjectCache.removeCachedObject("artistRadioBackIntent");
        if (intent != null) {
            context.startActivity(intent);
        }
    }

    private void showArtists(List<ArtistInfo> artistInfos) {
        // A single artist shows a large avatar that opens the picker; any other count hides it and
        // shows a horizontal list whose avatars also open the picker.
        if (artistInfos.size() == 1) {
            avatarView.setVisibility(View.VISIBLE);
            artistList.setVisibility(View.GONE);
            ArtistInfo artistInfo = artistInfos.get(0);
            loadArtistAvatar(artistInfo, avatarView);
            avatarView.setOnClickListener(v -> onAvatarClicked(v));
        } else {
            avatarView.setVisibility(View.GONE);
            artistList.setVisibility(View.VISIBLE);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            artistList.setLayoutManager(layoutManager);
            StationArtistAdapter artistAdapter = new StationArtistAdapter(getContext(), artistInfos);
            artistList.setAdapter(artistAdapter);
        }
    }

    private void loadArtistAvatar(ArtistInfo artistInfo, ImageView targetView) {
        // The tag marks which artist this view is showing, for the check in fetchAvatar when the
        // background lookup returns.
        targetView.setTag(Ids.avatar_view, artistInfo);
        if (!TextUtils.isEmpty(artistInfo.avatarUrl)) {
            Glide.with(CreateOrEditStationActivity.this).load(artistInfo.avatarUrl)
                    .placeholder(Drawables.artist_placeholder).into(targetView);
        } else {
            TaskExecutor.execute(() -> fetchAvatar(artistInfo, targetView));
        }
    }

    class StationArtistAdapter extends RecyclerView.Adapter {

        private Context context;
        private List<ArtistInfo> artists;

        public StationArtistAdapter(Context context, List<ArtistInfo> artistInfos) {
            this.context = context;
            this.artists = artistInfos;
        }

        @NonNull
        @Override
        public ArtistViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View itemView = inflater.inflate(Layouts.item_station_artist, parent, false);
            return new ArtistViewHolder(itemView);
        }

        @Override
        public int getItemCount() {
            // A null list counts as zero items.
            return null != artists && artists.size() != 0 ? artists.size() : 0;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            bindArtist((ArtistViewHolder) holder, position);
        }

        private void onAddClicked(View view) {
            openArtistPicker();
        }

        public void bindArtist(ArtistViewHolder holder, int position) {
            ArtistInfo artistInfo = artists.get(position);
            loadArtistAvatar(artistInfo, holder.avatarView);

            holder.avatarView.setOnClickListener(v -> onAddClicked(v));
        }

        class ArtistViewHolder extends RecyclerView.ViewHolder {

            public ImageView avatarView;

            public ArtistViewHolder(@NonNull View itemView) {
                super(itemView);

                avatarView = itemView.findViewById(Ids.avatar_view);
            }
        }
    }

}
