/*
 * Lists subtitle languages vertically with one marked as selected, and reports taps to a listener.
 * The list comes from SubtitleCatalog, reordered so that the language whose code matches the
 * device locale's language comes first. The adapter starts with index 0 selected, which is that
 * language when one matched. Callers can set the selection by language object, insert a default
 * entry at the top when the locale's language is absent, and register a listener. All of these act
 * on the list and selected index held by the adapter.
 */
package com.galvalia.music.base.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.common.util.CollectionUtils;

import java.util.List;
import java.util.Locale;

import subtitle.SubtitleCatalog;
import app.player.SubtitleLanguage;
import app.resources.LayoutIds;
import resources.ViewIds;

public class SubtitleLanguageView extends RecyclerView {

    private LanguageAdapter mAdapter;

    public SubtitleLanguageView(Context context) {
        this(context, null);
    }

    public SubtitleLanguageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setLayoutManager(new LinearLayoutManager(getContext(),
                LinearLayoutManager.VERTICAL, false));
        mAdapter = new LanguageAdapter(loadData(context), 0);
        setAdapter(mAdapter);
    }

    // Moves the language matching the device locale to the top of the list.
    private List<SubtitleLanguage> loadData(Context context) {
        // The returned list is reordered in place, so it must be mutable. For device language "fr"
        // and catalog [en, de, fr], the result is [fr, en, de].
        List<SubtitleLanguage> languages = SubtitleCatalog.getLanguages(context);
        SubtitleLanguage defaultLanguage = null;
        for (SubtitleLanguage lang : languages) {
            if (lang.code.equals(Locale.getDefault().getLanguage())) {
                defaultLanguage = lang;
                break;
            }
        }
        if (defaultLanguage != null) {
            languages.remove(defaultLanguage);
            languages.add(0, defaultLanguage);
        }
        return languages;
    }

    /**
     * Returns early when the list is null or empty, or when some entry's code already equals the
     * device language; otherwise SubtitleLanguage.getDefault() is inserted at position 0.
     * selectedIndex is left unchanged, so after the insert it points at whichever entry now sits
     * at that position.
     */
    public void checkAndAddDefaultLanguage() {
        List<SubtitleLanguage> languages = mAdapter.getLanguages();
        if (CollectionUtils.isEmpty(languages)) {
            return;
        }
        for (int i = 0; i < languages.size(); i++) {
            SubtitleLanguage language = languages.get(i);
            if (language.code.equals(Locale.getDefault().getLanguage())) {
                return;
            }
        }
        mAdapter.addLanguage(0, SubtitleLanguage.getDefault());
    }

    public void setOnSelectListener(OnLanguageSelectListener listener) {
        mAdapter.setListener(listener);
    }

    public void setSelectLanguage(SubtitleLanguage selectLanguage) {
        List<SubtitleLanguage> languages = mAdapter.getLanguages();
        // Falls back to 0 when the language is not in the list, so an unknown language selects the
        // first row. Matching uses equals on SubtitleLanguage, and a null argument throws
        // NullPointerException.
        int index = 0;
        for (int i = 0; i < languages.size(); i++) {
            if (selectLanguage.equals(languages.get(i))) {
                index = i;
                break;
            }
        }
        mAdapter.setSelectedIndex(index);
    }

    class LanguageAdapter extends RecyclerView.Adapter {
        private OnLanguageSelectListener listener;
        private List languages;
        private int selectedIndex;

        public LanguageAdapter(List languages, int selectedIndex) {
            this.languages = languages;
            this.selectedIndex = selectedIndex;
        }

        @Override
        public LanguageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            return new LanguageViewHolder(inflater.inflate(LayoutIds.layoutLanguageItem, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((LanguageViewHolder) holder, position);
        }

        @Override
        public int getItemCount() {
            if (languages == null || languages.size() == 0) {
                return 0;
            }
            return languages.size();
        }

        public List getLanguages() {
            return languages;
        }

        public void addLanguage(int index, SubtitleLanguage language) {
            languages.add(index, language);
            notifyDataSetChanged();
        }

        public void setListener(OnLanguageSelectListener listener) {
            this.listener = listener;
        }

        public void setSelectedIndex(int selectedIndex) {
            this.selectedIndex = selectedIndex;
            notifyDataSetChanged();
        }

        /**
         * setSelectedIndex does not notify the listener, but a tap always does, even on the row
         * that is already selected. The whole list is rebound to move the check icon.
         */
        private void onItemClicked(int position, SubtitleLanguage lang, View v) {
            selectedIndex = position;
            notifyDataSetChanged();
            if (listener != null) {
                listener.onLanguageSelected(lang);
            }
        }

        public void bindItem(LanguageViewHolder holder, int position) {
            SubtitleLanguage lang = (SubtitleLanguage) languages.get(position);
            holder.nameText.setText(lang.displayName);
            // The selection drives both the row's selected state and the visibility of its check
            // icon.
            holder.clickView.setSelected(position == selectedIndex);
            holder.checkIcon.setVisibility(position == selectedIndex ? View.VISIBLE : View.GONE);
            // The lambda captures the position and the language, so each rebind replaces the
            // listener to match the row's current data.
            holder.clickView.setOnClickListener(v -> onItemClicked(position, lang, v));
        }

        class LanguageViewHolder extends RecyclerView.ViewHolder {

            public TextView nameText;
            public ImageView checkIcon;
            public View clickView;

            public LanguageViewHolder(View itemView) {
                super(itemView);
                nameText = itemView.findViewById(ViewIds.nameTV);
                checkIcon = itemView.findViewById(ViewIds.languageCheckIV);
                clickView = itemView.findViewById(ViewIds.languageItemView);
            }
        }
    }

    public interface OnLanguageSelectListener {
        void onLanguageSelected(SubtitleLanguage language);
    }

}
