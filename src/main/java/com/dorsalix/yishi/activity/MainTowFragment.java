/*
 * Builds a menu screen of tool entries. onCreateView inflates the layout, gives each label a
 * shared typeface and text size, registers a broadcast receiver on the host activity and routes
 * every entry's clicks to onClick. onClick starts a specific activity, shows a toast, sends a
 * FINISH broadcast, or opens a bottom dialog whose confirm button launches an external app.
 * onResume toggles one entry from a cached integer flag each time the fragment resumes, and the
 * receiver hides the back control when a VISIBLE broadcast arrives. The receiver registered in
 * onCreateView is removed in onDestroy, so the two must stay paired.
 */
package com.dorsalix.yishi.activity;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorsalix.yishi.R;
import com.dorsalix.yishi.base.AppDataCache;
import com.dorsalix.yishi.base.BaseWorkerFragment;
import com.dorsalix.yishi.utils.MyJavaUtils;
import com.dorsalix.yishi.widget.BottomDialog_friend;
import com.dorsalix.yishi.widget.BottomDialog_friend2;
import com.dorsalix.yishi.widget.BottomDialog_friend3;
import com.dorsalix.yishi.widget.BottomDialog_friend4;

/**
 * Acts as the one click listener for every entry, so dispatch in onClick depends only on the
 * clicked view's id.
 */
public class MainTowFragment extends BaseWorkerFragment implements View.OnClickListener {
    /**
     * Root view set in onCreateView; onResume and receiver1 find children through it, so both
     * assume onCreateView has already run.
     */
    View view;

