/*
 * Opens the select-location layout and immediately shows the value returned by
 * DeviceUtil.getDeviceId as a short toast; concatenating with an empty string turns that value
 * into text.
 */
package com.dorsalix.yishi.activity;

import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.dorsalix.yishi.R;
import com.dorsalix.yishi.utils.DeviceUtil;

public class SelectLocationActivity extends AppCompatActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                setContentView(R.layout.activity_select_location);
                Toast.makeText(this,""+ DeviceUtil.getDeviceId(this),Toast.LENGTH_SHORT).show();
        }
}
