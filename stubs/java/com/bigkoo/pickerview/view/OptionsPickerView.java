// Stand-in for Android-PickerView's OptionsPickerView (not served): a bottom dialog with three linked lists;
// tapping a row picks it (the lists to its right restart at their first row), 确定 reports the three indices.
package com.bigkoo.pickerview.view;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.contrarywind.interfaces.IPickerViewData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class OptionsPickerView<T> {
    private final OptionsPickerBuilder options;
    private final int[] selected = new int[3];
    private final List<Column> columns = new ArrayList<>();
    private List<T> items1;
    private List<List<T>> items2;
    private List<List<List<T>>> items3;

    public OptionsPickerView(OptionsPickerBuilder options) {
        this.options = options;
    }

    public void setPicker(List<T> options1Items, List<List<T>> options2Items, List<List<List<T>>> options3Items) {
        items1 = options1Items;
        items2 = options2Items;
        items3 = options3Items;
    }

    public void show() {
        // Always a Dialog here; the library shows the picker over the activity's decor view unless
        // its builder asks for a dialog.
        final Dialog dialog = new Dialog(options.context);
        LinearLayout root = new LinearLayout(options.context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        LinearLayout bar = new LinearLayout(options.context);
        TextView cancel = button("取消");
        TextView submit = button("确定");
        View space = new View(options.context);
        bar.addView(cancel);
        bar.addView(space, new LinearLayout.LayoutParams(0, 1, 1));
        bar.addView(submit);
        root.addView(bar);
        LinearLayout lists = new LinearLayout(options.context);
        columns.clear();
        // Three lists are always made, and a level with no data leaves its column empty; the
        // library hides the wheel for a level passed as null.
        for (int i = 0; i < 3; i++) {
            ListView list = new ListView(options.context);
            list.setDivider(new ColorDrawable(options.dividerColor));
            list.setDividerHeight(1);
            Column column = new Column(i);
            columns.add(column);
            list.setAdapter(column);
            list.setOnItemClickListener(column);
            lists.addView(list, new LinearLayout.LayoutParams(0, dp(220), 1));
        }
        root.addView(lists);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                options.listener.onOptionsSelect(selected[0], selected[1], selected[2], v);
            }
        });
        dialog.setContentView(root);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();
    }

    private TextView button(String text) {
        TextView view = new TextView(options.context);
        view.setText(text);
        view.setTextColor(0xFF057DFF);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        view.setPadding(dp(16), dp(12), dp(16), dp(12));
        return view;
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                options.context.getResources().getDisplayMetrics());
    }

    // 第 column 列按前几列的选择取数据
    private List<?> rows(int column) {
        if (column == 0) {
            return items1;
        }
        if (column == 1 && items2 != null && selected[0] < items2.size()) {
            return items2.get(selected[0]);
        }
        if (column == 2 && items3 != null && selected[0] < items3.size() && selected[1] < items3.get(selected[0]).size()) {
            return items3.get(selected[0]).get(selected[1]);
        }
        return Collections.emptyList();
    }

    private final class Column extends BaseAdapter implements AdapterView.OnItemClickListener {
        private final int index;

        Column(int index) {
            this.index = index;
        }

        @Override
        public int getCount() {
            return rows(index).size();
        }

        @Override
        public Object getItem(int position) {
            return rows(index).get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView view = convertView != null ? (TextView) convertView : new TextView(parent.getContext());
            Object item = getItem(position);
            view.setText(item instanceof IPickerViewData ? ((IPickerViewData) item).getPickerViewText() : String.valueOf(item));
            view.setGravity(Gravity.CENTER);
            view.setTypeface(options.typeface);
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, options.contentTextSize);
            // The library's wheel uses this multiplier for row height; here it becomes padding:
            // 18sp at density 2 is 36 px, and with 1.6 each side gets (int)(36 × 0.6 / 2) = 10 px.
            int pad = (int) (view.getTextSize() * (options.lineSpacingMultiplier - 1) / 2);
            view.setPadding(0, pad, 0, pad);
            // Rows other than the picked one get a fixed grey here; the library's builder can set
            // that colour with setTextColorOut.
            view.setTextColor(position == selected[index] ? options.textColorCenter : 0xFFA8A8A8);
            return view;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            selected[index] = position;
            for (int i = index + 1; i < 3; i++) {
                selected[i] = 0;
            }
            for (Column column : columns) {
                column.notifyDataSetChanged();
            }
        }
    }
}
