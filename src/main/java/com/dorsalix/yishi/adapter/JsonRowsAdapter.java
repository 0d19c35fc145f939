/*
 * A ListView adapter whose rows are JSON objects kept in a list owned by the caller. getView
 * reuses or inflates the item layout and passes the row to the subclass's bind. show clears or
 * appends a page of data in that same list and refreshes the view.
 */
package com.dorsalix.yishi.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

/**
 * 列表页的适配器：每行是接口返回的一个 JSONObject，用同一个条目布局显示；页面在 bind 里填这一行的控件。
 */
public abstract class JsonRowsAdapter extends BaseAdapter {
    /**
     * The caller's list is held by reference, so the caller sees what show adds, and its own
     * changes show after a refresh.
     */
    private final List<JSONObject> rows;
    private final int layout;

    protected JsonRowsAdapter(List<JSONObject> rows, int layout) {
        this.rows = rows;
        this.layout = layout;
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public Object getItem(int position) {
        return rows.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // Recycled views keep whatever the previous row set, so bind must set every field and
        // listener again.
        if (view == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        }
        bind(view, rows.get(position), position);
        return view;
    }

    /** 把接口返回的一页 data 接在列表后面（clear 时先清空列表）并刷新；这页有行时返回 true。 */
    public boolean show(JSONArray array, boolean clear) {
        if (clear) {
            rows.clear();
        }
        for (int i = 0; array != null && i < array.length(); i++) {
            rows.add(array.optJSONObject(i));
        }
        notifyDataSetChanged();
        // Example: show(emptyArray, true) empties the list, refreshes, and returns false.
        return array != null && array.length() > 0;
    }

    protected abstract void bind(View view, JSONObject item, int position);
}
