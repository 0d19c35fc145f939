/*
 * Shows a header with a back icon and a settings icon; each tap only sends the broadcast "back1"
 * or "setting1" through the host activity, and receivers registered elsewhere react to them.
 */
package com.dorsalix.yishi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.dorsalix.yishi.R;

public class IndustrialFragment3 extends Fragment {

    /**
     * Assigned in onCreateView, but the click listener is attached through a separate findViewById
     * lookup of the same view.
     */
    ImageView scankitBack;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_industrial3, null);

        scankitBack = view.findViewById(R.id.scankit_back);
        view.findViewById(R.id.scankit_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().sendBroadcast(new Intent("back1"));
            }
        });


        view.findViewById(R.id.iv_setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().sendBroadcast(new Intent("setting1"));
            }
        });

        return view;
    }
}
