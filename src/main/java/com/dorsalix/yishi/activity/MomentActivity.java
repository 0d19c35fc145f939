/*
 * Manages a library of moment copy texts grouped into categories, which are shown as tabs whose
 * tags hold the category ids. Selecting a tab loads that category's texts page by page into the
 * list. Adding, renaming and deleting a category goes through an input or confirm dialog, and each
 * then rebuilds the tabs. Adding or editing a text opens CopyModifyActivity, and onActivityResult
 * posts the returned "Content". Deleting a text posts directly, and every text change reloads page
 * one. currentPage and wordsart_id are shared by the refresh callbacks, the row buttons and
 * onActivityResult.
 */
package com.dorsalix.yishi.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.dorsalix.yishi.Config;
import com.dorsalix.yishi.R;
import com.dorsalix.yishi.adapter.JsonRowsAdapter;
import com.dorsalix.yishi.base.AppDataCache;
import com.dorsalix.yishi.base.BaseActivity;
import com.dorsalix.yishi.custom.TipDialog;
import com.dorsalix.yishi.utils.UtilsStyle;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 朋友圈文案库：分类做标签（增、改名、删），选中分类下的文案列表（增、改、删）。
 * 文案的新增和修改在 CopyModifyActivity 里编辑（"Content"），结果经 onActivityResult 回来。
 */
