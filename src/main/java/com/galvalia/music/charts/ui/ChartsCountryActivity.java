/*
 * Shows the chart countries as a two-column grid and offers a button that opens
 * CountrySelectActivity. The country list is built once in onCreate from a fixed code list, with
 * the device's country moved to second place, and is handed to CountryFlagAdapter. The button
 * starts the selection screen through the base class's startForResult. Only a RESULT_OK answer
 * matters: its Intent is passed back unchanged as this screen's result, and the screen closes. Any
 * other answer leaves this screen open.
 */
package com.galvalia.music.charts.ui;

import app.base.ToolbarBaseActivity;
import app.chart.ui.CountryFlagAdapter;
import app.chart.ui.CountryNameAdapter;
import country.ChartCountryNames;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torlabex.whatsapp.sticker.util.ActivityUtils;
import com.dalmelia.lib.widget.GridSpacingItemDecoration;
import com.dalmelia.lib.widget.VGridLayoutManager;

import java.util.ArrayList;
import java.util.List;

public class ChartsCountryActivity extends ToolbarBaseActivity {
    private CountryFlagAdapter adapter;
    private RecyclerView recyclerView;
    private View countryButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R2.LayoutIds.activity_charts_country);
        initViews();

        setTitleRes(R2.StringIds.charts_country_title);
        getToolbar().setNavigationIcon(R2.DrawableIds.ic_nav_back);

        // The grid has two spans. The spacing decoration takes the same span count so that its gap
        // of 6 is shared across both columns.
        GridLayoutManager layoutManager = new VGridLayoutManager(getContext(), 2);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(layoutManager.getSpanCount(), 6));
        // The list is built synchronously on the creating thread and is not rebuilt later in this
        // class.
        adapter = new CountryFlagAdapter(getContext(), loadCountries());
        recyclerView.setAdapter(adapter);
    }

    private void initViews() {
        recyclerView = findViewById(R2.ViewIds.recycler_view);
        countryButton = findViewById(R2.ViewIds.country_button);
        countryButton.setOnClickListener(this::onCountryButtonClicked);
    }

    /**
     * The result is a list of CountryItem, one for each known code that has a non-empty local
     * name. "global" comes first and the device's country, when it is in the list, comes second.
     */
    private List loadCountries() {
        String codeList = "global, ar, at, au, be, br, by, ch, cl, cm, co, cz, de, dk, do, ec, eg, es, fi, fr, gt, hk, hu, id, ie, il, in, it, jp, kr, kz, ma, mx, my, ng, nl, no, nz, pa, pe, ph, pk, pl, ro, sa, se, sg, sk, th, tr, tw, ua, ae, uk, us, ve, vn, za";
        // Splitting on commas alone leaves a leading space on every entry after the first. The
        // loop below trims and lowercases each one, so " ar" becomes "ar".
        String[] codes = codeList.split(",");

        List<String> countryCodes = new ArrayList<>();
        for (String code : codes) {
            countryCodes.add(code.trim().toLowerCase());
        }

        // Move the device's country right after "global"
        String systemCountryCode = ActivityUtils.getCountryCode();
        // List contains and remove match with equals, so only a device code that exactly equals a
        // lowercase entry is moved. For example, "de" is taken out of its place and put at index
        // 1, giving "global", "de", "ar", "at" and so on.
        if (countryCodes.contains(systemCountryCode)) {
            countryCodes.remove(systemCountryCode);
            countryCodes.add(1, systemCountryCode);
        }

        List<CountryNameAdapter.CountryItem> data = new ArrayList<>();
        for (String countryCode : countryCodes) {
            String enName = ChartCountryNames.getEnglishName(countryCode.trim());
            String localName = ChartCountryNames.getLocalName(countryCode.trim());
            // The display text is built from both names with a string resource. When the two names
            // are equal, the name is shown only once.
            String display = getString(R2.StringIds.en_name_local_name, enName, localName);
            if (enName.equals(localName)) {
                display = localName;
            }
            // A code without a local name is dropped entirely, even though its display text was
            // already built.
            if (TextUtils.isEmpty(localName)) {
                continue;
            }
            CountryNameAdapter.CountryItem item = new CountryNameAdapter.CountryItem(countryCode.trim(), display);
            data.add(item);
        }
        return data;
    }

    private void onCountryButtonClicked(View v) {
        openCountrySelect();
    }

    /**
     * Cancellation or any result other than RESULT_OK is ignored. On success, the picked Intent
     * becomes this activity's result, which ChartsSongsActivity.onCountryResult reads as
     * "countryCode".
     */
    private void onCountryResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        setResult(Activity.RESULT_OK);
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    private void openCountrySelect() {
        Intent intent = new Intent(this, CountrySelectActivity.class);
        // The callback passes the request code, result code and data straight on to
        // onCountryResult.
        startForResult(intent, (requestCode, resultCode, data) -> onCountryResult(requestCode, resultCode, data));
    }
}
