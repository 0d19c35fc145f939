/*
 * Shows the visit records for one clue as a list, with an empty-state view when there are none.
 * onCreateView builds the list, and GetVisitRecordList then posts the session id, the page number
 * and the host activity's clue_id to the server. The reply is read on an OkHttp worker thread and
 * is parsed into Entity objects by parserResponse on the UI thread, where the list and the empty
 * view are also updated. MyAdapter renders each Entity as a row whose wording depends on its
 * numeric type, and it shows a day header only where the day changes. A result code of "06" opens
 * LoginActivity instead.
 */
package com.dorsalix.yishi.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.dorsalix.yishi.Config;
import com.dorsalix.yishi.R;
import com.dorsalix.yishi.base.AppDataCache;
import com.dorsalix.yishi.base.BaseWorkerFragment;
import com.dorsalix.yishi.utils.JsonFormat;
import com.dorsalix.yishi.utils.StringUtil;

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

public class AccessRecordFragment extends BaseWorkerFragment {
    private MyAdapter myAdapter;
    /**
     * Holds the records on screen; a page-1 reply replaces its contents, and any other page is
     * appended.
     */
    private List<Entity> mDataList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_access_record, container, false);
        // A new list is made each time the view is built, so records from an earlier view are
        // dropped.
        mDataList = new ArrayList<>();
        list_view1 = (ListView) view.findViewById(R.id.list_view1);
        ll_enpty = (LinearLayout) view.findViewById(R.id.ll_enpty);


        // A retained adapter keeps pointing at the previous list until setDataList rebinds it to
        // mDataList on the first response.
        if (myAdapter == null) {
            myAdapter = new MyAdapter(getActivity(), mDataList);
        }
        list_view1.setAdapter(myAdapter);
        // The request goes out every time the view is created, so coming back to this screen
        // reloads from currentPage.
        GetVisitRecordList();


        return view;
    }


    /**
     * Page number sent with the next request; at 1 the reply replaces mDataList, and at any other
     * value it is appended.
     */
    int currentPage = 1;

    private void GetVisitRecordList() {
        // A new client is built for each request and stored in mOkHttpClient.
        mOkHttpClient = new OkHttpClient();
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("session_id", AppDataCache.getInstance().getSessionId());
        builder.add("currentPage", currentPage + "");
        // clue_id is read from the intent that started the host activity, so that activity must be
        // launched with this extra; getActivity() is non-null here because the call comes from
        // onCreateView.
        builder.add("clue_id", getActivity().getIntent().getStringExtra("clue_id"));

        final Request request = new Request.Builder()
                .url(Config.VisitRecord)
                .post(builder.build())
                .build();
        Call call = mOkHttpClient.newCall(request);
        //加入队列 异步操作
        call.enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
            }

            //请求成功执行的方法
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A response body can be read only once, so its text is kept in str for both
                // logging and parsing.
                final String str = response.body().string();
                JsonFormat.i("GetVisitRecordList", JsonFormat.format(str));
                // A user who left the screen before the answer came has detached the fragment, and
                // there is no activity left to show it in.
                if (getActivity() == null) {
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(str);
                    boolean hasResultCode = jsonObject.optString("resultCode") != null;
                    // Result code "06" sends the user to the login screen and closes the host
                    // activity, and the list is not updated.
                    if ((jsonObject.optString("resultCode")).equals("06") & hasResultCode) {
                        startActivity(new Intent(getActivity(), LoginActivity.class));
                        getActivity().finish();
                    } else {
                        // The adapter's list and the views may only be changed on the UI thread,
                        // so the update is posted there.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (currentPage == 1) {
                                    mDataList.clear();
                                }
                                mDataList.addAll(parserResponse(str));
                                // After the first reply the adapter already holds mDataList, so
                                // this call mainly triggers notifyDataSetChanged.
                                myAdapter.setDataList(mDataList);

                                // The empty view shows only when nothing has been loaded, counting
                                // every page so far.
                                if (mDataList.size() == 0) {
                                    ll_enpty.setVisibility(View.VISIBLE);
                                } else {
                                    ll_enpty.setVisibility(View.GONE);

                                }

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
     * Turns a reply into Entity objects, one for each element of its "data" array, using Gson to
     * fill the fields by name.
     */
    public List<Entity> parserResponse(String resultObj) {
        List<Entity> response = new ArrayList<>();
        Gson gson = new Gson();
        // An empty reply gives an empty list instead of a parse error.
        if (StringUtil.isEmpty(resultObj)) {
            return response;
        }
        try {
            JSONObject object = new JSONObject(resultObj);
            // If "data" is missing or is not an array, optJSONArray gives null, and the result
            // stays empty.
            JSONArray jsonArray = object.optJSONArray("data");
            if (jsonArray != null && jsonArray.length() != 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject data = jsonArray.optJSONObject(i);
                    Entity entity = gson.fromJson(data.toString(), Entity.class);
                    response.add(entity);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    ListView list_view1;
    LinearLayout ll_enpty;

    /**
     * Renders the records as rows; it keeps a reference to the caller's list rather than its own
     * copy.
     */
    public class MyAdapter extends BaseAdapter {
        private Context mContext;
        private List<Entity> dataList;

        public MyAdapter(Context context, List<Entity> datas) {
            this.mContext = context;
            this.dataList = datas;
        }

        /**
         * Swapping the reference and notifying makes the ListView re-query getCount and getView.
         */
        public void setDataList(List<Entity> dataList) {
            this.dataList = dataList;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // A null list counts as zero rows.
            return dataList == null ? 0 : dataList.size();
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
            ViewHolder holder;
            // A recycled row keeps its ViewHolder in the view tag, so findViewById runs only once
            // for each inflated row.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_access_record, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Assumes create_time is at least 16 characters long; with a "yyyy-MM-dd HH:mm:ss"
            // layout, characters 5 to 9 give "MM-dd" for the header and characters 11 to 15 give
            // "HH:mm" for the time.
            holder.tv_today.setText(dataList.get(position).getCreate_time().substring(5, 10));
            holder.tv_time.setText(dataList.get(position).getCreate_time().substring(11, 16));
            holder.ll_today.setVisibility(View.VISIBLE);
            // The header is hidden when this row's "MM-dd" equals the row above's, so records from
            // one day share a header only if they sit next to each other in dataList. Rows two
            // records from the same day are one example: the first shows the header, the second
            // hides it.
            if (position != 0 && (dataList.get(position).getCreate_time().substring(5, 10)).equals(dataList.get(position - 1).getCreate_time().substring(5, 10))) {
                holder.ll_today.setVisibility(View.GONE);
            } else {
                holder.ll_today.setVisibility(View.VISIBLE);

            }
            // type is an Integer, and each comparison unboxes it, so every record must carry a
            // type.
            if (dataList.get(position).getType() == 1) {
                holder.tv_textView1.setText("阅读了");
                holder.tv_textView2.setText("你的文章");
                holder.tv_textView3.setText("《" + dataList.get(position).getContent() + "》");
            } else if (dataList.get(position).getType() == 2) {

                // content holds the view count for type 2; "1", "2" and "3" get their own wording,
                // and any other value is put into the sentence, so "5" reads "你的名片第5次…".
                if (dataList.get(position).getContent().equals("1")) {
                    holder.tv_textView1.setText("首次查看了");
                    holder.tv_textView2.setText("你的名片，去跟TA打个招呼以建立良好形象");
                    holder.tv_textView3.setText("");

                } else if (dataList.get(position).getContent().equals("2")) {
                    holder.tv_textView1.setText("查看了");
                    holder.tv_textView2.setText("你的名片第2次，把握深度交流的机会");
                    holder.tv_textView3.setText("");

                } else if (dataList.get(position).getContent().equals("3")) {
                    holder.tv_textView1.setText("查看了");
                    holder.tv_textView2.setText("你的名片第3次，对你越发感兴趣");
                    holder.tv_textView3.setText("");

                } else {
                    holder.tv_textView1.setText("查看了");
                    holder.tv_textView2.setText("你的名片第" + dataList.get(position).getContent() + "次，建议重点关注持续跟进");
                    holder.tv_textView3.setText("");
                }

            } else if (dataList.get(position).getType() == 3) {
                holder.tv_textView1.setText("转发了");
                holder.tv_textView2.setText("你的名片，正在帮助你裂变人脉，快去表达一下你的感谢");
                holder.tv_textView3.setText("");
            } else if (dataList.get(position).getType() == 4) {
                holder.tv_textView1.setText("拨打了");
                // For type 4, content is put into the sentence as the phone number that was
                // called.
                holder.tv_textView2.setText("你的手机（" + dataList.get(position).getContent() + " ）咨询意向强烈，及时联系确保沟通顺畅");
                holder.tv_textView3.setText("");
            } else if (dataList.get(position).getType() == 5) {
                holder.tv_textView1.setText("将你存入了手机通讯录，对你已建立信任，保持联系持续跟进");
                holder.tv_textView2.setText("");
                holder.tv_textView3.setText("");
            } else if (dataList.get(position).getType() == 6) {
                holder.tv_textView1.setText("复制了");
                holder.tv_textView2.setText("你的微信，务必留意微信的新好友消息");
                holder.tv_textView3.setText("");
            } else if (dataList.get(position).getType() == 7) {
                holder.tv_textView1.setText("是你的同乡，你们一定有很多共同话题，快去跟TA聊一聊");
                holder.tv_textView2.setText("");
                holder.tv_textView3.setText("");
            } else if (dataList.get(position).getType() == 8) {
                holder.tv_textView1.setText("是你");
                // For type 8, content goes between the two fixed phrases, so the row reads "是你",
                // then content, then "的校友…".
                holder.tv_textView2.setText(dataList.get(position).getContent());
                holder.tv_textView3.setText("的校友，提起学校，你们一定有很多话题");
            } else if (dataList.get(position).getType() == 9) {
                holder.tv_textView1.setText("使用了你的位置信息进行导航");
                holder.tv_textView2.setText("");
                holder.tv_textView3.setText("");
            } else if (dataList.get(position).getType() == 10) {
                holder.tv_textView1.setText("观看了");
                holder.tv_textView2.setText("你名片里的视频");
                holder.tv_textView3.setText("");
            } else if (dataList.get(position).getType() == 11) {
                holder.tv_textView1.setText("观看了");
                holder.tv_textView2.setText("你分享的图片，");
                holder.tv_textView3.setText(dataList.get(position).getContent());
            } else if (dataList.get(position).getType() == 12) {
                holder.tv_textView1.setText("观看了");
                holder.tv_textView2.setText("你分享的视频，");
                holder.tv_textView3.setText(dataList.get(position).getContent());
            } else if (dataList.get(position).getType() == 13) {
                holder.tv_textView1.setText("观看了");
                holder.tv_textView2.setText("你分享的文件，");
                holder.tv_textView3.setText(dataList.get(position).getContent());
            }
            return convertView;
        }

        /**
         * Caches the row's child views so that rebinding a recycled row does not search the layout
         * again.
         */
        class ViewHolder {
            TextView tv_time;
            TextView tv_textView1, tv_textView2, tv_textView3, tv_today;
            LinearLayout ll_today;

            ViewHolder(View convertView) {
                tv_time = (TextView) convertView.findViewById(R.id.tv_time);
                tv_textView1 = (TextView) convertView.findViewById(R.id.tv_textView1);
                tv_textView2 = (TextView) convertView.findViewById(R.id.tv_textView2);
                tv_textView3 = (TextView) convertView.findViewById(R.id.tv_textView3);
                ll_today = (LinearLayout) convertView.findViewById(R.id.ll_today);
                tv_today = (TextView) convertView.findViewById(R.id.tv_today);


            }
        }
    }


    /**
     * One record from the reply's "data" array; Gson fills each field from the JSON key with
     * exactly the same name.
     */
    public class Entity implements Serializable {


        /**
         * visitrecord_id: 浏览记录id
         * clue_id: 留存线索id
         * content: 浏览内容
         * create_time: 创建时间
         * type: 行为类型（1阅读文章 2查看名片 3转发名片 4拨打电话...）
         * article_id: 阅读文章时 记录文章id
         */
        private String article_id;
        private String create_time;
        private String clue_id;
        /**
         * Stays null if the reply has no "type" key, which getView cannot handle.
         */
        private Integer type;
        private String visitrecord_id;
        private String content;

        public String getArticle_id() {
            return article_id;
        }

        public void setArticle_id(String article_id) {
            this.article_id = article_id;
        }

        public String getCreate_time() {
            return create_time;
        }

        public void setCreate_time(String create_time) {
            this.create_time = create_time;
        }

        public String getClue_id() {
            return clue_id;
        }

        public void setClue_id(String clue_id) {
            this.clue_id = clue_id;
        }

        public Integer getType() {
            return type;
        }

        public void setType(Integer type) {
            this.type = type;
        }

        public String getVisitrecord_id() {
            return visitrecord_id;
        }

        public void setVisitrecord_id(String visitrecord_id) {
            this.visitrecord_id = visitrecord_id;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }
    }
}
