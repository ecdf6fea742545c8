/*
 * Shows a list of SubtitleSuggestion rows and passes taps to an optional listener as the
 * suggestion's name. setItems replaces the list and redraws every row. Each bind formats the row
 * text from the name and year and wires two click targets: the right icon for the primary action
 * and the whole row for the secondary one. With no listener set, taps are dropped.
 */
package app.ui.adapter;

import app.player.SubtitleSuggestion;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.resources.LayoutIds;
import app.resources.StringIds;
import app.resources.ViewIds;

public class ActionAdapter extends RecyclerView.Adapter {
    private Context context;
    /**
     * Null until setItems is called; getItemCount reports 0 in that state, so bindItem is never
     * asked to read it.
     */
    private List<SubtitleSuggestion> items;
    private ActionAdapter.OnActionListener listener;

    public ActionAdapter(Context context) {
        this.context = context;
    }

    private void onPrimaryClick(SubtitleSuggestion suggestion, View view) {
        // The listener is optional, so a tap before setListener is ignored rather than failing.
        if (listener != null) {
            listener.onPrimaryAction(suggestion.name);
        }
    }

    private void onSecondaryClick(SubtitleSuggestion suggestion, View view) {
        if (listener != null) {
            listener.onSecondaryAction(suggestion.name);
        }
    }

    public void bindItem(ActionAdapter.ActionViewHolder viewHolder, int position) {
        SubtitleSuggestion item = items.get(position);
        // The string resource takes two format arguments, the suggestion's name first and its year
        // second.
        viewHolder.textView.setText(context.getString(StringIds.subtitleSuggestionFormat, item.name, item.year));
        // Click listeners are reassigned on every bind because holders are recycled; each lambda
        // captures this position's item, so a reused row reports its current suggestion and not an
        // earlier one.
        viewHolder.rightIcon.setOnClickListener((v) -> onPrimaryClick(item, v));
        viewHolder.rowView.setOnClickListener((v) -> onSecondaryClick(item, v));
    }

    @Override
    public ActionAdapter.ActionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(LayoutIds.subtitleSuggestionItem, parent, false);
        return new ActionAdapter.ActionViewHolder(view);
    }

    public void setListener(ActionAdapter.OnActionListener listener) {
        this.listener = listener;
    }

    public void setItems(List<SubtitleSuggestion> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null list and an empty list both give 0.
        return items == null || items.size() == 0 ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates ActionViewHolder instances.
        bindItem((ActionAdapter.ActionViewHolder) holder, position);
    }

    static class ActionViewHolder extends RecyclerView.ViewHolder {
        public ImageView leftIcon;
        public TextView textView;
        public ImageView rightIcon;
        public View rowView;

        public ActionViewHolder(View itemView) {
            super(itemView);
            leftIcon = itemView.findViewById(ViewIds.leftIcon);
            textView = itemView.findViewById(ViewIds.text);
            rightIcon = itemView.findViewById(ViewIds.rightIcon);
            rowView = itemView.findViewById(ViewIds.container);
        }
    }

    /**
     * Receives the suggestion's name: onPrimaryAction comes from the right icon and
     * onSecondaryAction from the row itself.
     */
    public interface OnActionListener {
        void onPrimaryAction(String name);

        void onSecondaryAction(String name);
    }
}
