/*
 * Base for search tabs that reload when the host's query changes, with checks for readiness and
 * for duplicate queries.
 */
package search;

import android.os.Bundle;
import android.text.TextUtils;

import app.base.LazyLoadFragment;

public abstract class BaseSearchFragment extends LazyLoadFragment {
    protected String query;

    protected String queryFromHost() {
        // The fragment must be attached to an activity that implements SearchQueryHost.
        SearchQueryHost host = (SearchQueryHost) getActivity();
        return host.getQuery();
    }

    public abstract void reload();

    public boolean isReady() {
        return true;
    }

    public void setQuery(String query, boolean force) {
        // The same non-empty query is skipped unless forced; when the fragment is detached or not
        // ready nothing is stored, so a later identical call still reloads.
        if (!force && !TextUtils.isEmpty(this.query) && this.query.equals(query)) {
            return;
        }

        if (getActivity() == null) {
            return;
        }

        if (!isReady()) {
            return;
        }

        this.query = query;
        reload();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so that the first setQuery after the view is recreated reloads even for the same
        // text.
        this.query = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("query", this.query);
    }
}
