/*
 * Loads the story trays of followed accounts and shows them in a vertical list, newest first,
 * without the signed-in user's own tray. A loading view covers the first request, and an empty
 * view is attached once a response or error arrives. After a successful first load a guide dialog
 * may appear; confirming it stores a flag that suppresses it later.
 */
package com.torlabex.instagram.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;

import app.ui.adapter2.TrayAdapter;
import guide.BaseGuideActivity;
import instagram.parse.InsRequest;
import toast.ToastUtils;

import com.torlabex.download.engine.parse.ins.model.ReelsTrayResponse;
import com.torlabex.download.engine.parse.ins.model.Tray;
import com.torlabex.download.engine.util.AccountHelper;
import com.torlabex.instagram.R;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.dalmelia.lib.uitls.DialogUtils;
import com.dalmelia.lib.uitls.SharePreferenceManager;
import com.dalmelia.lib.widget.RecyclerViewForEmpty;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class InsTrayListActivity extends BaseGuideActivity {
    private RecyclerViewForEmpty trayList;
    private TrayAdapter trayAdapter;
    private ViewGroup loadingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ins_tray_list);
        initViews();
        setTitleRes(R.string.story_tray_title);
        setupTrayList();
        loadTrays(true);
    }

    private void initViews() {
        trayList = findViewById(R.id.tray_recycler_view);
        loadingView = findViewById(R.id.loading_view);
    }

    private void setupTrayList() {
        // Binds the same view id again as initViews, so the adapter goes on the list found here.
        trayList = findViewById(R.id.tray_recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        trayList.setLayoutManager(layoutManager);
        trayAdapter = new TrayAdapter(this, new ArrayList<>());
        trayList.setAdapter(trayAdapter);
    }

    /**
     * showTip controls both the loading view before the request and the guide dialog after a
     * successful response.
     */
    private void loadTrays(boolean showTip) {
        if (showTip) {
            showLoadingView();
        }
        InsRequest.request(new InsRequest.RequestCallback() {
            @Override
            public Type getType() {
                return ReelsTrayResponse.class;
            }

            @Override
            public void onSuccess(String url, Object responseObj, String rawJson) {
                ReelsTrayResponse response = (ReelsTrayResponse) responseObj;
                View emptyView = LayoutInflater.from(getContext()).inflate(R.layout.layout_empty_view, null);
                // The empty view is attached only once data or an error arrives, so it does not
                // show while loading.
                trayList.setEmptyView(emptyView);

                if (response.getTray() != null) {
                    // Sorts descending by latest_reel_media: with values 200 and 100, the tray at
                    // 200 comes first.
                    Collections.sort(response.getTray(), (o1, o2) -> (int) (o2.getLatest_reel_media() - o1.getLatest_reel_media()));
                    // When the response has no tray list, the adapter keeps what it already holds.
                    trayAdapter.setTrays(filterOwnTrays(response.getTray()));
                }
                hideLoadingView();

                // The guide is tied to the first load only, and only to a successful one.
                if (showTip) {
                    showGuideDialog();
                }
            }

            @Override
            public void onError(String url, int errorType, String errorMessage) {
                View emptyView = LayoutInflater.from(getContext()).inflate(R.layout.layout_empty_view, null);
                trayList.setEmptyView(emptyView);
                hideLoadingView();
                // Uses the framework context for the toast rather than this activity.
                ToastUtils.makeText(Framework.getContext(), R.string.load_failed).show();
            }
        });
    }

    /**
     * The result keeps trays of other users. Trays with no user are dropped as well.
     */
    private List filterOwnTrays(List<Tray> trayList) {
        List otherUserTrays = new ArrayList();
        for (Tray tray : trayList) {
            String userId = AccountHelper.getUserId();
            // The tray's pk is turned into a string to compare with the account's user id.
            if (tray.getUser() != null && !String.valueOf(tray.getUser().getPk()).equals(userId)) {
                otherUserTrays.add(tray);
            }
        }
        return otherUserTrays;
    }

    private void showLoadingView() {
        loadingView.setVisibility(View.VISIBLE);
    }

    private void hideLoadingView() {
        loadingView.setVisibility(View.GONE);
    }

    private void showGuideDialog() {
        // Returns early when the stored preference says the guide is no longer to be shown; the
        // second argument is the default used when nothing is stored yet.
        if (!SharePreferenceManager.showGuide("key_show_watch_story_tip", true)) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.watch_story_tip_title);
        builder.setMessage(R.string.watch_story_tip_message);
        // Not cancelable, so the OK button is the only way out, and it always records that the
        // guide was seen.
        builder.setCancelable(false);
        builder.setPositiveButton(android.R.string.ok, (dialog, which) -> onGuideConfirmed(dialog, which));
        DialogUtils.show(builder);
    }

    private static void onGuideConfirmed(DialogInterface dialog, int which) {
        // Writing false makes the check in showGuideDialog skip the dialog on later loads.
        SharePreferenceManager.markGuide("key_show_watch_story_tip", false);
    }
}
