/*
 * Lists the names from the languages string array in a RecyclerView and passes the adapter the
 * position of the saved language. That position is found in the separate language_code array, so
 * the two arrays must list the same languages in the same order.
 */
package com.elrelor.ui;

import com.elrelor.R;

import android.content.Context;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalmelia.lib.uitls.LocaleUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import guide.BaseGuideActivity;
import app.language.ui.LanguageAdapter;

public class LanguageActivity extends BaseGuideActivity {
    private RecyclerView languageList;
    private RecyclerView.LayoutManager layoutManager;
    private LanguageAdapter languageAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language);
        bindViews();
        setTitleRes(R.string.language);
        setupList();
    }

    private void bindViews() {
        languageList = findViewById(R.id.language_list);
    }

    /**
     * Tries an exact case-insensitive match first, then any code that contains the saved value,
     * and otherwise returns 0. Example: with codes {"en", "pt-BR"} and a saved "pt", no exact
     * match exists, but "pt-br" contains "pt", so the result is 1.
     */
    private int findCurrentLanguageIndex(Context cxt) {
        String language = LocaleUtils.getSavedLanguage();
        String[] langCodes = cxt.getResources().getStringArray(R.array.language_code);
        for (int i = 0; i < langCodes.length; i++) {
            if (langCodes[i].equalsIgnoreCase(language)) {
                return i;
            }
        }

        for (int i = 0; i < langCodes.length; i++) {
            if (langCodes[i].toLowerCase().indexOf(language.toLowerCase()) >= 0) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Copies the array into a mutable ArrayList and returns it as a raw List.
     */
    private List loadLanguages() {
        String[] languages = getResources().getStringArray(R.array.languages);
        List<String> languageNames = new ArrayList<>();
        Collections.addAll(languageNames, languages);
        return languageNames;
    }

    private void setupList() {
        layoutManager = new LinearLayoutManager(this);
        languageAdapter = new LanguageAdapter(this, loadLanguages(), findCurrentLanguageIndex(this));
        languageList.setLayoutManager(layoutManager);
        languageList.setAdapter(languageAdapter);
    }
}
