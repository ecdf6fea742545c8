/*
 * Lets the user find subtitles for the media item passed in the intent and shows them in a list
 * bound to one subtitle slot. A search starts from the keyboard's search key, the suggestion
 * panel, a language change, or a TMDB-derived title filled in on open. startSearch bumps a
 * generation counter and runs fetchSubtitles on a TaskExecutor thread. There, loadSubtitles tries
 * the item's YouTube captions first and otherwise searches online, trying a second downloader if
 * that search fails. Each callback source is made blocking with a CountDownLatch and a timeout,
 * and results reach the UI thread only if no newer search began meanwhile.
 */
package com.galvalia.music.base.ui;

import app.player.SubtitleDownloader;
import subtitle.SubtitleCatalog;
import subtitle.SubtitleHelper;
import app.player.SubtitleLanguage;
import app.player.SubtitleRequest;

import app.ui.adapter.ActionAdapter;
import app.ui.adapter.SubtitleAdapter;

import app.dialog2.SubtitleLinkDialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import app.resources.LayoutIds;
import resources.MenuIds;
import app.resources.StringIds;
import resources.ViewIds;

import com.galvalia.app.youtube.api.model.YTSubtitle;
import com.galvalia.app.youtube.api.request.YTDataHelper;
import com.galvalia.app.youtube.api.request.YTReqListener;
import com.galvalia.music.base.ui.view.SubtitleLanguageView;
import com.galvalia.music.base.ui.view.SubtitleSearchSugPanel;
import com.google.android.gms.common.util.CollectionUtils;
import com.mpplay.tmdb.model.TmdbMediaItemInfo;
import com.mpplay.tmdb.util.TmdbCacheHelper;
import com.torlabex.download.engine.db.MusicItemInfo;
import com.torlabex.download.engine.player.MediaPlayer;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.dalmelia.lib.uitls.TaskExecutor;
import com.dalmelia.lib.uitls.ThreadUtils;
import com.dalmelia.lib.widget.RecyclerViewForEmpty;

