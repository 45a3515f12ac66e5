/*
 * Mutable holder of a success flag and a message that defaults to empty.
 */
package com.ixtenix.fulllivetool.event

data class BindWechatEvent(
    var success:Boolean,
    var msg:String = ""
){

}
