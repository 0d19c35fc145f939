/*
 * A filter panel of toggle chips in three groups (clnx, zczb, qylx), plus one result button
 * (tv_ckjg). onCreateView inflates the layout, binds every chip and registers this fragment as the
 * one click listener, so it must run before any onClick. Each chip tap flips its matching boolean
 * and restyles the chip between a gray and a blue look. A tap on the result button reads all the
 * booleans, joins the selected options of each group into a semicolon-separated string, and
 * broadcasts them as extras on an Intent whose action is "SEND".
 */
package com.dorsalix.yishi.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dorsalix.yishi.R;

/**
 * Implementing View.OnClickListener lets one onClick serve all 18 clickable views: the result
 * button, six clnx chips, five zczb chips and six qylx chips.
 */
public class IndustrialFragment extends Fragment implements View.OnClickListener {


    /**
     * Root of the inflated layout, kept so onCreateView can look up the children by id and return
     * it to the fragment host.
     */
    View view;
    /**
     * Each chip TextView pairs with the boolean of the same group and number below; onClick always
     * changes both together.
     */
    TextView tv_clnx1, tv_clnx2, tv_clnx3, tv_clnx4, tv_clnx5, tv_clnx6;
    TextView tv_zczb1, tv_zczb2, tv_zczb3, tv_zczb4,tv_zczb5;
    TextView tv_qylx1, tv_qylx2, tv_qylx3, tv_qylx4,tv_qylx5,tv_qylx6;

