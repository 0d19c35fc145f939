/*
 * Shows a two-pane industry picker: a request fetches first-level industries, each with a nested
 * list of second-level industries, and the left list shows the first-level rows while the right
 * list shows the children of one row. Every tap changes check flags on the entities in mDataList1,
 * and the adapters only draw those flags, so each change is followed by setDataList to redraw.
 * position_out records which first-level row the right pane is showing, and right-pane taps index
 * into that row's sub-list. The confirm button joins the names of all checked second-level items
 * and broadcasts them; reset clears every check flag. The right pane gets its adapter only when
 * the first non-empty response arrives.
 */
package com.dorsalix.yishi.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;
import com.dorsalix.yishi.Config;
import com.dorsalix.yishi.R;
import com.dorsalix.yishi.base.AppDataCache;
import com.dorsalix.yishi.utils.JsonFormat;
import com.dorsalix.yishi.utils.StringUtil;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IndustrialFragment2 extends Fragment implements View.OnClickListener {

    View view;
    ListView xListView1, xListView2;
    OkHttpClient mOkHttpClient;
    /**
     * The one list both panes read: adapter1 holds this same reference, and adapter2 holds the
     * sub-list of one of its entries, so flags set through it appear after a notify.
     */
    List<IndustryEntity> mDataList1;

    MyAdapter1 adapter1 = null;
    MyAdapter2 adapter2 = null;

    /**
     * Index of the first-level row whose children the right pane shows; starts at 0, matching the
     * pane GetIndustryList first attaches for row 0.
     */
    int position_out = 0;

    /**
     * Builds a client with a 15 s connect timeout, 20 s read and write timeouts and a 10 * 1024 *
     * 1024 = 10,485,760 byte response cache in the external cache directory; needs the fragment
     * attached so getActivity is non-null.
     */
    private void initOkHttpClient() {
        File cacheDir = getActivity().getExternalCacheDir();
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .cache(new Cache(cacheDir.getAbsoluteFile(), 10 * 1024 * 1024));
        mOkHttpClient = builder.build();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_industrial2, null);
        initOkHttpClient();

        xListView1 = view.findViewById(R.id.xListView1);
        xListView2 = view.findViewById(R.id.xListView2);

        view.findViewById(R.id.tv_ckjg).setOnClickListener(this);
        view.findViewById(R.id.tv_chongzhi).setOnClickListener(this);
        view.findViewById(R.id.tv_queding).setOnClickListener(this);

        mDataList1 = new ArrayList<>();

        // adapter1 is created only when the field is still null and is then bound to the list just
        // created.
        if (adapter1 == null) {
            adapter1 = new MyAdapter1(getActivity(), mDataList1);
        }
        xListView1.setAdapter(adapter1);

        // The request is asynchronous, so the left pane stays empty until the response is applied
        // on the UI thread.
        GetIndustryList();


        // A left tap flips the row's is_check1 and gives every child the same new is_check2, so
        // checking a row checks all its children and unchecking clears them. Example: tapping an
        // unchecked row 2 with three children checks row 2 and all three children, highlights row
        // 2 and shows its children on the right.
        xListView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                position_out = position;

                if (mDataList1.get(position).isIs_check1()) {
                    mDataList1.get(position).setIs_check1(false);
                    for (int i = 0; i < mDataList1.get(position).getSecondIndustryList().size(); i++) {
                        mDataList1.get(position).getSecondIndustryList().get(i).setIs_check2(false);
                    }
                } else {
                    mDataList1.get(position).setIs_check1(true);
                    for (int i = 0; i < mDataList1.get(position).getSecondIndustryList().size(); i++) {
                        mDataList1.get(position).getSecondIndustryList().get(i).setIs_check2(true);
                    }
                }

                // Clearing is_check3 on every row before setting it on the tapped one keeps at
                // most one row highlighted.
                for (int i = 0; i < mDataList1.size(); i++) {
                    mDataList1.get(i).setIs_check3(false);
                }
                mDataList1.get(position).setIs_check3(true);
                adapter1.setDataList(mDataList1);

                adapter2.setDataList(mDataList1.get(position).getSecondIndustryList());
            }
        });

        // A right tap toggles a single child of row position_out; the parent's is_check1 is left
        // unchanged, so a checked row can have unchecked children.
        xListView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                if (mDataList1.get(position_out).getSecondIndustryList().get(position).isIs_check2()) {
                    mDataList1.get(position_out).getSecondIndustryList().get(position).setIs_check2(false);
                } else {
                    mDataList1.get(position_out).getSecondIndustryList().get(position).setIs_check2(true);
                }
                adapter2.setDataList(mDataList1.get(position_out).getSecondIndustryList());
            }
        });

        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_queding:
                // Only the child flags are read; is_check1 on first-level rows does not affect the
                // result.
                String str = "";
                for (int i = 0; i < mDataList1.size(); i++) {
                    for (int j = 0; j < mDataList1.get(i).getSecondIndustryList().size(); j++) {
                        if (mDataList1.get(i).getSecondIndustryList().get(j).isIs_check2()) {
                            // Each checked name is prefixed with ";", so the string starts with a
                            // separator. Example: checked names A and C give ";A;C", and
                            // substring(1) below sends "A;C".
                            str = str + ";" + mDataList1.get(i).getSecondIndustryList().get(j).getIndustryName();
                        }
                    }
                }

                // The broadcast action and the extra key are both "XZHY"; with nothing checked the
                // extra is an empty string.
                Intent intent = new Intent("XZHY");
                if (str.length() > 0) {
                    intent.putExtra("XZHY", str.substring(1));
                } else {
                    intent.putExtra("XZHY", "");
                }
                getActivity().sendBroadcast(intent);
                break;
            case R.id.tv_chongzhi:

                // Reset clears both check levels on every row. The right pane then shows the
                // cleared children of the highlighted row, the one right-pane taps edit.
                for (int i = 0; i < mDataList1.size(); i++) {
                    mDataList1.get(i).setIs_check1(false);
                    for (int j = 0; j < mDataList1.get(i).getSecondIndustryList().size(); j++) {
                        mDataList1.get(i).getSecondIndustryList().get(j).setIs_check2(false);
                    }
                }

                adapter1.setDataList(mDataList1);
                // The size check stops get(position_out) from running before any data has loaded.
                if (mDataList1.size() > 0) {
                    adapter2.setDataList(mDataList1.get(position_out).getSecondIndustryList());
                }
                break;
        }
    }

    /**
     * Left-pane adapter: draws each first-level row's name, its check image from is_check1 and a
     * grey #f2f2f2 background for the highlighted row (is_check3), white for the rest. getItem
     * returns null and getItemId returns 0, so the click listeners work from the position alone.
     */
    class MyAdapter1 extends BaseAdapter {
        private Context mContext;
        private List<IndustryEntity> mDataList;

        public MyAdapter1(Context mContext, List<IndustryEntity> mDataList) {
            this.mContext = mContext;
            this.mDataList = mDataList;
        }

        /**
         * Callers pass the same mDataList1, so this mostly serves to trigger the redraw.
         */
        public void setDataList(List<IndustryEntity> mDataList) {
            this.mDataList = mDataList;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // A null list counts as zero rows.
            return null == mDataList ? 0 : mDataList.size();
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
            ViewHolder holder = null;
            // A new row view is inflated only when there is none to recycle; its ViewHolder is
            // kept in the tag so recycled rows skip the findViewById lookups.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_travelplan1, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.tvName1.setText(mDataList.get(position).getIndustryName());

            // The gouxuan drawable marks a checked row and gouxuan_pre an unchecked one; the right
            // pane uses the same pair.
            if (mDataList.get(position).isIs_check1()) {
                holder.ivImageView.setImageResource(R.drawable.gouxuan);
            } else {
                holder.ivImageView.setImageResource(R.drawable.gouxuan_pre);
            }

            if (mDataList.get(position).isIs_check3()) {
                holder.llRelative.setBackgroundColor(Color.parseColor("#f2f2f2"));
            } else {
                holder.llRelative.setBackgroundColor(Color.parseColor("#ffffff"));
            }

            return convertView;
        }

        class ViewHolder {
            TextView tvName1;
            RelativeLayout llRelative;
            ImageView ivImageView;

            ViewHolder(View itemView) {
                tvName1 = itemView.findViewById(R.id.tv_name1);
                ivImageView = itemView.findViewById(R.id.iv_ImageView);
                llRelative = itemView.findViewById(R.id.ll_relative);
            }
        }
    }


    /**
     * Right-pane adapter over one first-level row's own sub-list. Check changes made through
     * mDataList1 appear after setDataList.
     */
    class MyAdapter2 extends BaseAdapter {
        private Context mContext;
        private List<IndustryEntity.SecondIndustryListBean> mDataList;

        public MyAdapter2(Context mContext, List<IndustryEntity.SecondIndustryListBean> mDataList) {
            this.mContext = mContext;
            this.mDataList = mDataList;
        }

        public void setDataList(List<IndustryEntity.SecondIndustryListBean> mDataList) {
            this.mDataList = mDataList;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return null == mDataList ? 0 : mDataList.size();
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
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_travelplan1, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.tvName1.setText(mDataList.get(position).getIndustryName());

            if (mDataList.get(position).isIs_check2()) {
                holder.ivImageView.setImageResource(R.drawable.gouxuan);
            } else {
                holder.ivImageView.setImageResource(R.drawable.gouxuan_pre);
            }

            // Every right-pane row gets the same grey as the highlighted left row, whatever its
            // check state.
            holder.llRelative.setBackgroundColor(Color.parseColor("#f2f2f2"));

            return convertView;
        }

        class ViewHolder {
            TextView tvName1;
            RelativeLayout llRelative;
            ImageView ivImageView;

            ViewHolder(View itemView) {
                tvName1 = itemView.findViewById(R.id.tv_name1);
                ivImageView = itemView.findViewById(R.id.iv_ImageView);
                llRelative = itemView.findViewById(R.id.ll_relative);
            }
        }
    }


    /**
     * One first-level industry filled by Gson from an element of "data". id, industryName and
     * secondIndustryList come from the JSON keys of the same names. The flags are client state and
     * stay false after parsing unless the JSON has keys with those names.
     */
    class IndustryEntity implements Serializable {

        private String id;
        private String industryName;
        private List<SecondIndustryListBean> secondIndustryList;

        private boolean is_check1;//是否选中一级分类
        private boolean is_check3;//一级是否被点击

        public boolean isIs_check3() {
            return is_check3;
        }

        public void setIs_check3(boolean is_check3) {
            this.is_check3 = is_check3;
        }

        public boolean isIs_check1() {
            return is_check1;
        }

        public void setIs_check1(boolean is_check1) {
            this.is_check1 = is_check1;
        }

        public String getIndustryName() {
            return industryName;
        }

        public void setIndustryName(String industryName) {
            this.industryName = industryName;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public List<SecondIndustryListBean> getSecondIndustryList() {
            return secondIndustryList;
        }

        public void setSecondIndustryList(List<SecondIndustryListBean> secondIndustryList) {
            this.secondIndustryList = secondIndustryList;
        }


        /**
         * One second-level industry; is_check2 drives its right-pane check image and whether its
         * name goes into the confirm broadcast.
         */
        class SecondIndustryListBean {

            private String id;
            private String industryName;

            private boolean is_check2;//是否选中二级分类

            public boolean isIs_check2() {
                return is_check2;
            }

            public void setIs_check2(boolean is_check2) {
                this.is_check2 = is_check2;
            }

            public String getIndustryName() {
                return industryName;
            }

            public void setIndustryName(String industryName) {
                this.industryName = industryName;
            }

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }
        }
    }

    /**
     * Posts session_id to Config.GetIndustryList. The callback runs on an OkHttp thread:
     * resultCode "06" is dropped silently, "01" is parsed and applied on the UI thread, and other
     * codes, transport failures and bad JSON are only logged.
     */
    private void GetIndustryList() {

        // The client built in initOkHttpClient is replaced here by a default one, so this request
        // uses OkHttp's default timeouts and no cache.
        mOkHttpClient = new OkHttpClient();
        final FormBody.Builder formBody = new FormBody.Builder();
        formBody.add("session_id", AppDataCache.getInstance().getSessionId());

        final Request request = new Request.Builder()
                .url(Config.GetIndustryList)
                .post(formBody.build())
                .build();

        Call call = mOkHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.i("GetIndustryList", e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body can be read only once, so it is kept in str for both the log and the
                // parser.
                final String str = response.body().string();
                JsonFormat.i("GetIndustryList", JsonFormat.format(str));
                try {
                    JSONObject jsonObject = new JSONObject(str);

                    if (jsonObject.optString("resultCode") != null & jsonObject.optString("resultCode").equals("06")) {
                        return;
                    }

                    if (jsonObject.optString("resultCode").equals("01") & jsonObject.optString("resultCode") != null) {
                        FragmentActivity activity = getActivity();
                        // 防止activity为空导致下面的runOnUiThread闪退
                        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                            return;
                        }

                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Clearing and refilling keeps the same list object that adapter1
                                // and the click handlers already use.
                                mDataList1.clear();
                                mDataList1.addAll(parserResponse(str));
                                // Highlights the first row to match the right pane, which starts
                                // with that row's children. An empty "data" leaves both panes
                                // empty.
                                if (mDataList1.size() > 0) {
                                    mDataList1.get(0).setIs_check3(true);
                                }
                                adapter1.setDataList(mDataList1);
                                // adapter2 is created only once, on the first non-empty response,
                                // and is bound to row 0's children; later responses keep the
                                // existing adapter2 and the sub-list it holds.
                                if (adapter2 == null && mDataList1.size() > 0) {
                                    adapter2 = new MyAdapter2(getActivity(), mDataList1.get(0).getSecondIndustryList());
                                }

                                xListView2.setAdapter(adapter2);
                            }
                        });
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Reads the "data" array and converts each element to an IndustryEntity by passing its JSON
     * text to Gson. An empty input string, a missing or empty "data" array, or any exception
     * returns the list as built so far, which may be empty or partly filled. Example:
     * {"data":[{"industryName":"A","secondIndustryList":[]}]} gives one entity named A with no
     * children.
     */
    public List<IndustryEntity> parserResponse(String str) {
        List<IndustryEntity> list = new ArrayList<>();
        Gson gson = new Gson();
        if (StringUtil.isEmpty(str)) {
            return list;
        }
        try {
            JSONObject jsonObject = new JSONObject(str);

            JSONArray dataArray = jsonObject.optJSONArray("data");
            if (dataArray == null || dataArray.length() == 0) {
                return list;
            }

            for (int i = 0; i < dataArray.length(); i++) {
                IndustryEntity itemBean = gson.fromJson(dataArray.optJSONObject(i).toString(), IndustryEntity.class);
                list.add(itemBean);
            }
            return list;

        } catch (Exception e) {
            e.printStackTrace();
            return list;
        }
    }
}
