/*
 * Holds the server reply envelope, with a numeric status, a message and a content string, all
 * nullable; toString labels the status as "state".
 */
package com.ixtenix.fulllivetool.base

data class BaseResponse(var status: Int?, var message: String?, var content: String?) {


    override fun toString(): String {
        return "BaseResponse(state=$status, message=$message, content=$content)"
    }
}