    /**
     * Selection flags start false by Java default, so no option is selected at first. They are the
     * only record of what is selected, and only the tv_ckjg branch reads them.
     */
    boolean clnx1, clnx2, clnx3, clnx4, clnx5, clnx6;
    boolean zczb1, zczb2, zczb3, zczb4,zczb5;
    boolean qylx1, qylx2, qylx3, qylx4,qylx5,qylx6;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_industrial, null);
        tv_clnx1 = view.findViewById(R.id.tv_clnx1);
        tv_clnx2 = view.findViewById(R.id.tv_clnx2);
        tv_clnx3 = view.findViewById(R.id.tv_clnx3);
        tv_clnx4 = view.findViewById(R.id.tv_clnx4);
        tv_clnx5 = view.findViewById(R.id.tv_clnx5);
        tv_clnx6 = view.findViewById(R.id.tv_clnx6);
        tv_zczb1 = view.findViewById(R.id.tv_zczb1);
        tv_zczb2 = view.findViewById(R.id.tv_zczb2);
        tv_zczb3 = view.findViewById(R.id.tv_zczb3);
        tv_zczb4 = view.findViewById(R.id.tv_zczb4);
        tv_zczb5 = view.findViewById(R.id.tv_zczb5);
        tv_qylx1 = view.findViewById(R.id.tv_qylx1);
        tv_qylx2 = view.findViewById(R.id.tv_qylx2);
        tv_qylx3 = view.findViewById(R.id.tv_qylx3);
        tv_qylx4 = view.findViewById(R.id.tv_qylx4);
        tv_qylx5 = view.findViewById(R.id.tv_qylx5);
        tv_qylx6 = view.findViewById(R.id.tv_qylx6);

        // The result button is not kept in a field because its look never changes; it only needs
        // the listener.
        view.findViewById(R.id.tv_ckjg).setOnClickListener(this);

        // Every chip routes to the same onClick, which tells them apart by view id.
        tv_clnx1.setOnClickListener(this);
        tv_clnx2.setOnClickListener(this);
        tv_clnx3.setOnClickListener(this);
        tv_clnx4.setOnClickListener(this);
        tv_clnx5.setOnClickListener(this);
        tv_clnx6.setOnClickListener(this);

        tv_zczb1.setOnClickListener(this);
        tv_zczb2.setOnClickListener(this);
        tv_zczb3.setOnClickListener(this);
        tv_zczb4.setOnClickListener(this);
        tv_zczb5.setOnClickListener(this);

        tv_qylx1.setOnClickListener(this);
        tv_qylx2.setOnClickListener(this);
        tv_qylx3.setOnClickListener(this);
        tv_qylx4.setOnClickListener(this);
        tv_qylx5.setOnClickListener(this);
        tv_qylx6.setOnClickListener(this);

        return view;
    }

    @Override
    public void onClick(View v) {
        // Dispatch is by view id. Ids without a case here are ignored, so any new chip needs both
        // a listener in onCreateView and a case below.
        switch (v.getId()) {
            case R.id.tv_ckjg:
                // Listeners for this broadcast must register for the action string "SEND"; nothing
                // else in the Intent targets a receiver.
                Intent intent = new Intent("SEND");
                // Each group string gets a leading ";" before every selected option, and
                // substring(1) later strips the first one. For example, with clnx2 and clnx5
                // selected, foundStatus grows to ";1,2;5,10" and is sent as "1,2;5,10". Options
                // always appear in option-number order, not tap order.
                String foundStatus="",regCapita="",entType="";
                // Each clnx option adds a pair of numbers separated by a comma, so commas sit
                // inside a pair and semicolons between pairs. A receiver must split on ";" first
                // and then on ",".
                if (clnx1) {
                    foundStatus += ";0,1";
                }
                if (clnx2) {
                    foundStatus += ";1,2";
                }
                if (clnx3) {
                    foundStatus += ";2,3";
                }
                if (clnx4) {
                    foundStatus += ";3,5";
                }
                if (clnx5) {
                    foundStatus += ";5,10";
                }
                if (clnx6) {
                    foundStatus += ";10,100";
                }
                // zczb options send only their own number, 1 to 5. For example, selecting zczb1
                // and zczb4 gives "1;4".
                if(zczb1){
                    regCapita+=";1";
                }
                if(zczb2){
                    regCapita+=";2";
                }
                if(zczb3){
                    regCapita+=";3";
                }
                if(zczb4){
                    regCapita+=";4";
                }
                if(zczb5){
                    regCapita+=";5";
                }
                // qylx options send fixed Chinese text labels exactly as written here, so
                // receivers must match these exact strings.
                if(qylx1){
                    entType+=";有限责任公司";
                }
                if(qylx2){
                    entType+=";个体工商户";
                }
                if(qylx3){
                    entType+=";个人独资企业";
                }
                if(qylx4){
                    entType+=";国有企业";
                }
                if(qylx5){
                    entType+=";股份有限公司";
                }
                if(qylx6){
                    entType+=";外商投资企业";
                }

                // An empty string means nothing in that group was selected. In that case the extra
                // is left out entirely rather than sent as "", so receivers must handle the key
                // being absent. With no selections at all, the Intent carries no extras.
                if(foundStatus.length()>0) {
                    intent.putExtra("foundStatus",foundStatus.substring(1));
                }
                if(regCapita.length()>0){
                    intent.putExtra("regCapita",regCapita.substring(1));
                }
                if(entType.length()>0){
                    intent.putExtra("entType",entType.substring(1));
                    }
                // The flags are not reset after sending, so tapping the button again broadcasts
                // the same selection.
                getActivity().sendBroadcast(intent);
                break;
            // The toggle pattern used by every chip case: if the chip is selected, it is cleared
            // with gray text #999999 and the bg_gray_ background; otherwise it is selected with
            // white text and the bg_blue background. Setting the flag and the look in the same
            // branch keeps what the user sees in step with what gets broadcast.
            case R.id.tv_clnx1:
                if (clnx1) {
                    clnx1 = false;
                    tv_clnx1.setTextColor(Color.parseColor("#999999"));
                    tv_clnx1.setBackgroundResource(R.drawable.bg_gray_);
                } else {
                    clnx1 = true;
                    tv_clnx1.setTextColor(Color.parseColor("#ffffff"));
                    tv_clnx1.setBackgroundResource(R.drawable.bg_blue);
                }
                break;
            // Same toggle as tv_clnx1; this flag decides whether "1,2" is included in foundStatus.
            case R.id.tv_clnx2:
                if (clnx2) {
                    clnx2 = false;
                    tv_clnx2.setTextColor(Color.parseColor("#999999"));
                    tv_clnx2.setBackgroundResource(R.drawable.bg_gray_);
                } else {
                    clnx2 = true;
                    tv_clnx2.setTextColor(Color.parseColor("#ffffff"));
                    tv_clnx2.setBackgroundResource(R.drawable.bg_blue);
                }
                break;
            // Same toggle; this flag decides whether "2,3" is included in foundStatus.
            case R.id.tv_clnx3:
                if (clnx3) {
                    clnx3 = false;
                    tv_clnx3.setTextColor(Color.parseColor("#999999"));
                    tv_clnx3.setBackgroundResource(R.drawable.bg_gray_);
                } else {
                    clnx3 = true;
                    tv_clnx3.setTextColor(Color.parseColor("#ffffff"));
                    tv_clnx3.setBackgroundResource(R.drawable.bg_blue);
                }
                break;
            // Same toggle; this flag decides whether "3,5" is included in foundStatus.
            case R.id.tv_clnx4:
                if (clnx4) {
                    clnx4 = false;
                    tv_clnx4.setTextColor(Color.parseColor("#999999"));
                    tv_clnx4.setBackgroundResource(R.drawable.bg_gray_);
                } else {
                    clnx4 = true;
                    tv_clnx4.setTextColor(Color.parseColor("#ffffff"));
                    tv_clnx4.setBackgroundResource(R.drawable.bg_blue);
                }
                break;
            // Same toggle; this flag decides whether "5,10" is included in foundStatus.
            case R.id.tv_clnx5:
                if (clnx5) {
                    clnx5 = false;
                    tv_clnx5.setTextColor(Color.parseColor("#999999"));
                    tv_clnx5.setBackgroundResource(R.drawable.bg_gray_);
                } else {
                    clnx5 = true;
                    tv_clnx5.setTextColor(Color.parseColor("#ffffff"));
                    tv_clnx5.setBackgroundResource(R.drawable.bg_blue);
                }
                break;

            // Last clnx chip; this flag decides whether "10,100" is included in foundStatus.
            case R.id.tv_clnx6:
                if (clnx6) {
                    clnx6 = false;
                    tv_clnx6.setTextColor(Color.parseColor("#999999"));
                    tv_clnx6.setBackgroundResource(R.drawable.bg_gray_);
                } else {
                    clnx6 = true;
                    tv_clnx6.setTextColor(Color.parseColor("#ffffff"));
                    tv_clnx6.setBackgroundResource(R.drawable.bg_blue);
                }
                break;


            // The zczb chips use the same gray and blue toggle; their flags feed regCapita with
            // the chip's own number.
            case R.id.tv_zczb1:
                if (zczb1) {
                    zczb1 = false;
                    tv_zczb1.setTextColor(Color.parseColor("#999999"));
                    tv_zczb1.setBackgroundResource(R.drawable.bg_gray_);
                } else {
                    zczb1 = true;
                    tv_zczb1.setTextColor(Color.parseColor("#ffffff"));
                    tv_zczb1.setBackgroundResource(R.drawable.bg_blue);
                }
                break;
            case R.id.tv_zczb2:
                if (zczb2) {
                    zczb2 = false;
                    tv_zczb2.setTextColor(Color.parseColor("#999999"));
                    tv_zczb2.setBackgroundResource(R.drawable.bg_gray_);
                } else {
                    zczb2 = true;
                    tv_zczb2.setTextColor(Color.parseColor("#ffffff"));
                    tv_zczb2.setBackgroundResource(R.drawable.bg_blue);
                }
                break;
            case R.id.tv_zczb3:
                if (zczb3) {
                    zczb3 = false;
                    tv_zczb3.setTextColor(Color.parseColor("#999999"));
                    tv_zczb3.setBackgroundResource(R.drawable.bg_gray_);
                } else {
                    zczb3 = true;
                    tv_zczb3.setTextColor(Color.parseColor("#ffffff"));
                    tv_zczb3.setBackgroundResource(R.drawable.bg_blue);
                }
                break;
            case R.id.tv_zczb4:
                if (zczb4) {
                    zczb4 = false;
                    tv_zczb4.setTextColor(Color.parseColor("#999999"));
                    tv_zczb4.setBackgroundResource(R.drawable.bg_gray_);
                } else {
                    zczb4 = true;
                    tv_zczb4.setTextColor(Color.parseColor("#ffffff"));
                    tv_zczb4.setBackgroundResource(R.drawable.bg_blue);
                }
                break;
            // Last zczb chip; when selected, it adds "5" to regCapita.
            case R.id.tv_zczb5:
                if (zczb5) {
                    zczb5= false;
                    tv_zczb5.setTextColor(Color.parseColor("#999999"));
                    tv_zczb5.setBackgroundResource(R.drawable.bg_gray_);
                } else {
                    zczb5= true;
                    tv_zczb5.setTextColor(Color.parseColor("#ffffff"));
                    tv_zczb5.setBackgroundResource(R.drawable.bg_blue);
                }
                break;




            // The qylx chips use the same toggle; their flags feed entType with the text labels
            // listed in the result branch.
            case R.id.tv_qylx1:
                if (qylx1) {
                    qylx1 = false;
                    tv_qylx1.setTextColor(Color.parseColor("#999999"));
                    tv_qylx1.setBackgroundResource(R.drawable.bg_gray_);
                } else {
                    qylx1 = true;
                    tv_qylx1.setTextColor(Color.parseColor("#ffffff"));
                    tv_qylx1.setBackgroundResource(R.drawable.bg_blue);
                }
                break;
            case R.id.tv_qylx2:
                if (qylx2) {
                    qylx2 = false;
                    tv_qylx2.setTextColor(Color.parseColor("#999999"));
                    tv_qylx2.setBackgroundResource(R.drawable.bg_gray_);
                } else {
                    qylx2 = true;
                    tv_qylx2.setTextColor(Color.parseColor("#ffffff"));
                    tv_qylx2.setBackgroundResource(R.drawable.bg_blue);
                }
                break;
            case R.id.tv_qylx3:
                if (qylx3) {
                    qylx3= false;
                    tv_qylx3.setTextColor(Color.parseColor("#999999"));
                    tv_qylx3.setBackgroundResource(R.drawable.bg_gray_);
                } else {
                    qylx3 = true;
                    tv_qylx3.setTextColor(Color.parseColor("#ffffff"));
                    tv_qylx3.setBackgroundResource(R.drawable.bg_blue);
                }
                break;
            case R.id.tv_qylx4:
                if (qylx4) {
                    qylx4 = false;
                    tv_qylx4.setTextColor(Color.parseColor("#999999"));
                    tv_qylx4.setBackgroundResource(R.drawable.bg_gray_);
                } else {
                    qylx4 = true;
                    tv_qylx4.setTextColor(Color.parseColor("#ffffff"));
                    tv_qylx4.setBackgroundResource(R.drawable.bg_blue);
                }
                break;
            case R.id.tv_qylx5:
                if (qylx5) {
                    qylx5 = false;
                    tv_qylx5.setTextColor(Color.parseColor("#999999"));
                    tv_qylx5.setBackgroundResource(R.drawable.bg_gray_);
                } else {
                    qylx5 = true;
                    tv_qylx5.setTextColor(Color.parseColor("#ffffff"));
                    tv_qylx5.setBackgroundResource(R.drawable.bg_blue);
                }
                break;
            // Last qylx chip. A tap on any view not matched by a case falls through the switch
            // without effect.
            case R.id.tv_qylx6:
                if (qylx6) {
                    qylx6 = false;
                    tv_qylx6.setTextColor(Color.parseColor("#999999"));
                    tv_qylx6.setBackgroundResource(R.drawable.bg_gray_);
                } else {
                    qylx6 = true;
                    tv_qylx6.setTextColor(Color.parseColor("#ffffff"));
                    tv_qylx6.setBackgroundResource(R.drawable.bg_blue);
                }
                break;

        }
    }
}
