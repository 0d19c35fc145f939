/*
 * Bottom sheet built from dialog_friend that writes an app name into its title and tip and
 * forwards clicks on tv_jhy. The public constructor uses 微信, and the subclasses pass their own
 * names.
 */
package com.dorsalix.yishi.widget;

import android.content.Context;
import android.widget.TextView;

import com.dorsalix.yishi.R;

/** 批量加好友的指引：客户已导入手机通讯录，tv_jhy 去对应的 App 添加（这里是微信） */
public class BottomDialog_friend extends BottomDialog {

    public BottomDialog_friend(Context context, ClickListener listener) {
        this(context, listener, "微信");
    }

    /**
     * The title reads 批量加 + app + 好友, so app 抖音 gives 批量加抖音好友.
     */
    BottomDialog_friend(Context context, ClickListener listener, String app) {
        super(context, R.layout.dialog_friend, listener, R.id.tv_jhy);
        ((TextView) findViewById(R.id.tv_friend_title)).setText("批量加" + app + "好友");
        ((TextView) findViewById(R.id.tv_friend_tip)).setText("客户已导入手机通讯录，打开" + app
                + "，在“通讯录好友”里即可添加。");
    }
}
