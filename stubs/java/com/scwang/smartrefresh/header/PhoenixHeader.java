// Stand-in for SmartRefreshHeader 1.x PhoenixHeader (not served): a plain text header.
package com.scwang.smartrefresh.header;

import android.content.Context;

import com.scwang.smartrefresh.layout.header.ClassicsHeader;

public class PhoenixHeader extends ClassicsHeader {

    public PhoenixHeader(Context context) {
        super(context);
    }
}
