/*
 * RxHttp parser registered as "ResponseString" that fixes the type to String and returns
 * CommonParse.dealWithStringResponse, meaning either the message or the decrypted text.
 */
package com.ixtenix.fulllivetool.base

import java.io.IOException
import okhttp3.Response
import rxhttp.wrapper.annotation.Parser
import rxhttp.wrapper.parse.TypeParser

@Parser(name = "ResponseString")
open class ResponseStringParser : TypeParser<String> {

    constructor() : super(String::class.java)

    @Throws(IOException::class)
    override fun onParse(response: Response): String {
        return CommonParse.dealWithStringResponse(response)
    }
}
