/*
 * Shows one status tab of published items as a pull-to-refresh list, with the tab's position sent
 * to the server as status. PopularizeGetList posts session, status and currentPage to
 * Config.PopularizeGetList, parses the data array into Entity objects with Gson, and either
 * replaces or extends mDataList depending on the page. Each row's delete button opens a
 * confirmation dialog that calls DeletePopularize, which on success resets to page 1 and reloads.
 * A resultCode of "06" from either request opens LoginActivity instead of updating the list.
 * Network callbacks arrive off the main thread and hand their view work to runOnUiThread.
 */
package com.dorsalix.yishi.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.dorsalix.yishi.Config;
import com.dorsalix.yishi.R;
import com.dorsalix.yishi.base.AppDataCache;
import com.dorsalix.yishi.base.BaseWorkerFragment;
import com.dorsalix.yishi.custom.TipDialog2;
import com.dorsalix.yishi.utils.JsonFormat;
import com.dorsalix.yishi.utils.StringUtil;
import com.makeramen.roundedimageview.RoundedImageView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReleaseFrament extends BaseWorkerFragment {

    /**
     * Backing list shared with myAdapter: the adapter holds this same List object, so changes made
     * here are what the ListView shows after notifyDataSetChanged.
     */
    List<Entity> mDataList;
    MyAdapter myAdapter;
    ListView listView1;
    /**
     * Tab index set by getInstance and sent unchanged as the status form field.
     */
    int position;
    View view;
    SmartRefreshLayout refreshlayout1;
    /**
     * Next page to request. It starts at 1, is reset to 1 by refresh and after a successful
     * delete, and advances only when a page returns items.
     */
    int currentPage = 1;
    /**
     * Empty-state view, visible only while mDataList has no entries after a load.
     */
    LinearLayout llEnpty1;
    /**
     * Overlay shown while a delete request is in flight.
     */
    RelativeLayout llLoadingView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_release, null);
        listView1 = (ListView) view.findViewById(R.id.list_view1);
        refreshlayout1 = (SmartRefreshLayout) view.findViewById(R.id.refreshlayout1);
        llEnpty1 = (LinearLayout) view.findViewById(R.id.ll_enpty1);
        llLoadingView = (RelativeLayout) view.findViewById(R.id.ll_loadingView);

        mDataList = new ArrayList<>();
        // The adapter is created once around mDataList before the first load, so later loads fill
        // the list in place.
        myAdapter = new MyAdapter(getActivity(), mDataList);
        listView1.setAdapter(myAdapter);

        refreshlayout1.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
            }

            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Refresh restarts at page 1 so the response callback clears the old rows before
                // adding the new ones.
                currentPage = 1;
                PopularizeGetList();

            }
        });

        // The first load starts as soon as the view exists.
        PopularizeGetList();
        return view;
    }

    //实例化对象
    public static ReleaseFrament getInstance(int position) {
        // position is assigned straight to the field; onCreateView reads it when it requests the
        // list.
        ReleaseFrament fragment = new ReleaseFrament();
        fragment.position = position;
        return fragment;
    }

    //获取列表
    private void PopularizeGetList() {
        // Requests page currentPage of this tab's items; the response decides whether rows are
        // replaced or appended and whether the page counter moves.
        mOkHttpClient = new OkHttpClient();
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("session_id", AppDataCache.getInstance().getSessionId());
        builder.add("status", position + "");
        builder.add("currentPage", currentPage + "");

        Request request = new Request.Builder()
                .url(Config.PopularizeGetList)
                .post(builder.build())
                .build();

        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.i("wangshu", e.toString());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // On failure the refresh spinner is stopped, an error toast is shown, and
                        // the list stays as it was.
                        refreshlayout1.finishRefresh();
                        showToast("网络错误");
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // The body is read on the worker thread; parsing and all list changes happen
                // inside the UI-thread Runnable.
                final String responseStr = response.body().string();

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.v("PopularizeGetList", JsonFormat.format(responseStr));
                        try {
                            // resultCode "06" opens LoginActivity and leaves the list untouched;
                            // text that is not JSON throws here and goes to the catch.
                            if (new JSONObject(responseStr).optString("resultCode").equals("06")) {
                                startActivity(new Intent(ReleaseFrament.this.getActivity(), LoginActivity.class));
                                return;
                            }
                            List<Entity> currentList = parserResponse(responseStr);
                            // Page 1 replaces the rows and later pages append. Example: a refresh
                            // returning 10 items clears the list, adds 10 and moves currentPage to
                            // 2. A page 1 with no items clears the list, keeps currentPage at 1
                            // and shows the empty view.
                            if (currentPage == 1) {
                                mDataList.clear();
                            }
                            mDataList.addAll(currentList);
                            // The page counter advances only if the response held at least one
                            // item.
                            if (parserResponse(responseStr).size() > 0) {
                                currentPage++;
                            }
                            // Passes the same list instance back and calls notifyDataSetChanged so
                            // the ListView redraws.
                            myAdapter.setDataList(mDataList);
                            if (mDataList.size() == 0) {
                                llEnpty1.setVisibility(View.VISIBLE);
                            } else {
                                llEnpty1.setVisibility(View.GONE);
                            }

                            refreshlayout1.finishRefresh();


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    /**
     * Turns a response into Entity objects, one per element of the data array, with Gson mapping
     * JSON keys onto fields of the same name. Returns an empty list for text StringUtil.isEmpty
     * judges empty, or for a missing or empty data array. Any exception while parsing is printed
     * and the list built so far is returned: a bad element at index 3 leaves elements 0–2 in the
     * result.
     */
    public List<Entity> parserResponse(String jsonStr) {
        List<Entity> list = new ArrayList<>();
        Gson gson = new Gson();
        if (StringUtil.isEmpty(jsonStr)) {
            return list;
        }
        try {
            JSONObject object = new JSONObject(jsonStr);
            JSONArray array = object.optJSONArray("data");
            if (array == null || array.length() == 0) {
                return list;
            }
            for (int i = 0; i < array.length(); i++) {
                String s = array.optJSONObject(i).toString();
                Entity pEntity = gson.fromJson(s, Entity.class);
                list.add(pEntity);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Binds each Entity to an item_release row and reuses rows through the ViewHolder stored in
     * the view's tag.
     */
    class MyAdapter extends BaseAdapter {
        private Context mContext;
        private List<Entity> mDataList_;

        /**
         * Caches a row's child views so findViewById runs only when that row is first inflated.
         */
        class ViewHolder {
            ImageView imageView1;
            ImageView imageView2;
            ImageView imageView3;
            TextView tvContent;
            RoundedImageView logoImg;
            TextView tvName;
            TextView tvPhone;
            TextView tvFirmName;
            TextView tvType;
            TextView tvDelete;

            ViewHolder(View view) {
                imageView1 = (ImageView) view.findViewById(R.id.imageView1);
                imageView2 = (ImageView) view.findViewById(R.id.imageView2);
                imageView3 = (ImageView) view.findViewById(R.id.imageView3);
                tvContent = (TextView) view.findViewById(R.id.tv_content);
                logoImg = (RoundedImageView) view.findViewById(R.id.logo_img);
                tvName = (TextView) view.findViewById(R.id.tv_name);
                tvPhone = (TextView) view.findViewById(R.id.tv_phone);
                tvFirmName = (TextView) view.findViewById(R.id.tv_firm_name);
                tvType = (TextView) view.findViewById(R.id.tv_type);
                tvDelete = (TextView) view.findViewById(R.id.tv_delete);

            }
        }

        public MyAdapter(Context context, List<Entity> dataList) {
            mContext = context;
            mDataList_ = dataList;
        }

        /**
         * Swaps the list reference and redraws. ReleaseFrament passes mDataList itself, so the
         * reference stays the same object.
         */
        public void setDataList(List<Entity> dataList) {
            mDataList_ = dataList;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // A null list counts as zero rows.
            return mDataList_ == null ? 0 : mDataList_.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(final int i, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Only a new row is inflated and given a holder; a recycled row reuses the holder
            // saved in its tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_release, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // A recycled row may still show the second and third images of an earlier item, so
            // both are hidden first and shown again only when this item has them.
            holder.imageView2.setVisibility(View.GONE);
            holder.imageView3.setVisibility(View.GONE);
            // image is a comma-separated list of URLs, of which up to three are shown.
            // "a.jpg,b.jpg" splits into two parts, so imageView1 and imageView2 load and
            // imageView3 stays hidden; a value with no comma fills only imageView1.
            String[] strShowImg = mDataList_.get(i).getImage().split(",");
            Glide.with(mContext).load(strShowImg[0]).into(holder.imageView1);
            if (strShowImg.length > 1) {
                Glide.with(mContext).load(strShowImg[1]).into(holder.imageView2);
                holder.imageView2.setVisibility(View.VISIBLE);
            }
            if (strShowImg.length > 2) {
                Glide.with(mContext).load(strShowImg[2]).into(holder.imageView3);
                holder.imageView3.setVisibility(View.VISIBLE);
            }
            holder.tvContent.setText(mDataList_.get(i).getContent());
            holder.tvName.setText(mDataList_.get(i).getName());
            holder.tvPhone.setText(mDataList_.get(i).getPhone());
            holder.tvFirmName.setText(mDataList_.get(i).getFirm_name());
            Glide.with(mContext).load(mDataList_.get(i).getLogo_img()).into(holder.logoImg);
            // type 1 labels the row as supply market and type 2 as demand market.
            if (mDataList_.get(i).getType() == 1) {
                holder.tvType.setText("#供应市场");
            } else if (mDataList_.get(i).getType() == 2) {
                holder.tvType.setText("#需求市场");
            }

            // The listener captures the row index i. Confirming the dialog deletes the item at
            // that index by its popularize_id; the cancel branch does nothing here.
            holder.tvDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    TipDialog2 tipDialog = new TipDialog2(getActivity(), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            switch (v.getId()) {
                                case R.id.dialog_btn_sure:
                                    DeletePopularize(mDataList_.get(i).getPopularize_id());
                                    break;
                                case R.id.dialog_btn_cancel:
                                    break;
                            }
                        }
                    });
                    tipDialog.setMessage("确定删除该条数据?");
                    tipDialog.setBtnSure("确定");
                    tipDialog.setBtnCancel("取消");
                    tipDialog.show();
                }
            });

            return convertView;
        }

    }

    private void DeletePopularize(String poid) {
        // Shows the overlay, posts session_id and the item's popularize_id to
        // Config.DeletePopularize, and hides the overlay in the callbacks.
        llLoadingView.setVisibility(View.VISIBLE);
        mOkHttpClient = new OkHttpClient();
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("session_id", AppDataCache.getInstance().getSessionId());
        builder.add("popularize_id", poid);
        Request request = new Request.Builder()
                .url(Config.DeletePopularize)
                .post(builder.build())
                .build();

        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.i("wangshu", e.toString());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        llLoadingView.setVisibility(View.GONE);
                        showToast("网络错误");
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                final String responseStr = response.body().string();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.v("DeletePopularize", JsonFormat.format(responseStr));
                        try {
                            JSONObject object = new JSONObject(responseStr);
                            // The overlay is hidden once the body parses, before the result code
                            // is examined.
                            llLoadingView.setVisibility(View.GONE);
                            // "06" opens LoginActivity. For any other code the server's message is
                            // toasted, and only "01" resets to page 1 and reloads so the deleted
                            // row drops out.
                            if (object.optString("resultCode").equals("06")) {
                                startActivity(new Intent(ReleaseFrament.this.getActivity(), LoginActivity.class));
                                return;
                            }
                            showToast(object.optString("message"));
                            if (object.optString("resultCode").equals("01")) {
                                currentPage = 1;
                                PopularizeGetList();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    /**
     * Item model filled by Gson in parserResponse; each field name matches a key of a data-array
     * element, and image holds the comma-separated URLs split in getView.
     */
    public class Entity implements Serializable {

        private String firm_id;
        private String firm_name;
        private String name;
        private String logo_img;
        private String image;
        private String status;
        private String content;
        /**
         * type is numeric; getView labels the values 1 and 2.
         */
        private int type;
        private String phone;
        private String popularize_id;
        private String create_time;
        private String thumbnail;

        public String getLogo_img() {
            return logo_img;
        }

        public void setLogo_img(String logo_img) {
            this.logo_img = logo_img;
        }

        public String getImage() {
            return image;
        }

        public void setImage(String image) {
            this.image = image;
        }

        public String getThumbnail() {
            return thumbnail;
        }

        public void setThumbnail(String thumbnail) {
            this.thumbnail = thumbnail;
        }

        public String getCreate_time() {
            return create_time;
        }

        public void setCreate_time(String create_time) {
            this.create_time = create_time;
        }

        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public String getFirm_name() {
            return firm_name;
        }

        public void setFirm_name(String firm_name) {
            this.firm_name = firm_name;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public String getPopularize_id() {
            return popularize_id;
        }

        public void setPopularize_id(String popularize_id) {
            this.popularize_id = popularize_id;
        }

        public String getFirm_id() {
            return firm_id;
        }

        public void setFirm_id(String firm_id) {
            this.firm_id = firm_id;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }


    }
}
