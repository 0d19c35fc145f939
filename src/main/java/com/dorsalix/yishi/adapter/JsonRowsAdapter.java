package com.dorsalix.yishi.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import org.json.JSONObject;

import java.util.List;

/**
 * 列表页的适配器：每行是接口返回的一个 JSONObject，用同一个条目布局显示；页面在 bind 里填这一行的控件。
 */
public abstract class JsonRowsAdapter extends BaseAdapter {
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
        if (view == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        }
        bind(view, rows.get(position), position);
        return view;
    }

    protected abstract void bind(View view, JSONObject item, int position);
}
