/*
 * Horizontal strip of color swatches taken from a resource int array, with a check mark on the
 * selected swatch. The adapter preselects the swatch equal to MusixmatchConfig's default color. A
 * tap on another swatch moves the selection, refreshes both rows and reports the color through
 * OnColorPickListener.
 */
package com.galvalia.music.base.lyrics.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import java.util.ArrayList;
import java.util.List;

import app.resources.ArrayIds;
import app.resources.LayoutIds;
import resources.ViewIds;

import config.MusixmatchConfig;

public class ColorPaletteView extends RecyclerView {

    public interface OnColorPickListener {
        void onColorPicked(int color);
    }

    /**
     * Field initializers run after super(), so getResources() is already usable when getData
     * builds the list.
     */
    private ColorAdapter mAdapter = new ColorAdapter(getData(), MusixmatchConfig.getDefaultColor());

    public ColorPaletteView(Context context) {
        this(context, null);
    }

    public ColorPaletteView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAdapter(mAdapter);
        // A single-span horizontal staggered grid lays the swatches out in one scrolling row.
        setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.HORIZONTAL));
    }

    /**
     * Copies the resource ints into a list of boxed Integers, in the same order as the array.
     */
    private List<Integer> getData() {
        List<Integer> colors = new ArrayList<>();
        int[] data = getResources().getIntArray(ArrayIds.colorArray);
        for (int color : data) {
            colors.add(color);
        }
        return colors;
    }


    /**
     * Uses raw List and Adapter types, so colors are cast back to int on each read.
     */
    class ColorAdapter extends RecyclerView.Adapter {

        class ColorViewHolder extends RecyclerView.ViewHolder {

            public RoundColorBgView colorView;
            public ImageView checkIcon;

            public ColorViewHolder(View v) {
                super(v);

                colorView = v.findViewById(ViewIds.colorView);
                checkIcon = v.findViewById(ViewIds.checkIV);
            }
        }

        private List colors;
        /**
         * -1 means no swatch is selected, which stays so when the default color is not in the
         * palette.
         */
        private int selectedIndex = -1;

        /**
         * Selects the first index whose color equals defColor; later duplicates are ignored.
         */
        public ColorAdapter(List data, int defColor) {
            this.colors = data;
            for (int i = 0; i < data.size(); i++) {
                if (defColor == (int) data.get(i)) {
                    selectedIndex = i;
                    break;
                }
            }
        }

        /**
         * Tapping the swatch that is already selected does nothing and does not call the listener.
         */
        private void onColorClicked(int position, View v) {
            if (selectedIndex != position) {
                selectColor(position);
            }
        }

        /**
         * Rebinds the old row, if any, so its check hides, and the new row so its check shows,
         * then reports the new color.
         */
        private void selectColor(int selectIndex) {
            int oldIndex = selectedIndex;
            selectedIndex = selectIndex;
            if (oldIndex != -1) {
                notifyItemChanged(oldIndex);
            }
            notifyItemChanged(selectIndex);
            if (listener != null) {
                listener.onColorPicked((int) colors.get(selectedIndex));
            }
        }

        /**
         * The click lambda captures the position given at bind time, and rebinding replaces it.
         */
        public void bindColor(ColorViewHolder holder, final int position) {
            int palette = (int) colors.get(position);
            holder.colorView.setBgColor(palette);
            holder.checkIcon.setVisibility(selectedIndex == position ? VISIBLE : GONE);
            holder.colorView.setOnClickListener((v) -> onColorClicked(position, v));
        }

        @Override
        public ColorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
            View itemView = layoutInflater.inflate(LayoutIds.colorItemLayout, parent, false);
            return new ColorViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindColor((ColorViewHolder) holder, position);
        }

        OnColorPickListener listener;

        public void setPickListener(OnColorPickListener listener) {
            this.listener = listener;
        }

        @Override
        public int getItemCount() {
            // Returns 0 for a null or empty list and the list size otherwise.
            return colors == null || colors.size() == 0 ? 0 : colors.size();
        }
    }

    /**
     * Takes effect for later taps only; the preselected default color is never reported.
     */
    public void setOnColorPickListener(OnColorPickListener listener) {
        mAdapter.setPickListener(listener);
    }
}
