/*
 * Subclass of DownloadedFragment whose header setup hides the cast button when present; everything
 * else comes from the parent.
 */
package app.library.ui2;

import android.view.View;

import resources.AppIds;

public class DownloadedNoHeaderFragment extends DownloadedFragment {
    @Override
    protected void configureHeader(View headerView) {
        View screencastTitleView = headerView.findViewById(AppIds.castBtn);
        if (screencastTitleView != null) {
            screencastTitleView.setVisibility(View.GONE);
        }
    }
}
