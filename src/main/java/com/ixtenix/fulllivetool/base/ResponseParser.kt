/*
 * RxHttp parser registered as "Response" that forwards the raw response and its first type
 * argument to CommonParse.dealWithResponse, so non-200 statuses surface as ParseException.
 */
package com.ixtenix.fulllivetool.base

import java.lang.reflect.Type
import okhttp3.Response
import rxhttp.wrapper.annotation.Parser
import rxhttp.wrapper.exception.ParseException
import rxhttp.wrapper.parse.TypeParser

@Parser(name = "Response")
open class ResponseParser<T> : TypeParser<T> {
    /**
     * Used by subclasses, letting TypeParser take the type from the subclass's generic argument.
     */
    protected constructor() : super()
    constructor(type: Type) : super(type)

    @Throws(ParseException::class)
    override fun onParse(response: Response): T {
        // types[0] is the target type supplied at construction.
        return CommonParse.dealWithResponse(response, types[0])
    }
}
