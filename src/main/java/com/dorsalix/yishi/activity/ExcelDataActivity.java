/*
 * Shows a numbered list of MapModel rows, each with name, phone and address, taken from the static
 * holder IntentDataConstants. A header button shares the file whose path arrives in the "file"
 * intent extra through the system chooser. The file is turned into a shareable Uri based on the
 * API level. MyAdapter and its ViewHolder bind one row per list entry.
 */
package com.dorsalix.yishi.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.dorsalix.yishi.R;
import com.dorsalix.yishi.base.BaseActivity;
import com.dorsalix.yishi.model.MapModel;
import com.dorsalix.yishi.utils.IntentDataConstants;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ExcelDataActivity extends BaseActivity {

    ListView listView1;
    MyAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_excel_data);

        // The rows come from a static holder, not from the intent. Only the file path travels as
        // an extra.
        ArrayList<MapModel> data = IntentDataConstants.getMapModel();

        listView1 = (ListView) findViewById(R.id.lv_listView);

        // The adapter is created only when the field is still null.
        if(adapter == null) {
            adapter = new MyAdapter(this,data);
        }

        listView1.setAdapter(adapter);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.tv_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The path comes from the "file" extra of the intent that started this activity.
                String file = getIntent().getExtras().getString("file");//文件路径

                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_STREAM, getUriForFile(new File(file)));
                intent.setType("*/*");
                startActivity(Intent.createChooser(intent, "分享到："));
            }
        });
    }

    private Uri getUriForFile(File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return FileProvider.getUriForFile(this, "com.dorsalix.yishi.fileprovider", file);
        } else {
            return Uri.fromFile(file);
        }
    }

    public class MyAdapter extends BaseAdapter {
        private Context mContext;
        private List<MapModel> mDataList_;

        public MyAdapter(Context context, List<MapModel> dataList) {
            mContext = context;
            mDataList_ = dataList;
        }
        public void setDataList(List<MapModel> mDataList) {
            mDataList_ = mDataList;
        }
        @Override
        public int getCount() {
            // A null list counts as zero rows.
            return mDataList_==null?0:mDataList_.size();
        }
        @Override
        public Object getItem(int position) {
            return null;
        }
        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder mViewHolder;
            if (convertView == null) {
                // Rows are inflated without a parent, and the holder is stored in the view's tag
                // so recycled rows skip the view lookups.
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_excle_data, null);
                mViewHolder = new ViewHolder(convertView);
                convertView.setTag(mViewHolder);
            } else {
                mViewHolder = (ViewHolder) convertView.getTag();
            }
            // Shows a 1-based row number. position + 1 is added as integers before being joined to
            // "", so position 0 displays "1", not "01".
            mViewHolder.tv_textview0.setText(position+1+"");
            mViewHolder.tv_textview1.setText(mDataList_.get(position).getName());
            mViewHolder.tv_textview2.setText(mDataList_.get(position).getPhone());
            mViewHolder.tv_textview3.setText(mDataList_.get(position).getAddress());
            return convertView;

        }
        /**
         * Holds the four text views of one row so getView finds them only once per inflated view.
         */
        class ViewHolder {
            TextView tv_textview0;
            TextView tv_textview1;
            TextView tv_textview2;
            TextView tv_textview3;

            ViewHolder(View view) {
                tv_textview0 = (TextView) view.findViewById(R.id.tv_textview0);
                tv_textview1 = (TextView) view.findViewById(R.id.tv_textview1);
                tv_textview2 = (TextView) view.findViewById(R.id.tv_textview2);
                tv_textview3 = (TextView) view.findViewById(R.id.tv_textview3);
            }
        }
    }
}