import guide.BaseGuideActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class DownloadSubtitleActivity extends BaseGuideActivity {
    private EditText searchEditText;
    private View clearIcon;
    private ViewGroup progressContainer;
    private RecyclerViewForEmpty resultList;
    private TextView languageText;
    private TextView trackTitleText;
    private SubtitleSearchSugPanel searchSugPanel;
    /**
     * Read from the "musicItemInfo" extra. Once onCreate gets past its null check, every later
     * method relies on it being non-null.
     */
    private MusicItemInfo musicItemInfo;

    private SubtitleAdapter subtitleAdapter;
    /**
     * Set by initLaunguage-free startup in initLanguage before any search can run. SubtitleHelper
     * receives its iso3Code and SubtitleDownloader its languageCode.
     */
    private SubtitleLanguage selectedLanguage;
    private View languageButton;
    private View autoFillButton;
    private View clearButton;
    // Bumped by each search; only the latest search may show its results.
    private volatile int searchGeneration;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activityDownloadSubtitle);
        initViews();

        setTitle(StringIds.downloadSubtitleTitle);
        getToolbar().setElevation(0);

        // Without the item there is nothing to search for, so the activity closes before any
        // listener is attached or any search starts.
        musicItemInfo = (MusicItemInfo) getIntent().getSerializableExtra("musicItemInfo");
        if (musicItemInfo == null) {
            finish();
            return;
        }

        searchEditText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The same view is also the clear button, so it can only be tapped while there is
                // text to clear.
                clearIcon.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
                // Suggestions are queried only for non-empty text, and the panel hides as soon as
                // the field is emptied.
                if (s.length() > 0) {
                    searchSugPanel.search(s.toString());
                }
                searchSugPanel.setVisibility(s.length() == 0 ? View.GONE : View.VISIBLE);
            }
        });
        searchEditText.setOnEditorActionListener((v, actionId, event) -> onEditorAction(v, actionId, event));
        searchSugPanel.setOnActionListener(new ActionAdapter.OnActionListener() {
            @Override
            public void onPrimaryAction(String text) {
                searchEditText.setText(text);
                searchEditText.setSelection(text.length());
            }

            @Override
            public void onSecondaryAction(String text) {
                searchEditText.setText(text);
                searchEditText.setSelection(text.length());
                startSearch();
            }
        });
        searchEditText.requestFocus();

        trackTitleText.setText(getDisplayTitle(musicItemInfo));

        // Order matters: initLanguage must set selectedLanguage before applyTmdbTitle, because
        // applyTmdbTitle may call startSearch, whose worker thread reads the language.
        initResultList();
        initLanguage();
        applyTmdbTitle();
    }

    private void initViews() {
        searchEditText = findViewById(ViewIds.searchInput);
        clearIcon = findViewById(ViewIds.clearIcon);
        progressContainer = findViewById(ViewIds.progressContainer);
        resultList = findViewById(ViewIds.subtitleList);
        languageText = findViewById(ViewIds.languageText);
        trackTitleText = findViewById(ViewIds.trackTitle);
        searchSugPanel = findViewById(ViewIds.searchSugPanel);
        languageButton = findViewById(ViewIds.languageButton);
        autoFillButton = findViewById(ViewIds.autoFillButton);
        // The same id as clearIcon, so the icon shown by afterTextChanged is the view that clears
        // the field.
        clearButton = findViewById(ViewIds.clearIcon);

        languageButton.setOnClickListener(this::onLanguageClick);
        autoFillButton.setOnClickListener(this::onAutoFillClick);
        clearButton.setOnClickListener(this::onClearClick);
    }

    /**
     * Builds a query from the cached TMDB original name plus an episode or year tag, fills the
     * field and searches. It returns silently if TMDB is off, tbId is 0, or the cache has no name.
     */
    private void applyTmdbTitle() {
        if (!Framework.getConfig().supportTMDB()) {
            return;
        }
        if (musicItemInfo.tbId == 0) {
            return;
        }

        TmdbMediaItemInfo info = TmdbCacheHelper.getMediaItemInfo(musicItemInfo.tbId);
        if (info == null || TextUtils.isEmpty(info.originalName)) {
            return;
        }

        String seExtra = null;
        int seMessageId = 0;
        if (musicItemInfo.seasonNum > 0 && musicItemInfo.episodeNum > 0) {
            // Zero-padded to two digits, so season 2 episode 5 becomes "S02E05" and is formatted
            // with the name into subtitleQueryEpisode. A value above 99 keeps all its digits.
            seExtra = String.format("S%02dE%02d", musicItemInfo.seasonNum, musicItemInfo.episodeNum);
            seMessageId = StringIds.subtitleQueryEpisode;
        } else {
            seExtra = info.getYear();
            seMessageId = StringIds.subtitleQueryYear;
        }
        String trackTitle = info.originalName;
        // With no episode and an empty year, the plain original name is used.
        if (!TextUtils.isEmpty(seExtra)) {
            trackTitle = getString(seMessageId, info.originalName, seExtra);
        }
        searchEditText.setText(trackTitle);
        searchEditText.setSelection(trackTitle.length());
        startSearch();
    }

    private void hideProgress() {
        progressContainer.setVisibility(View.GONE);
    }

    private void startSearch() {
        // A search is skipped only when there is both no video id and no query text. With a video
        // id an empty query still proceeds, since the YouTube lookup needs no keyword.
        if (TextUtils.isEmpty(musicItemInfo.ytVideoId)
                && TextUtils.isEmpty(searchEditText.getText().toString())) {
            return;
        }

        searchSugPanel.setVisibility(View.GONE);
        resultList.setVisibility(View.GONE);
        showProgress();
        // The generation is captured before the task starts so fetchSubtitles can compare it with
        // the counter's value when it finishes.
        final int generation = ++searchGeneration;
        TaskExecutor.execute(() -> fetchSubtitles(generation));
    }

    private String getDisplayTitle(MusicItemInfo itemInfo) {
        // Falls back to the track name when tbId is not positive, TMDB is disabled, or the cache
        // has no original name.
        if (itemInfo.tbId > 0
                && Framework.getConfig().supportTMDB()) {
            TmdbMediaItemInfo info = TmdbCacheHelper.getMediaItemInfo(itemInfo.tbId);
            if (info != null && !TextUtils.isEmpty(info.originalName)) {
                return info.originalName;
            }
        }
        return itemInfo.getTrack();
    }

    private MediaPlayer.SubtitleIndex getSubtitleIndex() {
        // The "isDual" extra selects the second subtitle slot; if the extra is absent it defaults
        // to false and SUB1.
        boolean isDual = getIntent().getBooleanExtra("isDual", false);
        return isDual ? MediaPlayer.SubtitleIndex.SUB2 : MediaPlayer.SubtitleIndex.SUB1;
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) searchEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
    }

    private void initLanguage() {
        // English is the default. It is replaced by the first catalog entry whose languageCode
        // equals the device language, e.g. a device set to "fr" picks the French entry if the
        // catalog has one.
        selectedLanguage = new SubtitleLanguage("en", "eng", "en", "English");
        List<SubtitleLanguage> languages = SubtitleCatalog.getLanguages(this);
        for (SubtitleLanguage language : languages) {
            if (Locale.getDefault().getLanguage().equals(language.languageCode)) {
                selectedLanguage = language;
                break;
            }
        }
        languageText.setText(selectedLanguage.displayName);
    }

    private void initResultList() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        resultList.setLayoutManager(layoutManager);
        subtitleAdapter = new SubtitleAdapter(getContext(), new ArrayList<>(), musicItemInfo);
        subtitleAdapter.setSubtitleIndex(getSubtitleIndex());
        resultList.setAdapter(subtitleAdapter);
    }

    private void onLanguageClick(View view) {
        showLanguagePicker();
    }

    private void onAutoFillClick(View view) {
        fillSearchText();
    }

    private void onClearClick(View view) {
        clearSearchText();
    }

    private void showResults(List results) {
        hideProgress();
        // The empty view is inflated only once and kept for later searches.
        if (!resultList.hasSetEmptyView()) {
            View emptyView = LayoutInflater.from(getContext())
                    .inflate(LayoutIds.subtitleEmptyView, null);
            resultList.setEmptyView(emptyView);
        }

        // The adapter also gets the current query text. The list is hidden when results are null
        // or empty.
        subtitleAdapter.setItems(results, searchEditText.getText().toString());
        resultList.setVisibility(CollectionUtils.isEmpty(results) ? View.GONE : View.VISIBLE);

        hideKeyboard();
    }

    private void fetchSubtitles(int generation) {
        // Runs on the worker thread and blocks inside loadSubtitles. Only the UI hop compares
        // generations: if searches 1 and 2 start and 1 finishes after 2 began, 1's results are
        // dropped.
        final List results = loadSubtitles();
        ThreadUtils.runOnUiThread(() -> {
            if (generation == searchGeneration) {
                showResults(results);
            }
        });
    }

    private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Search, Go and Done all start a search. Other actions return false so the default editor
        // handling still runs.
        if (actionId == EditorInfo.IME_ACTION_SEARCH
                || actionId == EditorInfo.IME_ACTION_GO
                || actionId == EditorInfo.IME_ACTION_DONE) {
            startSearch();
            return true;
        }
        return false;
    }

    private void showKeyboard() {
        searchEditText.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(searchEditText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    private void onLanguageSelected(PopupWindow spinnerPopup, SubtitleLanguage language) {
        selectedLanguage = language;
        languageText.setText(language.displayName);
        startSearch();
        // The popup is dismissed after the new search has been started.
        spinnerPopup.dismiss();
    }

    // Prefers the video's YouTube captions and falls back to an online search.
    private List loadSubtitles() {
        List subtitles = null;
        if (!TextUtils.isEmpty(musicItemInfo.ytVideoId)) {
            subtitles = loadYoutubeSubtitles();
        }
        // A null list, which occurs when there is no video id, counts as empty here, so it also
        // falls through to the online search.
        if (!CollectionUtils.isEmpty(subtitles)) {
            return subtitles;
        }

        subtitles = searchSubtitlesOnline();
        return subtitles;
    }

    private void clearSearchText() {
        searchEditText.setText("");
    }

    private void fillSearchText() {
        searchEditText.setText(getDisplayTitle(musicItemInfo));
        searchEditText.setSelection(searchEditText.getText().length());

        // Posting defers showing the keyboard to a later message on this thread's looper, after
        // the text change has been handled.
        new Handler().post(() -> showKeyboard());
    }

    private void showLanguagePicker() {
        PopupWindow spinnerPopup = new PopupWindow(this);
        View popupView = LayoutInflater.from(this).inflate(LayoutIds.subtitleLanguagePopup, null);
        SubtitleLanguageView languageView = popupView.findViewById(ViewIds.languageView);
        languageView.setSelectLanguage(selectedLanguage);
        languageView.setOnSelectListener(language -> onLanguageSelected(spinnerPopup, language));
        // The popup takes 70% of screen width and 55% of height; on a 1080-pixel-wide screen that
        // is 756 pixels.
        spinnerPopup.setWidth((int) (0.7 * ThreadUtils.getScreenWidth(this)));
        spinnerPopup.setHeight((int) (0.55 * ThreadUtils.getScreenHeight(this)));
        spinnerPopup.setContentView(popupView);
        spinnerPopup.setOutsideTouchable(true);
        // A fully transparent background, combined with outside-touchable and focusable, lets the
        // popup close on a tap outside it.
        spinnerPopup.setBackgroundDrawable(new ColorDrawable(0x00ffffff));
        spinnerPopup.setFocusable(true);
        spinnerPopup.showAsDropDown(findViewById(ViewIds.languageAnchor), 0, 0);
    }

    /**
     * The keyword is lowercased before querying. Callbacks may arrive on another thread, so the
     * list is guarded and copied under the same lock.
     */
    private List searchSubtitlesOnline() {
        List subtitles = new ArrayList();
        final CountDownLatch locked = new CountDownLatch(1);

        final String keyword = searchEditText.getText().toString().toLowerCase();
        SubtitleHelper.searchSubtitles(keyword, selectedLanguage.iso3Code, new SubtitleHelper.SubtitleListener() {
            @Override
            public void onResults(List items) {
                if (!CollectionUtils.isEmpty(items)) {
                    synchronized (subtitles) {
                        subtitles.addAll(items);
                    }
                }
                locked.countDown();
            }

            @Override
            public void onFailure(String message) {
                // On failure the fallback search runs inside this callback and can block up to its
                // own 10 seconds before the latch is released.
                List items = searchSubtitlesByKeyword(keyword);
                if (!CollectionUtils.isEmpty(items)) {
                    synchronized (subtitles) {
                        subtitles.addAll(items);
                    }
                }
                locked.countDown();
            }
        });

        try {
            // A 15-second timeout or an interruption only ends the wait; the method then returns
            // whatever has arrived, possibly nothing.
            locked.await(15, TimeUnit.SECONDS);
        } catch (Exception ignored) {

        }
        synchronized (subtitles) {
            return new ArrayList(subtitles);
        }
    }

    private List searchSubtitlesByKeyword(String keyword) {
        List subtitles = new ArrayList();
        final CountDownLatch locked = new CountDownLatch(1);
        // This source gets the two-letter languageCode, while the primary search uses iso3Code.
        SubtitleDownloader.searchSubtitles(keyword, selectedLanguage.languageCode, new YTReqListener() {
            public void addResults(List list) {
                if (!CollectionUtils.isEmpty(list)) {
                    synchronized (subtitles) {
                        subtitles.addAll(list);
                    }
                }
                locked.countDown();
            }

            @Override
            public void onSuccess(Object result) {
                addResults((List) result);
            }

            @Override
            public void onError(String tag, int error, String message) {
                // An error adds nothing and just releases the waiting thread, so the result is
                // empty.
                locked.countDown();
            }
        });

        try {
            locked.await(10, TimeUnit.SECONDS);
        } catch (Exception ignored) {

        }
        synchronized (subtitles) {
            return new ArrayList(subtitles);
        }
    }

    private List loadYoutubeSubtitles() {
        List ytSubtitles = new ArrayList();
        final CountDownLatch locked = new CountDownLatch(1);
        // The same latch pattern is used with a 10-second wait. onSuccess assumes the result is a
        // List.
        YTDataHelper.requestSubtitles(musicItemInfo.ytVideoId, new YTReqListener() {
            public void addResults(List list) {
                if (!CollectionUtils.isEmpty(list)) {
                    synchronized (ytSubtitles) {
                        ytSubtitles.addAll(list);
                    }
                }
                locked.countDown();
            }

            @Override
            public void onSuccess(Object results) {
                addResults((List) results);
            }

            @Override
            public void onError(String tag, int error, String message) {
                locked.countDown();
            }
        });
        try {
            locked.await(10, TimeUnit.SECONDS);
        } catch (Exception ignored) {

        }

        List subtitles = new ArrayList();
        synchronized (ytSubtitles) {
            // Each element is assumed to be a YTSubtitle and is converted with fromYTSubtitle, so
            // the caller sees the same request type as online results.
            for (YTSubtitle ts : (List<YTSubtitle>) ytSubtitles) {
                subtitles.add(SubtitleRequest.fromYTSubtitle(ts));
            }
        }
        return subtitles;
    }

    private void showProgress() {
        progressContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(MenuIds.downloadSubtitle, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, whatever it is, opens the link dialog.
        SubtitleLinkDialog dlg = new SubtitleLinkDialog(this);
        dlg.show();
        return true;
    }

    @Override
    public void finish() {
        hideKeyboard();
        super.finish();

        // Called after super.finish, this disables the closing animation.
        overridePendingTransition(0, 0);
    }
}