public class MomentActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request codes that let onActivityResult tell an add from an edit. An add is posted with the
     * selected category id, and an edit with wordsart_id.
     */
    static final int REQUEST_ADD = 1;
    static final int REQUEST_EDIT = 2;
    /**
     * Page sent by GetWordList. It goes back to 1 on a tab change, on pull refresh and after any
     * text change, and it rises by one before each load-more request.
     */
    int currentPage = 1;
    /**
     * Id of the text whose edit button was tapped last. It is set before CopyModifyActivity starts
     * with REQUEST_EDIT and read back in onActivityResult, so it must not change between those two
     * steps.
     */
    String wordsart_id;
    /**
     * Rows that back the adapter. MyAdapter is built with this list, so the list must exist before
     * myAdapter is created, and the field order here ensures that.
     */
    private List<JSONObject> mDataList = new ArrayList<>();
    private MyAdapter myAdapter = new MyAdapter();
    SmartRefreshLayout refreshlayout;
    TabLayout mTabLayout;
    /**
     * Empty-state view, made visible when a loaded list leaves no rows.
     */
    View llEnpty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_moment);
        llEnpty = findViewById(R.id.ll_enpty);
        refreshlayout = findViewById(R.id.refreshlayout);
        ((ListView) findViewById(R.id.lv_listView)).setAdapter(myAdapter);
        mTabLayout = findViewById(R.id.mSubTabLayout);
        // Every tab change starts the newly selected category again from page one.
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                currentPage = 1;
                GetWordList();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        refreshlayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // The page is raised before the request. For example, after pages 1 and 2 are
                // shown, the next load-more asks for page 3, and show then gets false because
                // currentPage is not 1.
                currentPage++;
                GetWordList();
            }

            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                currentPage = 1;
                GetWordList();
            }
        });
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_right).setOnClickListener(this);
        findViewById(R.id.tv_add_type).setOnClickListener(this);
        findViewById(R.id.tv_rename_type).setOnClickListener(this);
        findViewById(R.id.tv_delete_type).setOnClickListener(this);
        // Only the categories are fetched here; a category's texts load once its tab becomes
        // selected.
        GetWordTypeList();
    }

    @Override
    protected void onStart() {
        super.onStart();
        UtilsStyle.setStatusBarMode(this, false);
    }

    /**
     * 当前选中的分类，没有分类时为 null。
     */
    private TabLayout.Tab selectedType() {
        // getSelectedTabPosition returns -1 when there are no tabs, and getTabAt returns null for
        // an index out of range, which is why every caller checks for null.
        return mTabLayout.getTabAt(mTabLayout.getSelectedTabPosition());
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_back) {
            finish();
            return;
        }
        // Adding a category needs no selected tab, so it is handled before the null check that
        // guards the other buttons.
        if (v.getId() == R.id.tv_add_type) {
            inputDialog("添加分类", "", new OnInput() {
                @Override
                public void onInput(String name) {
                    FormBody.Builder builder = form();
                    builder.add("name", name);
                    post(Config.AddWordsartType, builder, reloadTypes);
                }
            });
            return;
        }
        // Captured as final so the dialog callbacks below post the id of the tab that was selected
        // when the button was tapped.
        final TabLayout.Tab tab = selectedType();
        if (tab == null) {
            showToast("请先添加分类");
            return;
        }
        switch (v.getId()) {
            case R.id.tv_right:
                // A new text starts from an empty "Content", and its result is posted in
                // onActivityResult under REQUEST_ADD.
                startActivityForResult(new Intent(this, CopyModifyActivity.class).putExtra("Content", ""), REQUEST_ADD);
                break;
            case R.id.tv_rename_type:
                inputDialog("修改分类", tab.getText().toString(), new OnInput() {
                    @Override
                    public void onInput(String name) {
                        FormBody.Builder builder = form();
                        // Tab tags are the category id strings set in GetWordTypeList, and this
                        // cast relies on that.
                        builder.add("wordsarttype_id", (String) tab.getTag());
                        builder.add("name", name);
                        post(Config.UpdateName, builder, reloadTypes);
                    }
                });
                break;
            case R.id.tv_delete_type:
                confirm("是否删除该分类？", new Runnable() {
                    @Override
                    public void run() {
                        FormBody.Builder builder = form();
                        builder.add("wordsarttype_id", (String) tab.getTag());
                        post(Config.DeleteType, builder, reloadTypes);
                    }
                });
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Nothing is posted if the editor was cancelled, if it returned no data, or if no category
        // is selected any more.
        if (resultCode != RESULT_OK || data == null || selectedType() == null) {
            return;
        }
        FormBody.Builder builder = form();
        // This is the same "Content" extra key that is used when the editor is launched.
        builder.add("content", data.getStringExtra("Content"));
        if (requestCode == REQUEST_ADD) {
            // The category is read from the tab selected when the result arrives, not from the one
            // selected when the editor opened.
            builder.add("wordsarttype_id", (String) selectedType().getTag());
            post(Config.AddWordSart, builder, reloadWords);
        } else if (requestCode == REQUEST_EDIT) {
            builder.add("wordsart_id", wordsart_id);
            post(Config.UpdateWordSart, builder, reloadWords);
        }
    }

    private void GetWordTypeList() {
        post(Config.GetWordTypeList, form(), new OnSuccess() {
            @Override
            public void onSuccess(JSONObject json) {
                // Tabs and rows are cleared before rebuilding. Adding a tab to an empty TabLayout
                // selects it, so the first category added below fires onTabSelected and loads its
                // texts from page one.
                mTabLayout.removeAllTabs();
                mDataList.clear();
                myAdapter.notifyDataSetChanged();
                JSONArray data = json.optJSONArray("data");
                // If the "data" array is missing, no tabs are added, and the list stays cleared.
                for (int i = 0; data != null && i < data.length(); i++) {
                    mTabLayout.addTab(mTabLayout.newTab()
                            .setText(data.optJSONObject(i).optString("name"))
                            .setTag(data.optJSONObject(i).optString("wordsarttype_id")));
                }
            }
        });
    }

    private void GetWordList() {
        // With no category there is nothing to load, so the refresh and load-more indicators are
        // stopped here directly.
        if (selectedType() == null) {
            refreshlayout.finishRefresh();
            refreshlayout.finishLoadMore();
            return;
        }
        FormBody.Builder builder = form();
        builder.add("wordsarttype_id", (String) selectedType().getTag());
        builder.add("currentPage", currentPage + "");
        post(Config.GetWordList, builder, new OnSuccess() {
            @Override
            public void onSuccess(JSONObject json) {
                // The empty view is checked only after show has run, so it reflects the rows that
                // this answer left in mDataList.
                myAdapter.show(json.optJSONArray("data"), currentPage == 1);
                llEnpty.setVisibility(mDataList.size() == 0 ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * Shared callback for category add, rename and delete. It shows the server message and
     * rebuilds the tabs, which in turn reloads the first category's texts.
     */
    private final OnSuccess reloadTypes = new OnSuccess() {
        @Override
        public void onSuccess(JSONObject json) {
            showToast(json.optString("message"));
            GetWordTypeList();
        }
    };

    /**
     * Shared callback for adding, editing and deleting a text. It shows the message and reloads
     * the selected category from page one.
     */
    private final OnSuccess reloadWords = new OnSuccess() {
        @Override
        public void onSuccess(JSONObject json) {
            showToast(json.optString("message"));
            currentPage = 1;
            GetWordList();
        }
    };

    /**
     * Every request in this screen starts from this builder, so session_id is always the first
     * field sent.
     */
    private FormBody.Builder form() {
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("session_id", AppDataCache.getInstance().getSessionId());
        return builder;
    }

    interface OnInput {
        void onInput(String text);
    }

    /**
     * The field is prefilled with text: empty for a new category and the current name for a
     * rename. Cancel only closes the dialog, while OK passes the raw field text, which may be
     * empty, to onInput.
     */
    private void inputDialog(String title, String text, final OnInput onInput) {
        final EditText editText = new EditText(this);
        editText.setText(text);
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setView(editText)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onInput.onInput(editText.getText().toString());
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    /**
     * Only the sure button runs onSure; any other click in the TipDialog does nothing here.
     */
    private void confirm(String message, final Runnable onSure) {
        TipDialog tipDialog = new TipDialog(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.dialog_btn_sure) {
                    onSure.run();
                }
            }
        });
        tipDialog.setMessage(message);
        tipDialog.setBtnSure("确定");
        tipDialog.setBtnCancel("取消");
        tipDialog.show();
    }

    /**
     * Ends both the refresh and the load-more indicators, so whichever gesture started the request
     * is closed.
     */
    @Override
    protected void answered() {
        refreshlayout.finishRefresh();
        refreshlayout.finishLoadMore();
    }

    /**
     * Row adapter over mDataList. Each row shows a text's content and creation time and has its
     * own edit and delete buttons.
     */
    class MyAdapter extends JsonRowsAdapter {
        MyAdapter() {
            super(mDataList, R.layout.item_moment);
        }

        @Override
        protected void bind(View view, final JSONObject item, int position) {
            ((TextView) view.findViewById(R.id.tv_content)).setText(item.optString("content"));
            ((TextView) view.findViewById(R.id.tv_time)).setText(item.optString("create_time"));
            view.findViewById(R.id.tv_edit).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stored before the editor is launched so that onActivityResult knows which
                    // text to update.
                    wordsart_id = item.optString("wordsart_id");
                    startActivityForResult(new Intent(MomentActivity.this, CopyModifyActivity.class)
                            .putExtra("Content", item.optString("content")), REQUEST_EDIT);
                }
            });
            view.findViewById(R.id.tv_delete).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirm("是否删除该文案？", new Runnable() {
                        @Override
                        public void run() {
                            FormBody.Builder builder = form();
                            // Delete sends the row's own id directly and leaves wordsart_id
                            // untouched.
                            builder.add("wordsart_id", item.optString("wordsart_id"));
                            post(Config.DeleteWordsart, builder, reloadWords);
                        }
                    });
                }
            });
        }
    }
}
