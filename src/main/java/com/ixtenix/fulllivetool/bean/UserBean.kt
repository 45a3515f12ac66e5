/*
 * User profile fields, all nullable; vip defaults to 0 and the rest to null.
 */
package com.ixtenix.fulllivetool.bean

data class UserBean(
    var headImg: String? = null,
    var nickName: String? = null,
    var weixinOpenId: String? = null,
    var deviceId: String? = null,
    var token: String? = null,
    var vip: Int? = 0
)
