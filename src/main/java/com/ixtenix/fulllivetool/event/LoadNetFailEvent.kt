/*
 * Mutable holder of an integer error code and a message that defaults to empty.
 */
package com.ixtenix.fulllivetool.event

data class LoadNetFailEvent(
    var errCode:Int,
    var errMsg:String =""
) {

}
