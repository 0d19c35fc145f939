package com.dorsalix.yishi.model

import java.io.Serializable

/**
 * 地图数据类
 */

class MapModel (
        //名称
        var name: String,
        //电话
        var phone: String,
        //地址
        var address: String = "",
        var man: String? = ""
): Serializable
