/*
 * Lists users from a subclass-supplied IUserContentProvider in an expandable list, either as one
 * group or grouped by day. The target user id comes from the "userId" intent extra, or from the
 * logged-in account when that extra is empty. Users are loaded on a worker thread and applied on
 * the UI thread. A listener registered on InsDbContract.CONTENT_URI reloads the list until
 * onDestroy unregisters it. Selecting users switches the toolbar to a count with a close button
 * and hides search. The expand state survives recreation through onSaveInstanceState and
 * setupList.
 */
package app.instagram.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.h6ah4i.android.widget.advrecyclerview.expandable.RecyclerViewExpandableItemManager;
import com.torlabex.download.engine.parse.ins.model.Users;
import com.torlabex.download.engine.util.AccountHelper;
import com.torlabex.instagram.db.InsDbContract;
import com.torlabex.instagram.provider.IUserContentProvider;
import com.torlabex.instagram.ui.InsHelperActivity;
import com.torlabex.instagram.ui.SearchUserActivity;
import com.torlabex.instagram.ui.adapter.InsUserExpandAdapter;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.dalmelia.lib.uitls.ListenerRegistry;
import com.dalmelia.lib.uitls.TaskExecutor;
import com.dalmelia.lib.uitls.ThreadUtils;
import time.TimeUtils;
import com.dalmelia.lib.widget.RecyclerViewForEmpty;

import java.util.ArrayList;
import java.util.List;

import app.ui.adapter2.ItemHolder;
import app.ui.adapter2.TimedCount;

import guide.BaseGuideActivity;

import res.Drawables;
import res.Ids;
import res.Layouts;
import res.Menus;

public abstract class BaseUserListActivity extends BaseGuideActivity {
    protected abstract String getTitleText();

    protected abstract IUserContentProvider getProvider();

    /**
     * Subclasses override this to change how rows render; setupList applies it to the adapter.
     */
    protected InsUserExpandAdapter.ItemType getItemType() {
        return InsUserExpandAdapter.ItemType.NORMAL;
    }

    private RecyclerViewForEmpty recyclerView;
    private ViewGroup loadingView;
    private InsUserExpandAdapter userAdapter;
    private RecyclerView.Adapter wrappedAdapter;

    private RecyclerViewExpandableItemManager expandManager;
    private String userId;
    private PopupWindow popup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(Layouts.activityUserList);

        bindViews();

        setTitleText(getTitleText());

        // Must run before loadUsers, because the load callback writes into userAdapter and
        // recyclerView.
        setupList(savedInstanceState);

        // Assigned before loadUsers, whose worker thread reads this field.
        userId = getIntent().getStringExtra("userId");
        if (TextUtils.isEmpty(userId)) {
            userId = AccountHelper.getUserId();
        }
        loadUsers();

