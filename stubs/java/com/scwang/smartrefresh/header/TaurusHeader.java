// Stand-in for SmartRefreshHeader 1.x TaurusHeader (not served): a plain text header.
package com.scwang.smartrefresh.header;

import android.content.Context;

import com.scwang.smartrefresh.layout.header.ClassicsHeader;

public class TaurusHeader extends ClassicsHeader {

    public TaurusHeader(Context context) {
        super(context);
    }
}