    /**
     * Each dialog is kept in a field so its own anonymous listener can reach it to call dismiss; a
     * new instance replaces the old one on every click of its entry.
     */
    BottomDialog_friend bottomDialog_friend;
    BottomDialog_friend2 bottomDialog_friend2;
    BottomDialog_friend4 bottomDialog_friend4;
    BottomDialog_friend3 bottomDialog_friend3;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (AppDataCache.getInstance().getInt("check_android") != 0) {
            AppDataCache.getInstance().getInt("check_android");
        }
        // Inflated with no parent; the returned view is what the framework attaches. Every label
        // below gets the typeface from MyJavaUtils and a 12sp size, except tv_md5, which gets
        // 11sp.
        view = inflater.inflate(R.layout.fragment_maintwo, null);
        ((TextView) view.findViewById(R.id.tv_tuky)).setTypeface(MyJavaUtils.getTypeface(getActivity()));
        ((TextView) view.findViewById(R.id.tv_tuky)).setTextSize(12);
        ((TextView) view.findViewById(R.id.tv_gsky)).setTypeface(MyJavaUtils.getTypeface(getActivity()));
        ((TextView) view.findViewById(R.id.tv_gsky)).setTextSize(12);
        ((TextView) view.findViewById(R.id.tv_fjky)).setTypeface(MyJavaUtils.getTypeface(getActivity()));
        ((TextView) view.findViewById(R.id.tv_fjky)).setTextSize(12);
        ((TextView) view.findViewById(R.id.tv_aisl)).setTypeface(MyJavaUtils.getTypeface(getActivity()));
        ((TextView) view.findViewById(R.id.tv_aisl)).setTextSize(12);
        ((TextView) view.findViewById(R.id.tv_dspbf)).setTypeface(MyJavaUtils.getTypeface(getActivity()));
        ((TextView) view.findViewById(R.id.tv_dspbf)).setTextSize(12);
        ((TextView) view.findViewById(R.id.tv_khxs)).setTypeface(MyJavaUtils.getTypeface(getActivity()));
        ((TextView) view.findViewById(R.id.tv_khxs)).setTextSize(12);
        ((TextView) view.findViewById(R.id.tv_sjdr)).setTypeface(MyJavaUtils.getTypeface(getActivity()));
        ((TextView) view.findViewById(R.id.tv_sjdr)).setTextSize(12);
        ((TextView) view.findViewById(R.id.tv_dxqf)).setTypeface(MyJavaUtils.getTypeface(getActivity()));
        ((TextView) view.findViewById(R.id.tv_dxqf)).setTextSize(12);
        ((TextView) view.findViewById(R.id.tv_zlwj)).setTypeface(MyJavaUtils.getTypeface(getActivity()));
        ((TextView) view.findViewById(R.id.tv_zlwj)).setTextSize(12);
        ((TextView) view.findViewById(R.id.tv_crm)).setTypeface(MyJavaUtils.getTypeface(getActivity()));
        ((TextView) view.findViewById(R.id.tv_crm)).setTextSize(12);
        ((TextView) view.findViewById(R.id.tv_wdmp)).setTypeface(MyJavaUtils.getTypeface(getActivity()));
        ((TextView) view.findViewById(R.id.tv_wdmp)).setTextSize(12);
        ((TextView) view.findViewById(R.id.tv_wzyl)).setTypeface(MyJavaUtils.getTypeface(getActivity()));
        ((TextView) view.findViewById(R.id.tv_wzyl)).setTextSize(12);
        ((TextView) view.findViewById(R.id.tv_spqsy)).setTypeface(MyJavaUtils.getTypeface(getActivity()));
        ((TextView) view.findViewById(R.id.tv_spqsy)).setTextSize(12);
        ((TextView) view.findViewById(R.id.tv_spsc2)).setTypeface(MyJavaUtils.getTypeface(getActivity()));
        ((TextView) view.findViewById(R.id.tv_spsc2)).setTextSize(12);
        ((TextView) view.findViewById(R.id.tv_hbscq)).setTypeface(MyJavaUtils.getTypeface(getActivity()));
        ((TextView) view.findViewById(R.id.tv_hbscq)).setTextSize(12);
        ((TextView) view.findViewById(R.id.tv_tpsc)).setTypeface(MyJavaUtils.getTypeface(getActivity()));
        ((TextView) view.findViewById(R.id.tv_tpsc)).setTextSize(12);
        ((TextView) view.findViewById(R.id.tv_qwky)).setTypeface(MyJavaUtils.getTypeface(getActivity()));
        ((TextView) view.findViewById(R.id.tv_qwky)).setTextSize(12);
        ((TextView) view.findViewById(R.id.tv_pljwx)).setTypeface(MyJavaUtils.getTypeface(getActivity()));
        ((TextView) view.findViewById(R.id.tv_pljwx)).setTextSize(12);
        ((TextView) view.findViewById(R.id.tv_pljdy)).setTypeface(MyJavaUtils.getTypeface(getActivity()));
        ((TextView) view.findViewById(R.id.tv_pljdy)).setTextSize(12);
        ((TextView) view.findViewById(R.id.tv_pljks)).setTypeface(MyJavaUtils.getTypeface(getActivity()));
        ((TextView) view.findViewById(R.id.tv_pljks)).setTextSize(12);
        ((TextView) view.findViewById(R.id.tv_plxhs)).setTypeface(MyJavaUtils.getTypeface(getActivity()));
        ((TextView) view.findViewById(R.id.tv_plxhs)).setTextSize(12);
        ((TextView) view.findViewById(R.id.tv_scdm)).setTypeface(MyJavaUtils.getTypeface(getActivity()));
        ((TextView) view.findViewById(R.id.tv_scdm)).setTextSize(12);
        ((TextView) view.findViewById(R.id.tv_md5)).setTypeface(MyJavaUtils.getTypeface(getActivity()));
        ((TextView) view.findViewById(R.id.tv_md5)).setTextSize(11);
        ((TextView) view.findViewById(R.id.tv_spyas)).setTypeface(MyJavaUtils.getTypeface(getActivity()));
        ((TextView) view.findViewById(R.id.tv_spyas)).setTextSize(12);
        ((TextView) view.findViewById(R.id.tv_wak)).setTypeface(MyJavaUtils.getTypeface(getActivity()));
        ((TextView) view.findViewById(R.id.tv_wak)).setTextSize(12);
        // Only broadcasts whose action is exactly VISIBLE reach receiver1. It is registered on the
        // host activity after view has been assigned above, so the receiver never sees a null
        // view.
        IntentFilter intentFilter = new IntentFilter("VISIBLE");
        //动态注册BroadcastReceiver
        getActivity().registerReceiver(receiver1, intentFilter);
        // Every id registered here has a matching case in onClick, and this fragment listens to
        // all of them; adding an entry needs both a registration here and a case there.
        view.findViewById(R.id.ll_dtky).setOnClickListener(this);
        view.findViewById(R.id.ll_gsky).setOnClickListener(this);
        view.findViewById(R.id.ll_fjky).setOnClickListener(this);
        view.findViewById(R.id.ll_alsl).setOnClickListener(this);
        view.findViewById(R.id.ll_khxs).setOnClickListener(this);
        view.findViewById(R.id.ll_sjdr).setOnClickListener(this);
        view.findViewById(R.id.ll_dxqf).setOnClickListener(this);
        view.findViewById(R.id.ll_zlwj).setOnClickListener(this);
        view.findViewById(R.id.ll_crm).setOnClickListener(this);
        view.findViewById(R.id.ll_wzyingliu).setOnClickListener(this);
        view.findViewById(R.id.ll_wdmp).setOnClickListener(this);
        view.findViewById(R.id.ll_dspbf).setOnClickListener(this);
        view.findViewById(R.id.ll_spqsy).setOnClickListener(this);
        view.findViewById(R.id.ll_spsc2).setOnClickListener(this);
        view.findViewById(R.id.ll_hbscq).setOnClickListener(this);
        view.findViewById(R.id.ll_tpsc).setOnClickListener(this);
        view.findViewById(R.id.ll_qwky).setOnClickListener(this);
        // The back control, which receiver1 may hide.
        view.findViewById(R.id.d_fanhui).setOnClickListener(this);
        view.findViewById(R.id.ll_pljwx).setOnClickListener(this);
        view.findViewById(R.id.ll_pljdy).setOnClickListener(this);
        view.findViewById(R.id.ll_pljks).setOnClickListener(this);
        view.findViewById(R.id.ll_plxhs).setOnClickListener(this);
        view.findViewById(R.id.ll_scdm).setOnClickListener(this);
        view.findViewById(R.id.ll_md5).setOnClickListener(this);
        view.findViewById(R.id.ll_spyas).setOnClickListener(this);
        view.findViewById(R.id.ll_wak).setOnClickListener(this);
        view.findViewById(R.id.ll_moment).setOnClickListener(this);


        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-read on every resume so a changed flag takes effect when the user returns: 0 shows
        // the ll_dxqf entry and hides view_dxqf, 1 does the reverse, and any other value leaves
        // both as they were, which on first show means the layout defaults.
        if (AppDataCache.getInstance().getInt("check_android") == 0) {
            view.findViewById(R.id.ll_dxqf).setVisibility(View.VISIBLE);
            view.findViewById(R.id.view_dxqf).setVisibility(View.GONE);
        } else if (AppDataCache.getInstance().getInt("check_android") == 1) {
            view.findViewById(R.id.ll_dxqf).setVisibility(View.GONE);
            view.findViewById(R.id.view_dxqf).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Created along with the fragment instance, so it already exists when onCreateView registers
     * it and is the same object that onDestroy unregisters.
     */
    private BroadcastReceiver receiver1 = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            //更新UI
            if (intent.getAction().equals("VISIBLE")) {
                // The filter registered in onCreateView admits only the VISIBLE action, so the
                // action is non-null and this branch runs for every delivered broadcast. The hide
                // is one-way: no code in this class makes d_fanhui visible again.
                view.findViewById(R.id.d_fanhui).setVisibility(View.GONE);

            }
        }
    };

    @Override
    public void onClick(View view) {
        // The parameter shadows the view field and is the clicked entry. Ids without a case fall
        // through and do nothing.
        switch (view.getId()) {
            case R.id.ll_dtky:
                // Plain navigation entries each start one activity from the host activity with no
                // extras.
                startActivity(new Intent(getActivity(), MapSourceActivity.class));
                break;
            case R.id.ll_gsky:
                startActivity(new Intent(getActivity(), IndustrialCustomersActivity.class));
                break;
            case R.id.ll_fjky:
                startActivity(new Intent(getActivity(), NearTheSourceActivity.class));
                break;
            case R.id.ll_alsl:
                // Opens the same screen as ll_gsky; the SL extra is the only difference, left for
                // the target activity to read.
                startActivity(new Intent(getActivity(), IndustrialCustomersActivity.class).putExtra("SL", "SL"));
                break;
            case R.id.ll_crm:
                startActivity(new Intent(getActivity(), CustomCRMActivity.class));
                break;
            case R.id.ll_wzyingliu:
                startActivity(new Intent(getActivity(), ArticleActivity.class));
                break;
            case R.id.ll_dspbf:
                startActivity(new Intent(getActivity(), ShortVideoCrazeActivity.class));
                break;
            case R.id.ll_khxs:
                startActivity(new Intent(getActivity(), CluesActivity.class));
                break;
            case R.id.ll_sjdr:
                startActivity(new Intent(getActivity(), DataImportActivity.class));
                break;
            case R.id.ll_dxqf:
                startActivity(new Intent(getActivity(), GroupMessageActivity.class));
                break;
            case R.id.ll_zlwj:
                startActivity(new Intent(getActivity(), DataBankActivity.class));
                break;
            case R.id.ll_wdmp:
                // Shows a toast instead of opening a screen.
                showToast("此功能正开发完善中  。。");
                break;
            case R.id.ll_spqsy:
                startActivity(new Intent(getActivity(), LinksExtractorActivity.class));
                break;
            case R.id.ll_spsc2:
                startActivity(new Intent(getActivity(), VideoMaterialActivity.class));
                break;
            case R.id.ll_tpsc:
                startActivity(new Intent(getActivity(), PictureMaterialActivity.class));
                break;
            case R.id.ll_hbscq:
                startActivity(new Intent(getActivity(), PosterActivity.class));
                break;
            case R.id.ll_qwky:
                startActivity(new Intent(getActivity(), ChatGptActivity.class));
                break;
            case R.id.d_fanhui:
                // Sends a FINISH broadcast rather than finishing anything directly, leaving the
                // close to whichever receiver listens for that action.
                getActivity().sendBroadcast(new Intent("FINISH"));
                break;
            case R.id.ll_pljwx:
                // The confirm path opens an external app by explicit package and launcher class,
                // using MAIN/LAUNCHER with FLAG_ACTIVITY_NEW_TASK so it starts in its own task.
                bottomDialog_friend = new BottomDialog_friend(getActivity(), new BottomDialog_friend.ClickListener() {
                    @Override
                    public void onClick(int resid) {
                        // Dismissed before the button is checked, so every choice closes the
                        // dialog; only tv_jhy goes on to launch.
                        bottomDialog_friend.dismiss();
                        if (resid == R.id.tv_jhy) {
                            // When the explicit component is not installed, startActivity throws
                            // ActivityNotFoundException, and the catch turns that into a toast
                            // instead of a crash.
                            try {
                                Intent intent = new Intent("android.intent.action.MAIN");
                                ComponentName componentName = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
                                intent.addCategory("android.intent.category.LAUNCHER");
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.setComponent(componentName);
                                startActivity(intent);
                            } catch (ActivityNotFoundException e) {
                                showToast("检查到您手机没有安装微信，请安装后使用该功能");
                            }
                        }
                    }
                });
                // show runs after the field is assigned, so by the time a button can be pressed
                // the listener can already reach bottomDialog_friend.
                bottomDialog_friend.show();
                break;
            case R.id.ll_pljdy:
                bottomDialog_friend2 = new BottomDialog_friend2(getActivity(), new BottomDialog_friend2.ClickListener() {
                    @Override
                    public void onClick(int resid) {
                        bottomDialog_friend2.dismiss();
                        if (resid == R.id.tv_jhy) {
                            Intent intent = new Intent();
                            // An implicit intent carrying only a custom-scheme URI. hasPackage
                            // checks that some installed activity resolves it before launching,
                            // because startActivity would otherwise throw when nothing matches.
                            intent.setData(Uri.parse("snssdk1128://"));
                            if (hasPackage(getActivity(), intent)) {
                                startActivity(intent);
                            } else {
                                showToast("请先安装抖音");
                            }
                        }
                    }
                });
                bottomDialog_friend2.show();
                break;
            case R.id.ll_pljks:
                bottomDialog_friend3 = new BottomDialog_friend3(getActivity(), new BottomDialog_friend3.ClickListener() {
                    @Override
                    public void onClick(int resid) {
                        bottomDialog_friend3.dismiss();
                        if (resid == R.id.tv_jhy) {
                            Intent intent = new Intent();
                            // Same check-then-launch pattern as ll_pljdy, with a different URI
                            // scheme and install prompt.
                            intent.setData(Uri.parse("kwai://profile"));
                            if (hasPackage(getActivity(), intent)) {
                                startActivity(intent);
                            } else {
                                showToast("请先安装快手");
                            }
                        }
                    }
                });
                bottomDialog_friend3.show();
                break;
            case R.id.ll_plxhs:
                bottomDialog_friend4 = new BottomDialog_friend4(getActivity(), new BottomDialog_friend4.ClickListener() {
                    @Override
                    public void onClick(int resid) {
                        bottomDialog_friend4.dismiss();
                        if (resid == R.id.tv_jhy) {
                            Intent intent = new Intent();
                            // Same check-then-launch pattern again; a scheme that no installed app
                            // handles leads to the install toast.
                            intent.setData(Uri.parse("xhsdiscover://home"));
                            if (hasPackage(getActivity(), intent)) {
                                startActivity(intent);
                            } else {
                                showToast("请先安装小红书APP");
                            }
                        }
                    }
                });
                bottomDialog_friend4.show();
                break;
            case R.id.ll_scdm:
                startActivity(new Intent(getActivity(), BulletChatActivity.class));
                break;
            case R.id.ll_md5:
                startActivity(new Intent(getActivity(), MD5Activity.class));
                break;
            case R.id.ll_spyas:
                startActivity(new Intent(getActivity(), VideoCompressActivity.class));
                break;
            case R.id.ll_wak:
                startActivity(new Intent(getActivity(), CopyCardActivity.class));
                break;
            case R.id.ll_moment:
                startActivity(new Intent(getActivity(), MomentActivity.class));
                break;


        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreateView. Unregistering a receiver that was never
        // registered throws IllegalArgumentException, so the two calls must stay in step.
        getActivity().unregisterReceiver(receiver1);

    }

    /**
     * Returns true when at least one activity resolves the intent. A null context (getActivity()
     * after the fragment detaches) or a null intent short-circuits to false before the package
     * manager is touched, and MATCH_ALL turns off the platform's filtering of the results.
     * Example: for a URI scheme that no installed app declares, the query returns an empty list,
     * size 0 is not greater than 0, the method returns false and the caller shows its install
     * prompt.
     */
    private boolean hasPackage(Context context, Intent intent) {
        return context != null && intent != null &&
                context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_ALL).size() > 0;
    }
}
