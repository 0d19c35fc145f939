/*
 * Keeps one process-wide mutable list of MapModel routes in a static field.
 */
package com.dorsalix.yishi.utils

import com.dorsalix.yishi.model.MapModel
import kotlin.jvm.JvmStatic

class IntentDataConstants {
    companion object{
        /**
         * 路线
         */
        @JvmStatic
        val mapModel = ArrayList<MapModel>()
    }
}
