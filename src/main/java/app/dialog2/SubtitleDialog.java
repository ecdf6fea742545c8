/*
 * Full-height bottom sheet for a music item's subtitles, with two SubtitleSettingsFragment pages
 * (index 0 and 1) in a ViewPager2 whose swiping is disabled. The visibility of the hint, tabs,
 * select, share and summary buttons follows which of the two subtitle files exist, and is
 * recomputed whenever a SubtitleFileChangedEvent arrives on the main thread. Actions read the
 * current page's fragment: share passes its single-line data to SrtExporter after a storage
 * permission request, summary copies its multi-line data to the clipboard, and add opens a picker
 * for the second subtitle slot. The constructor registers with EventBus, and dismiss unregisters
 * and detaches the tab mediator.
 */
package app.dialog2;

import app.player.SrtExporter;

import app.player.fragment.SubtitleSettingsFragment;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.widget.ViewPager2;

import app.base.FragmentTabAdapter;

import app.player.SubtitleHelper;

import permission.PermissionCallbackAdapter;
import permission.PermissionUtils;

import com.galvalia.app.youtube.api.util.SubtitleCueUtils;
import com.galvalia.music.base.ui.SubtitleStyleActivity;
import com.google.android.gms.common.util.CollectionUtils;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.torlabex.download.engine.db.MusicItemInfo;
import com.torlabex.download.engine.event.SubtitleFileChangedEvent;
import com.torlabex.download.engine.player.MediaPlayer;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.torlabex.whatsapp.sticker.util.ActivityTracker;
import com.dalmelia.lib.uitls.ClipboardHelper;
import com.dalmelia.lib.uitls.DensityUtils;
import com.dalmelia.lib.uitls.ThreadUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.resources.LayoutIds;
import app.resources.StringIds;
import app.resources.StyleIds;
import app.resources.ViewIds;

import toast.ToastUtils;

public class SubtitleDialog extends Dialog {
    private TabLayout tabLayout;
    private TabLayoutMediator tabMediator;
    private ViewPager2 pager;
    private MusicItemInfo musicInfo;
    private FragmentTabAdapter adapter;
    private View doneButton;
    private View cancelButton;
    private View hintView;
    private View selectButton;
    private ViewGroup tipView;
    private View shareButton;
    private View changeButton;
    private View styleButton;
    private View addButton;

