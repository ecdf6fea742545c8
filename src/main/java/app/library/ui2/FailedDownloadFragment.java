/*
 * Lists items with download_status 2 under the shared media-type filter and gives the empty view a
 * network tip and a settings button. The empty view is configured once in createEmptyView and
 * again whenever onEmptyViewAttached is called, so its state follows the current network and
 * auto-download settings.
 */
package app.library.ui2;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.torlabex.download.engine.db.MusicDbHelper;
import com.torlabex.download.engine.util.AutoPlaySettings;
import com.torlabex.music.ui.DownloadSettingActivity;
import com.dalmelia.lib.uitls.NetUtil;

import resources.AppIds;
import resources.AppLayouts;
import resources.AppStrings;

public class FailedDownloadFragment extends MusicListFragment {
    /**
     * True only when no network is available while AutoPlaySettings.isWifiOnly() is on.
     */
    private boolean isNetworkBlocked() {
        return !NetUtil.isNetworkAvailable(getContext()) && AutoPlaySettings.isWifiOnly();
    }

    private void openDownloadSettings(View view) {
        Intent intent = new Intent(getContext(), DownloadSettingActivity.class);
        getContext().startActivity(intent);
    }

    @Override
    protected View createEmptyView() {
        View emptyView = LayoutInflater.from(getContext()).inflate(AppLayouts.failedEmptyLayout, null);
        onEmptyViewAttached(emptyView);
        return emptyView;
    }

    @Override
    protected void onEmptyViewAttached(View emptyView) {
        // isNetworkBlocked is evaluated anew on each line, so if the network changes in between,
        // the tip, label and visibility can disagree.
        emptyView.findViewById(AppIds.networkTipView).setVisibility(isNetworkBlocked() ? View.VISIBLE : View.GONE);
        TextView settingButton = emptyView.findViewById(AppIds.settingBtn);
        settingButton.setText(isNetworkBlocked() ? AppStrings.networkSettingAction : AppStrings.downloadSettingAction);
        // Visible when auto download is off or the network is blocked; for example, auto download
        // on with a network available hides the button.
        settingButton.setVisibility(!AutoPlaySettings.isAutoDownloadEnabled() || isNetworkBlocked() ? View.VISIBLE : View.GONE);
        settingButton.setOnClickListener(this::openDownloadSettings);
    }

    @Override
    protected void configureHeader(View headerView) {
        // The header must contain folderBtn, as the result is used without a null check.
        headerView.findViewById(AppIds.folderBtn).setVisibility(View.GONE);
    }

    @Override
    protected String getTitle() {
        return getString(AppStrings.failedTitle);
    }

    @Override
    protected String getSelection() {
        return "download_status=2 AND " + MusicDbHelper.buildMediaTypeFilter(2).first;
    }

    @Override
    protected String[] getSelectionArgs() {
        return MusicDbHelper.buildMediaTypeFilter(2).second;
    }
}
