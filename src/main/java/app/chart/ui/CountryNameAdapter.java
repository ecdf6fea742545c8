/*
 * Shows a text-only country list for picking one. Tapping a row puts the country's code into a
 * result intent under "countryCode", sets RESULT_OK on the hosting activity and finishes it. The
 * list holds CountryItem values, the code and name pair that this class also lends to the flag
 * list.
 */
package app.chart.ui;

import res.LayoutIds;
import res.ViewIds;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class CountryNameAdapter extends RecyclerView.Adapter {
    private Activity activity;
    private List items;

    public CountryNameAdapter(Activity activity, List items) {
        this.activity = activity;
        this.items = items;
    }

    private void onCountryPicked(CountryItem country, View view) {
        Intent intent = new Intent();
        intent.putExtra("countryCode", country.code);
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }

    /**
     * The listener captures the bound item, so after recycling a tap reports the country now shown
     * rather than the one first bound to the holder.
     */
    public void bindCountry(CountryNameHolder holder, int position) {
        CountryItem item = (CountryItem) items.get(position);
        holder.nameView.setText(item.name);
        holder.rowView.setOnClickListener(v -> onCountryPicked(item, v));
    }

    /**
     * Swaps in a new list and redraws every row; a null list is shown as empty.
     */
    public void setItems(List items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Null and empty lists both give zero, so bindCountry is never asked for a position in a
        // missing list.
        return this.items == null || this.items.size() == 0 ? 0 : this.items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindCountry((CountryNameHolder) holder, position);
    }

    @Override
    public CountryNameHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return new CountryNameHolder(inflater.inflate(LayoutIds.countryNameItem, parent, false));
    }

    class CountryNameHolder extends RecyclerView.ViewHolder {
        public TextView nameView;
        public View rowView;

        public CountryNameHolder(View itemView) {
            super(itemView);

            nameView = itemView.findViewById(ViewIds.title);
            rowView = itemView.findViewById(ViewIds.itemRoot);
        }
    }

    /**
     * The code is what the picker returns to the caller; the name is only displayed.
     */
    public static class CountryItem {
        public String code;
        public String name;

        public CountryItem(String code, String name) {
            this.code = code;
            this.name = name;
        }
    }
}