    public SubtitleDialog(Context context, MusicItemInfo musicInfo) {
        super(context, StyleIds.bottomSheetDialog);
        setContentView(LayoutIds.subtitleDialog);
        setCanceledOnTouchOutside(true);

        bindViews();
        // A null item dismisses at once and returns before the adapter, tabs, window settings and
        // EventBus registration are set up.
        if (musicInfo == null) {
            dismiss();
            return;
        }

        this.musicInfo = musicInfo;
        try {
            // If the top activity is not a FragmentActivity, the cast throws, the exception is
            // caught below, and the dialog dismisses.
            FragmentActivity activity = (FragmentActivity) ActivityTracker.getInstance().getTopActivity();
            adapter = new FragmentTabAdapter(activity) {
                @Override
                public int getItemCount() {
                    // Builds a fresh two-fragment list only to count it, so the count is always 2.
                    return createFragments(musicInfo).size();
                }

                @Override
                protected Fragment createFragmentAt(int index) {
                    // Each call creates new fragments and returns the one at index; its arguments
                    // carry musicItemInfo and the index.
                    return (Fragment) createFragments(musicInfo).get(index);
                }
            };
            pager.setAdapter(adapter);
            // Swiping is off, so pages change only through the tabs, showSecondPage, or the delete
            // event.
            pager.setUserInputEnabled(false);
        } catch (Exception e) {
            dismiss();
            return;
        }

        refreshVisibility();

        String subtitleLabel = context.getString(StringIds.subtitle);
        // One title per page, formatted with the subtitle label and the numbers 1 and 2.
        String[] tabTitles = {getContext().getString(StringIds.subtitleTabFormat, subtitleLabel, 1), getContext().getString(StringIds.subtitleTabFormat, subtitleLabel, 2)};
        tabMediator = new TabLayoutMediator(tabLayout, pager, (tab, position) -> configureTab(tabTitles, tab, position));
        tabMediator.attach();

        // Posted so it runs after the current setup, once attach has created the tab views whose
        // margins it changes.
        tabLayout.post(() -> adjustTabMargins());

        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        // The height equals the full screen height, so the bottom-anchored sheet covers the
        // screen.
        params.height = ThreadUtils.getScreenHeight(context);
        params.windowAnimations = StyleIds.bottomSheetAnimation;
        params.gravity = Gravity.BOTTOM;
        getWindow().setAttributes(params);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));


        // Registered last, after every step that can return early; dismiss unregisters it.
        EventBus.getDefault().register(this);
    }

    private void onAddClick(View view) {
        showAddSubtitle();
    }

    private static void configureTab(String[] tabTitles, TabLayout.Tab tab, int index) {
        // Positions past the two titles are left without text.
        if (index >= tabTitles.length) return;
        tab.setText(tabTitles[index]);
    }

    private void adjustTabMargins() {
        // Treats the TabLayout's first child as the LinearLayout strip holding one view per tab,
        // and gives each tab 4 dp on both sides.
        LinearLayout tabStrip = (LinearLayout) tabLayout.getChildAt(0);
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            View tab = tabStrip.getChildAt(i);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tab.getLayoutParams();
            layoutParams.leftMargin = DensityUtils.dp2px(getContext(), 4);
            layoutParams.rightMargin = DensityUtils.dp2px(getContext(), 4);
            tab.setLayoutParams(layoutParams);
            tab.invalidate();
        }
    }

    private void onTipClick(View view) {
        showTip();
        // The tip hides itself after six seconds
        ThreadUtils.postDelayed(() -> hideTip(), 6000);
    }

    /**
     * Forces the second page and shows the tabs while hiding the hint and select button, whether
     * or not a second subtitle exists yet.
     */
    private void showSecondPage() {
        pager.setCurrentItem(1);
        tabLayout.setVisibility(View.VISIBLE);
        hintView.setVisibility(View.GONE);
        selectButton.setVisibility(View.GONE);
    }

    private void onSwitchClick() {
        showSecondPage();
    }

    private void onFinishClick() {
        dismiss();
    }

    private void copySummary() {
        // The empty check and the loop both call getSelectedSummaries, so the current fragment is
        // asked twice. A null result counts as empty.
        if (CollectionUtils.isEmpty(getSelectedSummaries())) {
            ToastUtils.warning(getContext(), StringIds.noSubtitleContent).show();
            return;
        }

        StringBuffer sb = new StringBuffer();
        // Each item's text goes on its own line; for example, cues "Hi" and "Bye" are copied as
        // "Hi\nBye\n".
        for (SubtitleCueUtils.SubtitleItem item : (List<SubtitleCueUtils.SubtitleItem>) getSelectedSummaries()) {
            sb.append(item.text);
            sb.append("\n");
        }
        ClipboardHelper.getInstance(getContext()).copy("summary", sb.toString());

        ToastUtils.success(Framework.getContext(), StringIds.copiedToClipboard).show();
    }

    private void saveSubtitles() {
        // When the current page has no single-line data, nothing is exported and no permission is
        // requested.
        if (CollectionUtils.isEmpty(getSelectedSubtitles())) return;

        PermissionUtils.requestPermissions(ActivityTracker.getInstance().getTopActivity(), new PermissionCallbackAdapter() {
            @Override
            public void onAllGranted() {
                // Reads the selection again at grant time, from whichever page is current then.
                SrtExporter.exportSubtitle(getContext(), getSelectedSubtitles(), musicInfo);
            }
        }, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private void openStyle() {
        Intent intent = new Intent(getContext(), SubtitleStyleActivity.class);
        getContext().startActivity(intent);
    }

    private void showPickerDialog() {
        // The picker targets the second subtitle slot. Its confirm shows the tip, which hides
        // again after six seconds.
        SubtitleDialog2 subtitleDialog2 = new SubtitleDialog2(getContext(), musicInfo, MediaPlayer.SubtitleIndex.SUB2);
        subtitleDialog2.setOnConfirmListener(v -> {
            onTipClick(v);
        });
        subtitleDialog2.show();
    }

    private void showAddSubtitle() {
        // Switches to page 2 before opening the picker, so the added subtitle's page is the one in
        // view.
        showSecondPage();
        showPickerDialog();
    }

    private void showTip() {
        if (tipView != null) {
            tipView.setVisibility(View.VISIBLE);
        }
    }

    private void refreshVisibility() {
        // includeOrigin refers to slot SUB1 and includeAddedSub to slot SUB2.
        boolean includeOrigin = SubtitleHelper.hasSubtitleFile(getContext(), musicInfo, MediaPlayer.SubtitleIndex.SUB1);
        boolean includeAddedSub = SubtitleHelper.hasSubtitleFile(getContext(), musicInfo, MediaPlayer.SubtitleIndex.SUB2);
        boolean hasTwoSubs = includeOrigin && includeAddedSub;
        {
            // The switch hint shows only when exactly one of the two files exists. For example,
            // SUB1 present and SUB2 absent shows it, while both or neither hide it.
            hintView.setVisibility(!hasTwoSubs && (includeOrigin || includeAddedSub) ? View.VISIBLE : View.GONE);
        }

        // The tabs and the select button are never visible together; hasDualSubtitles decides
        // between them, not the two file checks above.
        boolean canShowTabs = SubtitleHelper.hasDualSubtitles(getContext(), musicInfo);
        tabLayout.setVisibility(canShowTabs ? View.VISIBLE : View.GONE);
        selectButton.setVisibility(canShowTabs ? View.GONE : View.VISIBLE);

        // Share and summary appear when at least one subtitle file exists.
        shareButton.setVisibility((includeOrigin || includeAddedSub) ? View.VISIBLE : View.GONE);
        changeButton.setVisibility((includeOrigin || includeAddedSub) ? View.VISIBLE : View.GONE);
    }

    private void bindViews() {
        hintView = findViewById(ViewIds.switchHint);
        pager = findViewById(ViewIds.viewPager);
        tabLayout = findViewById(ViewIds.tabLayout);
        selectButton = findViewById(ViewIds.headerText);
        shareButton = findViewById(ViewIds.shareButton);
        changeButton = findViewById(ViewIds.summaryButton);
        addButton = findViewById(ViewIds.addButton);
        styleButton = findViewById(ViewIds.styleButton);
        doneButton = findViewById(ViewIds.closeButton);
        cancelButton = findViewById(ViewIds.cancelButton);
        tipView = findViewById(ViewIds.tipContainer);

        shareButton.setOnClickListener(v -> onShareClick(v));
        changeButton.setOnClickListener(v -> onSummaryClick(v));
        styleButton.setOnClickListener(v -> onStyleClick(v));
        hintView.setOnClickListener(v -> onSwitchClick(v));
        doneButton.setOnClickListener(v -> onDoneClick(v));
        cancelButton.setOnClickListener(v -> onCancelClick(v));
        addButton.setOnClickListener(v -> onAddClick(v));
    }

    private void hideTip() {
        if (tipView == null) return;
        // The info toast appears only if the tip was actually on screen; the tip is hidden either
        // way.
        if (tipView.isShown()) {
            ToastUtils.info(Framework.getContext(), StringIds.tipHiddenMessage).show();
        }
        tipView.setVisibility(View.GONE);
    }

    private List createFragments(MusicItemInfo musicInfo) {
        List list = new ArrayList();
        // Always two pages, indices 0 and 1, each with its own Bundle of arguments.
        for (int i = 0; i < 2; i++) {
            Fragment fragment = new SubtitleSettingsFragment();
            Bundle args = new Bundle();
            args.putSerializable("musicItemInfo", musicInfo);
            args.putInt("index", i);
            fragment.setArguments(args);
            list.add(fragment);
        }
        return list;
    }

    /**
     * Returns null when the current page's fragment is not a SubtitleSettingsFragment or cannot be
     * found.
     */
    private List getSelectedSubtitles() {
        SubtitleSettingsFragment fragment = fragmentAt(pager.getCurrentItem());
        if (fragment != null) {
            return fragment.getSingleLineData();
        }

        return null;
    }

    private SubtitleSettingsFragment fragmentAt(int index) {
        Fragment fragment = adapter.findFragmentAt(index);
        // Anything other than a SubtitleSettingsFragment, including null, yields null.
        if (fragment instanceof SubtitleSettingsFragment) {
            return (SubtitleSettingsFragment) fragment;
        }

        return null;
    }

    private List getSelectedSummaries() {
        SubtitleSettingsFragment fragment = fragmentAt(pager.getCurrentItem());
        if (fragment != null) {
            return fragment.getMultiLineData();
        }

        return null;
    }

    private void onShareClick(View view) {
        saveSubtitles();
    }

    private void onSummaryClick(View view) {
        copySummary();
    }

    private void onStyleClick(View view) {
        openStyle();
    }

    private void onSwitchClick(View view) {
        onSwitchClick();
    }

    private void onDoneClick(View view) {
        onFinishClick();
    }

    private void onCancelClick(View view) {
        onFinishClick();
    }

    @Override
    public void dismiss() {
        // Unregistering pairs with the register at the end of the constructor. Nulling the
        // mediator after detach keeps a second dismiss from detaching it again.
        super.dismiss();
        EventBus.getDefault().unregister(this);
        if (tabMediator != null) {
            tabMediator.detach();
            tabMediator = null;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSubtitleFileChanged(SubtitleFileChangedEvent event) {
        // Delivered on the main thread, so views are updated directly. On a delete event the pager
        // also returns to the first page.
        refreshVisibility();
        if (pager != null && event.isDelete) {
            pager.setCurrentItem(0);
        }
    }
}
