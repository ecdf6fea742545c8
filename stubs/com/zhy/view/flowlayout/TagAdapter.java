/*
 * Stand-in for com.zhy.view.flowlayout.TagAdapter (not served by the registries here): the tags
 * of a TagFlowLayout and the positions selected at the start.
 */
package com.zhy.view.flowlayout;

import android.view.View;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class TagAdapter<T> {
    private final List<T> datas;
    private final Set<Integer> selected = new HashSet<>();

    public TagAdapter(List<T> datas) {
        this.datas = datas;
    }

    public abstract View getView(FlowLayout parent, int position, T t);

    public void setSelectedList(Set<Integer> set) {
        selected.clear();
        selected.addAll(set);
    }

    Set<Integer> getPreCheckedList() {
        return selected;
    }

    public int getCount() {
        return datas == null ? 0 : datas.size();
    }

    public T getItem(int position) {
        return datas.get(position);
    }
}
