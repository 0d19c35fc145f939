/*
 * Builds the quick-login SDK's authorization page configuration in dialog mode, with fixed
 * styling, two protocol links and a custom close icon whose clicks go to the caller's listener.
 * The dialog size comes from the screen size in dp. getScreenWidth and getScreenHeight read the
 * display's pixel metrics and pass them through px2dp, which divides by the display density and
 * rounds to the nearest whole number.
 */
package com.dorsalix.yishi

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.util.DisplayMetrics
import android.view.WindowManager
import android.widget.ImageView
import android.widget.RelativeLayout

import com.netease.nis.quicklogin.helper.UnifyUiConfig
import com.netease.nis.quicklogin.utils.LoginUiHelper

object UiConfigs {


    //欢迎页面（SDK的dialog模式）
    fun  getDConfig(context: Context, listener: LoginUiHelper.CustomViewListener): UnifyUiConfig {
        val closeIv = ImageView(context)
        // LayoutParams sizes and margins are raw pixels, so the 50 by 50 icon and its 50 px right
        // margin change size on screen with display density.
        val closeLp = RelativeLayout.LayoutParams(50, 50)
        closeLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
        closeLp.addRule(RelativeLayout.CENTER_VERTICAL)
        closeLp.rightMargin = 50
        closeIv.layoutParams = closeLp
        closeIv.setImageResource(R.drawable.icon_popup_close)
        closeIv.scaleType = ImageView.ScaleType.FIT_XY
        closeIv.setBackgroundColor(Color.TRANSPARENT)


        // Example: a 1080 px wide screen at density 3.0 measures 360 dp, so sw is 288; a 2340 px
        // tall screen measures 780 dp, so sh is 390.
        val sw = (getScreenWidth(context) * 0.8).toInt()
        val sh = (getScreenHeight(context) * 0.5).toInt()

        // sw and sh become the dialog width and height, with both offsets at 0. The close icon is
        // registered under the name close_btn and wired to the listener.
        return UnifyUiConfig.Builder()
                .setStatusBarColor(Color.parseColor("#999999"))
                .setStatusBarDarkColor(true)
                .setNavigationHeight(48)
                .setNavigationTitle("欢迎来到一键登录")
                .setNavigationIcon("icon_qingchu_dlzc")
                .setNavTitleBold(false)
                .setHideLogo(true)
                .setMaskNumberColor(Color.BLACK)
                .setMaskNumberSize(25)
                .setMaskNumberTypeface( Typeface.SERIF)
                .setMaskNumberTopYOffset(50)
                .setSloganSize(11)
                .setSloganColor(Color.parseColor("#9A9A9A"))
                .setSloganTopYOffset(95)
                .setLoginBtnText("本机号码一键登录")
                .setLoginBtnTextColor(Color.WHITE)
                .setLoginBtnBackgroundRes("bg_blue")
                .setLoginBtnWidth(240)
                .setLoginBtnHeight(45)
                .setLoginBtnTextSize(14)
                .setLoginBtnTopYOffset(140)
                .setPrivacyTextStart("我已阅读并同意")
                .setProtocolText("《用户协议》")
                .setProtocolLink("https://app.example/static/app/dist/#/userAgreement")
                .setProtocol2Text("《隐私协议》")
                .setProtocol2Link("https://app.example/static/app/dist/#/privacyPolicy")
                .setPrivacyTextEnd("且授权获得本机号码")// 隐私栏末尾文本
                .setPrivacyTextColor(Color.parseColor("#292929"))
                .setPrivacyProtocolColor(Color.parseColor("#3F51B5"))
                .setPrivacySize(10)
                .setPrivacyBottomYOffset(24)
                .setPrivacyMarginLeft(40)
                .setPrivacyMarginRight(40)
                .setPrivacyTextMarginLeft(8)
                .setPrivacyTextGravityCenter(false)
                .setPrivacyCheckBoxWidth(15)
                .setPrivacyCheckBoxHeight(15)
                .setHidePrivacySmh(true)
                .setCheckedImageName("zhengfangxing")
                .setUnCheckedImageName("zhengfangxing_pre")
                .setProtocolPageNavTitle("移动服务及隐私协议","联通服务及隐私协议","电信服务及隐私协议") // 当前使用的运营商服务条款标题
                .setProtocolPageNavTitleSize(14)
                .setProtocolPageNavColor(Color.parseColor("#FFFFFF"))
                .setPrivacyState(false)
                .setDialogMode(true, sw, sh, 0, 0, false)
                .setProtocolDialogMode(false)
                .setBackgroundImage("shape_white")
                .setProtocolBackgroundImage("shape_white")
                .setActivityTranslateAnimation("xd_dialog_enter", "xd_dialog_exit") // 授权页activity的切换动画
                .addCustomView(closeIv, "close_btn", 1, listener)
            .setSloganColor(Color.parseColor("#ffffff"))
                .build(context)
    }


    //得到屏幕的宽度
    fun getScreenWidth(context: Context): Int {
        val manager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val outMetrics = DisplayMetrics()
        manager.defaultDisplay.getMetrics(outMetrics)
        // The width is returned in dp, not pixels, because it goes through px2dp.
        return px2dp(outMetrics.widthPixels.toFloat(), context)
    }

    /**
     * px转换为dp
     */
    fun px2dp(pxValue: Float, context: Context): Int {
        val scale = context.resources.displayMetrics.density
        // Adding 0.5 before toInt, which truncates, rounds non-negative values to the nearest
        // integer. For example, 1080 px at density 2.75 gives 392.7, plus 0.5 is 393.2, which
        // becomes 393.
        return (pxValue / scale + 0.5f).toInt()
    }

    //得到屏幕的高度
    fun getScreenHeight(context: Context): Int {
        val manager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val outMetrics = DisplayMetrics()
        manager.defaultDisplay.getMetrics(outMetrics)
        // Like the width, the height is returned in dp after the same density conversion and
        // rounding.
        return px2dp(outMetrics.heightPixels.toFloat(), context)
    }

}
