/*
 * Shows a grid of materials for one type id, read from the fragment arguments set by getInstance.
 * onCreateView inflates the grid, keeps or creates the adapter, and requests the list through
 * GetMaterialList. Only a "01" response changes the grid: its "data" entries are parsed and, on
 * the UI thread, replace mDataList and are handed to the adapter. Tapping a cover previews the
 * material URL as an image for type 1, or opens VideoDetailsActivity for type 2.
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
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import cc.shinichi.library.ImagePreview;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.dorsalix.yishi.Config;
import com.dorsalix.yishi.R;
import com.dorsalix.yishi.base.BaseFragment;
import com.dorsalix.yishi.utils.JsonFormat;
import com.dorsalix.yishi.utils.StringUtil;
import com.makeramen.roundedimageview.RoundedImageView;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MaterialFragment extends BaseFragment {

    /**
     * Nothing in this class changes it, so every request asks for page 1 and the response clears
     * the list first.
     */
    int currentPage = 1;
    private View view;
    private MyAdapter myAdapter;
    private List<Entity> mDataList;
    private String materialtype_id;

    /**
     * The type id is put in the arguments bundle, so a fragment the system recreates still has it.
     */
    public static MaterialFragment getInstance(int i, String materialtypeid) {

        MaterialFragment fragment = new MaterialFragment();
        Bundle args = new Bundle();
        args.putString("materialtype_id", materialtypeid);
        fragment.setArguments(args);
        return fragment;

    }

    private GridView lvListView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflated against the container for layout parameters but not attached, since the
        // fragment adds the returned view itself.
        view = inflater.inflate(R.layout.fragment_material, container, false);
        lvListView = view.findViewById(R.id.lv_listView);
        mDataList = new ArrayList<>();
        // The adapter survives view recreation, but the list is new each time. Until the first
        // "01" response passes it to setDataList, the adapter still shows the old list.
        if (myAdapter ==null){
            myAdapter = new MyAdapter(getActivity(), mDataList);
        }

        lvListView.setAdapter(myAdapter);
        // The fragment must come from getInstance: without arguments, getArguments returns null
        // and this line throws.
        materialtype_id = getArguments().getString("materialtype_id");
        GetMaterialList(materialtype_id);

        return view;
    }




    /**
     * Posts the type id and currentPage as form fields to Config.GetMaterialList, with no session
     * id, and handles the result asynchronously.
     */
    private void GetMaterialList(String materialtype_id) {
        mOkHttpClient = new OkHttpClient();
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("materialtype_id", materialtype_id);
        builder.add("currentPage", currentPage + "");
        Request request = new Request.Builder()
                .url(Config.GetMaterialList)
                .post(builder.build())
                .build();
        // Callbacks run on an OkHttp background thread; a failure is only logged and reported with
        // a toast.
        mOkHttpClient.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.i("wangshu", e.toString());
                showToast("网络错误");
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                final String body = response.body().string();
                JsonFormat.i("GetMaterialList", JsonFormat.format(body));
                try {

                    JSONObject jsonObject = new JSONObject(body);
                    // optString gives an empty string for a missing key, so a response without
                    // resultCode matches no branch and leaves the grid unchanged.
                    if (jsonObject.optString("resultCode") !=null & jsonObject.optString("resultCode").equals("06") ) {
                        // This code leaves the grid as it is and opens no other screen.
                        return;
                    } else if (jsonObject.optString("resultCode") !=null & jsonObject.optString("resultCode").equals("01")  ) {

                        // The response can arrive after the fragment is detached; getActivity is
                        // then null and the result is dropped.
                        FragmentActivity activity = getActivity();
                        if (activity == null) {
                            return;
                        }
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                if (currentPage == 1) {
                                    mDataList.clear();
                                }
                                // Parsing happens here on the UI thread, and an unparsable "data"
                                // array adds nothing.
                                mDataList.addAll(parserResponse(body));
                                // Passing mDataList points an adapter that survived view
                                // recreation at this view's new list.
                                myAdapter.setDataList(mDataList);

                            }
                        });



                    }else if (jsonObject.optString("resultCode")!=null & jsonObject.optString("resultCode").equals("00") ) {


                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Maps each "data" element to an Entity with Gson. It returns an empty list for an empty body
     * or a missing or empty array. On any exception it returns the entries parsed before the
     * failure.
     */
    public List<Entity> parserResponse(String responseStr) {


        List<Entity> list = new ArrayList<Entity>();
        Gson gson = new Gson();
        if (StringUtil.isEmpty(responseStr)) {
            return list;
        }
        try {
            JSONObject jsonObject = new JSONObject(responseStr);
            JSONArray jsonArray = jsonObject.optJSONArray("data");
            if (jsonArray == null || jsonArray.length() == 0) {
                return list;
            }
            for (int i = 0; i < jsonArray.length(); i++) {
                list.add(gson.fromJson(jsonArray.optJSONObject(i).toString(), Entity.class));
            }
        } catch (Exception e) {

            e.printStackTrace();
            return list;

        }
        return list;
    }


    public class MyAdapter extends BaseAdapter {

        private Context mContext;
        private List<Entity> mDataList_;

        public MyAdapter(Context context, List<Entity> data) {
            this.mContext = context;
            this.mDataList_ = data;
        }


        /**
         * Replaces the list reference and asks the grid to redraw.
         */
        public void setDataList(List<Entity> dataList) {
            mDataList_ = dataList;
            notifyDataSetChanged();
        }


        @Override
        public int getCount() {
            // A null list counts as zero cells.
            return mDataList_ == null ? 0 : mDataList_.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * position is final because the click listener uses it; the entry is looked up when the
         * tap happens, not when the cell was bound.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_material, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else
                holder = (ViewHolder) convertView.getTag();

        /*为holder中各个控件进行数据填充*/
            Glide.with(mContext).load(mDataList_.get(position).getCover()).into(holder.ivCover);
            holder.xingming.setText(mDataList_.get(position).getTitle());

            // A new listener is set on each bind, so a recycled cell never keeps the previous
            // position's action.
            holder.ivCover.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // type 1 is an image, type 2 a video
                    if (mDataList_.get(position).getType() == 1){
                        ArrayList<String> imageList = new ArrayList<>();
                        // The preview shows a single picture, the material URL, with index 0 as
                        // its only valid start.
                        imageList.add(mDataList_.get(position).getMaterial_url());
                        ImagePreview
                                .getInstance()
                                .setContext(getActivity())

                                // 设置从第几张开始看（索引从0开始）
                                .setIndex(0)

                                .setImageList(imageList)

                                // 开启预览
                                .start();
                    }else if (mDataList_.get(position).getType() == 2){

                        // The material URL goes to the video screen as the "url" extra. Types
                        // other than 1 and 2 do nothing on tap.
                        startActivity(new Intent(getActivity(),VideoDetailsActivity.class).putExtra("url",mDataList_.get(position).getMaterial_url()));
                    }


                }
            });


            return convertView;
        }

        class ViewHolder {

            RoundedImageView ivCover;
            TextView xingming;

            ViewHolder(View view) {
                ivCover = view.findViewById(R.id.iv_cover);
                xingming = view.findViewById(R.id.xingming);

            }

        }
    }


    /**
     * Gson model for one material; the field names must match the JSON keys, and only cover,
     * title, type and material_url are read in this class.
     */
    class Entity implements Serializable {


        private String mediamaterialimage_id;
        private String material_url;
        private String title;
        private String materialtype_id;
        private int hot;
        private int type;
        private String cover;
        private String update_time;

        public String getCover() {
            return cover;
        }

        public void setCover(String cover) {
            this.cover = cover;
        }

        public String getUpdate_time() {
            return update_time;
        }

        public void setUpdate_time(String update_time) {
            this.update_time = update_time;
        }

        public String getMediamaterialimage_id() {
            return mediamaterialimage_id;
        }

        public void setMediamaterialimage_id(String mediamaterialimage_id) {
            this.mediamaterialimage_id = mediamaterialimage_id;
        }

        public String getMaterial_url() {
            return material_url;
        }

        public void setMaterial_url(String material_url) {
            this.material_url = material_url;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getMaterialtype_id() {
            return materialtype_id;
        }

        public void setMaterialtype_id(String materialtype_id) {
            this.materialtype_id = materialtype_id;
        }

        public int getHot() {
            return hot;
        }

        public void setHot(int hot) {
            this.hot = hot;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }
    }


}
