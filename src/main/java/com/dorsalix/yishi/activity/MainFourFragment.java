/*
 * Shows the signed-in user's saved MapDataEntity records as a swipe-to-delete list, and lets the
 * user clear exported contacts through a confirmation dialog. The list is filled only when an
 * "update_db_data" broadcast arrives. The receiver then queries the records for the cached
 * "appuser_id", reverses them into the shared data list and installs a fresh MyAdapter. Row
 * deletes work on that same data list, the adapter field and the DAO built in onCreateView. The
 * receiver is registered in onCreateView and unregistered in onDestroyView, once per view
 * lifetime.
 */
package com.dorsalix.yishi.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dorsalix.yishi.R;
import com.dorsalix.yishi.base.AppDataCache;
import com.dorsalix.yishi.base.BaseWorkerFragment;
import com.dorsalix.yishi.custom.TipDialog;
import com.dorsalix.yishi.dao.MapDataDaoUtil;
import com.dorsalix.yishi.dao.MapDataEntity;
import com.dorsalix.yishi.utils.ContactsUtil;
import com.dorsalix.yishi.utils.MyJavaUtils;
import com.mcxtzhang.swipemenulib.SwipeMenuLayout;
import com.scwang.smartrefresh.header.PhoenixHeader;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MainFourFragment extends BaseWorkerFragment {
    /**
     * Root view is kept so the receiver and the delete handler can toggle tv_nodata after
     * onCreateView returns.
     */
    View view;
    SmartRefreshLayout refreshlayout3;
    ListView lvListView;
    MapDataDaoUtil mapDataDaoUtil;
    MyAdapter adapter;
    /**
     * Backing list shared by the adapter and the delete handler; it is null until the first
     * broadcast and is replaced by a new list on each one.
     */
    List<MapDataEntity> data;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_mainfour, null);
        refreshlayout3 = view.findViewById(R.id.refreshlayout3);
        lvListView = view.findViewById(R.id.lv_listView);
        // The empty-state text starts hidden; only the receiver or a delete that empties the list
        // reveals it.
        view.findViewById(R.id.tv_nodata).setVisibility(View.GONE);

        mapDataDaoUtil = new MapDataDaoUtil(getActivity());
        //数据更新
        IntentFilter intentFilter1 = new IntentFilter("update_db_data");
        // Registered on the hosting activity, and paired with the unregister call in
        // onDestroyView.
        getActivity().registerReceiver(receiver1, intentFilter1);
        view.findViewById(R.id.tv_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TipDialog customerLoadDialog = new TipDialog(getActivity(), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        switch (view.getId()) {
                            case R.id.dialog_btn_sure:
                                // Runs only for the confirm button; cancel and any other id fall
                                // to default and do nothing.
                                ContactsUtil.Companion.deleteExportedContacts(getActivity());
                                break;
                            default:
                                break;
                        }
                    }
                });
                customerLoadDialog.setTitle("温馨提示");
                customerLoadDialog.setMessage("只清除客源宝导出的数据，您原来通讯录的联系人不受影响");
                customerLoadDialog.setMessageSize(15);
                customerLoadDialog.setBtnSure("确定清除");
                customerLoadDialog.setBtnCancel("取消");
                customerLoadDialog.show();
            }
        });

        refreshlayout3.setRefreshHeader(new PhoenixHeader(getActivity()));
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Balances the registration in onCreateView; unregistering a receiver that is not
        // registered throws, so the two calls must stay paired.
        getActivity().unregisterReceiver(receiver1);
    }


    //刷新数据
    private BroadcastReceiver receiver1 = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("update_db_data")) {
                // This local DAO shadows the field; both are built from the same activity.
                MapDataDaoUtil mapDataDaoUtil = new MapDataDaoUtil(getActivity());
                data = new ArrayList<>();
                // Only records stored under the user id cached as "appuser_id" are loaded.
                List<MapDataEntity> q = mapDataDaoUtil.queryAllMapDataEntity(AppDataCache.getInstance().getString("appuser_id"));
                // Reverses the query order in place, e.g. records returned as A, B, C are listed
                // C, B, A.
                Collections.reverse(q);   //逆序
                data.addAll(q);
                // A new adapter is built on every broadcast, so the adapter field always wraps the
                // current data list that deletes modify.
                adapter = new MyAdapter(getActivity(), data);
                lvListView.setAdapter(adapter);
                // Toggles the empty text both ways, whereas the delete path only ever shows it.
                if (data.size() == 0) {
                    view.findViewById(R.id.tv_nodata).setVisibility(View.VISIBLE);
                } else {
                    view.findViewById(R.id.tv_nodata).setVisibility(View.GONE);
                }
            }
        }
    };


    /**
     * Binds each MapDataEntity to an item_source row, reading entries straight from mDataList_ by
     * position.
     */
    class MyAdapter extends BaseAdapter {
        private List<MapDataEntity> mDataList_;
        private Context mContext;

        public MyAdapter(Context context, List<MapDataEntity> mDataList) {
            this.mContext = context;
            this.mDataList_ = mDataList;
        }

        /**
         * Replaces the list and redraws; the delete path passes the same list it has just
         * modified, so there this call only triggers the redraw.
         */
        public void setDataList(List<MapDataEntity> dataList) {
            mDataList_ = dataList;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // A null list shows as zero rows.
            if (mDataList_ == null)
                return 0;
            return mDataList_.size();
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
        public View getView(final int position, View view, ViewGroup parent) {
            final ViewHolder mHolder;
            // Rows are inflated and their child views looked up once; recycled rows reuse the
            // ViewHolder stored in the tag.
            if (view == null) {
                view = LayoutInflater.from(mContext).inflate(R.layout.item_source, null);
                mHolder = new ViewHolder(view);
                view.setTag(mHolder);
            } else {
                mHolder = (ViewHolder) view.getTag();
            }

            // The count is the size of the record's map info, e.g. a record with 12 entries reads
            // "数量：12 条".
            mHolder.tvSize.setText("数量：" + mDataList_.get(position).getMapInfo().size() + " 条");
            mHolder.tvArea.setText("城市：" + mDataList_.get(position).getArea());
            mHolder.tvTitle.setText("名称：" + mDataList_.get(position).getTitle());
            mHolder.tvDate.setText("时间：" + mDataList_.get(position).getDate());

            mHolder.tvSize.setTypeface(MyJavaUtils.getTypeface(mContext));
            mHolder.tvArea.setTypeface(MyJavaUtils.getTypeface(mContext));
            mHolder.tvTitle.setTypeface(MyJavaUtils.getTypeface(mContext));
            mHolder.tvDate.setTypeface(MyJavaUtils.getTypeface(mContext));

            //点击删除按钮
            mHolder.btnDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The entity is taken at tap time from the current list, at the position this
                    // row was bound to.
                    final MapDataEntity entity = mDataList_.get(position);
                    // The delete waits 150 ms on a Timer thread and is then posted to the UI
                    // thread, because closing the menu and refreshing the adapter touch views.
                    Timer mTimer = new Timer();
                    TimerTask mTimerTask = new TimerTask() {
                        @Override
                        public void run() {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    // Closes the swipe menu before the row's data changes.
                                    mHolder.swipeMenuLayout.quickClose();
                                    // The record was taken when delete was tapped, so a second
                                    // tap on the same row deletes nothing else.
                                    mapDataDaoUtil.deleteMapDataEntity(entity);
                                    // Removes the entity by equality from the shared list, then
                                    // redraws through the current adapter.
                                    data.remove(entity);
                                    adapter.setDataList(data);

                                    // Only shows the empty text; it is hidden again by the next
                                    // broadcast that finds records.
                                    if (data.size() == 0) {
                                        MainFourFragment.this.view.findViewById(R.id.tv_nodata).setVisibility(View.VISIBLE);
                                    }
                                }
                            });
                        }
                    };
                    mTimer.schedule(mTimerTask, 150);
                }

            });

            mHolder.llItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Passes the row's record id under "id" to RecordDetailsActivity.
                    startActivity(new Intent(getActivity(), RecordDetailsActivity.class)
                            .putExtra("id", mDataList_.get(position).getId()));
                }
            });
            return view;
        }

        /**
         * Holds a row's child views so getView avoids repeated findViewById calls.
         */
        class ViewHolder {
            TextView tvSize, tvArea, tvTitle, tvDate;
            TextView btnDelete;
            SwipeMenuLayout swipeMenuLayout; // 侧滑删除
            LinearLayout llItem;

            ViewHolder(View view) {
                tvSize = view.findViewById(R.id.tv_size);
                tvArea = view.findViewById(R.id.tv_area);
                tvTitle = view.findViewById(R.id.tv_title);
                tvDate = view.findViewById(R.id.tv_date);
                btnDelete = view.findViewById(R.id.btnDelete);
                swipeMenuLayout = view.findViewById(R.id.swipeMenuLayout);
                llItem = view.findViewById(R.id.ll_item);
            }

        }

    }
}
