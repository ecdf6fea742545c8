package filter;

import android.app.Dialog;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.galvalia.app.youtube.api.model.YTSearchGroupFilter;
import com.galvalia.app.youtube.ui.view.YTSearchGroupFilterView;

import java.util.List;

import filters.SearchFilters;

/** The search's filter groups, one YTSearchGroupFilterView each; picking a filter closes it. */
public class FilterDialog extends Dialog {
    private SearchFilters.OnSearchFilterListener listener;

    public FilterDialog(Context context, List<YTSearchGroupFilter> filters) {
        super(context);
        LinearLayout groups = new LinearLayout(context);
        groups.setOrientation(LinearLayout.VERTICAL);
        for (YTSearchGroupFilter filter : filters) {
            YTSearchGroupFilterView view = new YTSearchGroupFilterView(context);
            view.update(filter);
            view.setOnSearchFilterListener(params -> {
                dismiss();
                if (listener != null) {
                    listener.onFilterSelected(params);
                }
            });
            groups.addView(view);
        }
        ScrollView scrollView = new ScrollView(context);
        scrollView.addView(groups);
        setContentView(scrollView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void setOnKeywordSelectedListener(SearchFilters.OnSearchFilterListener listener) {
        this.listener = listener;
    }
}
