/*
 * Single-choice list of android.util.Pair options: each row shows String.valueOf(first) and a
 * check mark on the row at selectedIndex. A click moves selectedIndex, rebinds every row and
 * reports the pair to an optional listener.
 */
package app.ui.adapter;

import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.resources.LayoutIds;
import resources.ViewIds;

import java.util.List;

public class PairAdapter extends RecyclerView.Adapter<PairAdapter.PairViewHolder> {

    private int selectedIndex;
    private List<Pair> pairs;
    private OnPairSelectedListener listener;

    /**
     * Unchecked cast; the list is held by reference. A selectedIndex outside the list, such as -1,
     * leaves no row checked.
     */
    public PairAdapter(List<? extends Pair> pairs, int selectedIndex) {
        this.pairs = (List<Pair>) pairs;
        this.selectedIndex = selectedIndex;
    }

    private void onItemClick(int position, Pair item, View view) {
        selectedIndex = position;
        // A full rebind is needed so the previously checked row loses its mark as well.
        notifyDataSetChanged();

        if (listener != null) {
            listener.onPairSelected(item);
        }
    }

    public void bindPair(PairViewHolder holder, int position) {
        Pair pair = pairs.get(position);
        holder.labelView.setText(String.valueOf(pair.first));
        // Selection is by position, not by pair, so it follows whatever pair sits at that index.
        holder.itemView.setSelected(position == selectedIndex);
        holder.checkView.setVisibility(position == selectedIndex ? View.VISIBLE : View.INVISIBLE);
        // The position is captured at bind time; every selection rebinds all rows, which keeps it
        // current.
        holder.itemView.setOnClickListener(v -> onItemClick(position, pair, v));
    }

    @Override
    public PairViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return new PairViewHolder(inflater.inflate(LayoutIds.optionItem, parent, false));
    }

    public Pair getItem(int position) {
        return pairs.get(position);
    }

    public void setOnPairSelectedListener(OnPairSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return this.pairs == null || this.pairs.size() == 0 ? 0 : this.pairs.size();
    }

    @Override
    public void onBindViewHolder(PairViewHolder holder, int position) {
        bindPair(holder, position);
    }

    public static interface OnPairSelectedListener {
        public void onPairSelected(Pair pair);
    }

    static class PairViewHolder extends RecyclerView.ViewHolder {
        public TextView labelView;
        public ImageView checkView;
        /**
         * Hides the inherited itemView, so selection state and clicks apply to the container child
         * found by id.
         */
        public View itemView;

        public PairViewHolder(View itemView) {
            super(itemView);
            labelView = itemView.findViewById(ViewIds.optionLabel);
            checkView = itemView.findViewById(ViewIds.checkIcon);
            this.itemView = itemView.findViewById(ViewIds.itemContainer);
        }
    }
}
