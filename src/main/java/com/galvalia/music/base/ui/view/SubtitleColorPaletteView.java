/*
 * Displays one horizontal row of color swatches, one of which can be marked selected, and reports
 * user picks to a listener. The outer view only forwards to an inner adapter: updateData hands it
 * the color list and the color to preselect, and setOnColorPickListener stores the callback. The
 * adapter holds the list and the selected index. A tap on an unselected swatch moves the index,
 * redraws the old and new rows and passes the color from the list to the listener.
 */
package com.galvalia.music.base.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.galvalia.music.base.lyrics.view.RoundColorBgView;

import java.util.List;

import resources.ColorIds;
import app.resources.LayoutIds;
import resources.ViewIds;

public class SubtitleColorPaletteView extends RecyclerView {

    private ColorAdapter mAdapter = new ColorAdapter();

    public SubtitleColorPaletteView(Context context) {
        this(context, null);
    }

    public SubtitleColorPaletteView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAdapter(mAdapter);
        // A staggered grid with one span laid out horizontally acts as a single scrolling row of
        // swatches.
        setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.HORIZONTAL));
    }

    public void setOnColorPickListener(OnColorPickListener listener) {
        mAdapter.setListener(listener);
    }

    public void updateData(List<Integer> colors, int selectedColor) {
        mAdapter.setColors(colors, selectedColor);
    }

    class ColorAdapter extends RecyclerView.Adapter {
        private OnColorPickListener listener;
        private List colors;
        /**
         * -1 means nothing is selected; selectPosition relies on it to skip redrawing a previous
         * row.
         */
        private int selectedIndex = -1;

        @Override
        public ColorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            return new ColorViewHolder(inflater.inflate(LayoutIds.layoutColorItem, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((ColorViewHolder) holder, position);
        }

        @Override
        public int getItemCount() {
            if (colors == null || colors.size() == 0) {
                return 0;
            }
            return colors.size();
        }

        public void setListener(OnColorPickListener listener) {
            this.listener = listener;
        }

        public void setColors(List colors, int selectedColor) {
            setColorsAndSelect(colors, selectedColor);
            notifyDataSetChanged();
        }

        /**
         * Picks the first index whose color equals selectedColor, so colors [red, blue, red] with
         * red gives index 0. If nothing matches, selectedIndex keeps its previous value rather
         * than returning to -1. A null list throws NullPointerException at colors.size(), so
         * callers must pass a list.
         */
        private void setColorsAndSelect(List colors, int selectedColor) {
            this.colors = colors;
            for (int i = 0; i < colors.size(); i++) {
                int color = (int) colors.get(i);
                if (selectedColor == color) {
                    selectedIndex = i;
                    break;
                }
            }
        }

        /**
         * The old row is redrawn to clear its check icon, then the new row to show it. The
         * listener gets the stored list color, not the substitute that bindItem may display.
         */
        private void selectPosition(int position) {
            int old = selectedIndex;
            selectedIndex = position;
            if (old != -1) {
                notifyItemChanged(old);
            }
            notifyItemChanged(position);
            if (listener != null) {
                listener.onColorPicked((Integer) colors.get(position));
            }
        }

        private void onItemClicked(int position, View v) {
            // Tapping the current swatch again is ignored, so the listener fires only when the
            // selection changes.
            if (selectedIndex == position) {
                return;
            }
            selectPosition(position);
        }

        public void bindItem(ColorViewHolder holder, int position) {
            int color = (int) colors.get(position);
            // A swatch whose color equals the colorFrom resource is painted with colorTo instead.
            // This affects display only; selection and callbacks still use the stored value.
            if (color == getContext().getColor(ColorIds.colorFrom)) {
                color = getContext().getColor(ColorIds.colorTo);
            }
            holder.colorView.setBgColor(color);
            holder.checkIcon.setVisibility(selectedIndex == position ? View.VISIBLE : View.GONE);
            // The lambda captures the bound position, so each rebind replaces the listener to keep
            // it in step with the row.
            holder.colorView.setOnClickListener(v -> onItemClicked(position, v));
        }

        class ColorViewHolder extends RecyclerView.ViewHolder {

            public RoundColorBgView colorView;
            public ImageView checkIcon;

            public ColorViewHolder(View itemView) {
                super(itemView);
                colorView = itemView.findViewById(ViewIds.colorBgView);
                checkIcon = itemView.findViewById(ViewIds.colorCheckIV);
            }
        }
    }

    public interface OnColorPickListener {
        void onColorPicked(int color);
    }

}