        // Registration is keyed by this activity and the same reloadTask instance that onDestroy
        // passes to unregister.
        ListenerRegistry.getInstance().register(this, reloadTask, InsDbContract.CONTENT_URI);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(Menus.userList, menu);

        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        ListenerRegistry.getInstance().unregister(this, reloadTask);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The key must match the one setupList reads back on recreation.
        outState.putParcelable("RecyclerViewExpandableItemManager", expandManager.getSavedState());
    }

    private void bindViews() {
        recyclerView = findViewById(Ids.recyclerView);
        loadingView = findViewById(Ids.loadingView);
    }

    /**
     * Puts every user into one group whose count is the list size and whose timestamp is now. For
     * example, 5 users give one Pair of TimedCount{count 5, now} and ItemHolder{those 5 users};
     * the holder keeps the given list itself rather than a copy.
     */
    private List wrapSingleGroup(List items) {
        TimedCount count = new TimedCount();
        count.count = items.size();
        count.timestamp = System.currentTimeMillis();

        ItemHolder holder = new ItemHolder();
        holder.items = items;
        List groupItems = new ArrayList<>();
        groupItems.add(new Pair(count, holder));
        return groupItems;
    }

    // Consecutive users changed on the same day share one group.
    private List groupUsersByTime(List items) {
        // Subclasses that keep isGrouped false always get a single group.
        if (!isGrouped()) {
            return wrapSingleGroup(items);
        }
        List result = new ArrayList();
        // lastTime is updated only when a group starts, so each user is compared with the first
        // user of the current group. For example, times day1 10:00, day1 15:00, day2, day1 yield
        // three groups: [first two], [day2], [last day1].
        long lastTime = 0L;
        // The null check makes the first user always open a group, whatever its time compared to
        // the initial 0.
        Pair lastItem = null;
        for (int i = 0; i < items.size(); i++) {
            // The provider's list must hold Users objects, or this cast throws.
            Users item = (Users) items.get(i);
            if (lastItem != null && TimeUtils.isSameDay(item.changedTime, lastTime)) {
                ((ItemHolder) lastItem.second).items.add(item);
            } else {
                TimedCount count = new TimedCount();
                count.timestamp = item.changedTime;
                ItemHolder holder = new ItemHolder();
                holder.items = new ArrayList();
                holder.items.add(item);
                lastItem = new Pair(count, holder);
                result.add(lastItem);
                lastTime = count.timestamp;
            }
        }
        return result;
    }

    protected boolean isGrouped() {
        return false;
    }

    private void hideLoadingView() {
        loadingView.setVisibility(View.GONE);
    }

    /**
     * The title becomes the selected count, and the close icon leaves selection mode.
     * invalidateOptionsMenu re-runs onPrepareOptionsMenu so that search is hidden.
     */
    private void showSelectionToolbar(int count) {
        setTitleText(String.valueOf(count));
        getToolbar().setNavigationIcon(Drawables.icClose);
        getToolbar().setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showNormalToolbar();
            }
        });

        invalidateOptionsMenu();
    }

    private void showNormalToolbar() {
        // Clearing selectability first also makes onPrepareOptionsMenu show search again on the
        // invalidate below.
        setUserChecked(false, null);

        setTitleText(getTitleText());

        getToolbar().setNavigationIcon(Drawables.icBack);
        getToolbar().setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }

        invalidateOptionsMenu();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // While selection is active, every key event is consumed and ends selection, not only
        // Back.
        if (userAdapter.isSelectable()) {
            showNormalToolbar();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem searchItem = menu.findItem(Ids.actionSearch);
        // Search is only offered outside selection mode; the null check covers a menu prepared
        // before the adapter exists.
        searchItem.setVisible(userAdapter != null && !userAdapter.isSelectable());

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The item id isn't checked, so any menu item opens search. The provider goes along so the
        // search screen uses the same data source, and the zero transitions suppress the
        // animation.
        Intent intent = new Intent(BaseUserListActivity.this, SearchUserActivity.class);
        intent.putExtra("provider", getProvider());
        startActivity(intent);
        overridePendingTransition(0, 0);
        return true;
    }

    private void setupList(Bundle savedInstanceState) {
        // Null on first creation, so the manager starts fresh; otherwise it restores what
        // onSaveInstanceState stored.
        Parcelable eimSavedState = (savedInstanceState != null) ? savedInstanceState.getParcelable("RecyclerViewExpandableItemManager") : null;
        expandManager = new RecyclerViewExpandableItemManager(eimSavedState);
        recyclerView = findViewById(Ids.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        recyclerView.setLayoutManager(layoutManager);

        userAdapter = new InsUserExpandAdapter(this, new ArrayList<>());
        userAdapter.setGrouped(isGrouped());
        // The RecyclerView gets the wrapper, not userAdapter; items and selection still go through
        // userAdapter.
        // The default expand state must be set before the adapter is wrapped.
        expandManager.setDefaultGroupsExpandedState(true);
        wrappedAdapter = expandManager.createWrappedAdapter(userAdapter);
        recyclerView.setAdapter(wrappedAdapter);
        expandManager.attachRecyclerView(recyclerView);

        userAdapter.setItemType(getItemType());
        userAdapter.setListener(new InsUserExpandAdapter.SelectionListener() {
            @Override
            public void onSelectedCountChanged(int count) {
                // The adapter reports 0 when the last user is unselected, which returns the
                // toolbar to normal.
                if (count == 0) {
                    showNormalToolbar();
                } else {
                    showSelectionToolbar(count);
                }
            }
        });
    }

    private void onReloadRequested() {
        loadUsers();
    }

    /**
     * Each call queries the provider again with userId and replaces the adapter's items, so
     * reloads don't duplicate rows. A null or empty result clears the list and installs a fresh
     * empty view whose help button opens InsHelperActivity.
     */
    private void loadUsers() {
        TaskExecutor.execute(new Runnable() {
            // Held as a field of the worker runnable so the nested UI runnable can read the loaded
            // list.
            List<Users> users;

            @Override
            public void run() {
                users = getProvider().loadData(Framework.getContext(), userId);
                ThreadUtils.runOnUiThread(new Runnable() {
                    private void openHelper(View view) {
                        Intent intent = new Intent(BaseUserListActivity.this, InsHelperActivity.class);
                        startActivity(intent);
                    }

                    @Override
                    public void run() {
                        hideLoadingView();
                        if (users != null && users.size() != 0) {
                            userAdapter.setItems(groupUsersByTime(users));
                        } else {
                            userAdapter.setItems(new ArrayList<>());
                            View emptyView = LayoutInflater.from(getContext()).inflate(Layouts.emptyUsersView, null);
                            emptyView.findViewById(Ids.helpButton).setOnClickListener((view) -> {
                                openHelper(view);
                            });

                            recyclerView.setEmptyView(emptyView);
                        }
                    }
                });
            }
        }, true);
    }

    /**
     * One instance is kept so that register and unregister receive the same reference.
     */
    private Runnable reloadTask = () -> onReloadRequested();

    /**
     * checked=false with a null user is how showNormalToolbar clears selection; otherwise this
     * passes straight to the adapter.
     */
    public void setUserChecked(boolean checked, Users user) {
        userAdapter.setSelectable(checked, user);
    }
}
