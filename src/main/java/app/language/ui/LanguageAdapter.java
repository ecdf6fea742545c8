/*
 * Lists language names in a RecyclerView, shows a check icon on the row at selectedIndex, and asks
 * for confirmation when a row is tapped. On confirm, the value at the same position in a second
 * resource array is saved through LocaleUtils, a user-chosen flag is set, a local broadcast
 * announces the change, and the hosting Activity is finished. A single position indexes the items
 * list and both string arrays, so all three must have the same order and length.
 */
package app.language.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dalmelia.lib.uitls.DialogUtils;
import com.dalmelia.lib.uitls.LocaleUtils;

import java.util.List;

public class LanguageAdapter extends RecyclerView.Adapter {
	private Context context;
	private List items;
	private int selectedIndex;

	public LanguageAdapter(Context context, List items, int selectedIndex) {
		this.context = context;
		this.items = items;
		this.selectedIndex = selectedIndex;
	}

	private void broadcastLanguageChanged(){
		// Set before the broadcast goes out, so receivers already see the language as chosen by
		// the user.
		LocaleUtils.userLanguageSet = true;

		Intent intent = new Intent();
		intent.setAction("com.safe.secret.action.language.changed");
		// Sent through LocalBroadcastManager, so only receivers registered with it in this process
		// get the action.
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}

	private void showConfirmDialog(final int position) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(2131886624);
		String[] languages = context.getResources().getStringArray(2130903058);
		// The name in the message comes from the display array at this position, not from the
		// items list.
		builder.setMessage(context.getString(2131886420, languages[position]));
		builder.setNegativeButton(android.R.string.cancel, null);
		builder.setPositiveButton(2131886419, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// This array is parallel to the display array: the same position gives the value
				// that is stored.
				String selection = context.getResources().getStringArray(2130903060)[position];
				LocaleUtils.saveLanguage(selection);
				broadcastLanguageChanged();
				((Activity) context).finish();
			}
		});
		DialogUtils.show(builder);
	}

	public void bindItem(LanguageViewHolder holder, final int position) {
		holder.label.setText((CharSequence) this.items.get(position));
		// At most one row shows the check; an index outside the list, such as -1, shows none.
		holder.checkIcon.setVisibility(position == selectedIndex ? View.VISIBLE : View.GONE);
		holder.container.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showConfirmDialog(position);
			}
		});
	}

	@Override
	public LanguageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		// attachToRoot is false because RecyclerView adds the row view to the parent itself.
		return new LanguageViewHolder(inflater.inflate(2131493744, parent, false));
	}

	@Override
	public int getItemCount() {
		// A null list counts as empty instead of throwing.
		return items == null ? 0 : items.size();
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// The cast holds because onCreateViewHolder only creates LanguageViewHolder instances.
		bindItem((LanguageViewHolder) holder, position);
	}

	class LanguageViewHolder extends RecyclerView.ViewHolder {
		public TextView label;
		public ImageView checkIcon;
		public ViewGroup container;

		public LanguageViewHolder(View v) {
			super(v);
			label = v.findViewById(2131297168);
			checkIcon = v.findViewById(2131296690);
			container = v.findViewById(2131297167);
		}
	}
}
