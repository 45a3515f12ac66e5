/*
 * RxHttp parser registered as "ListBean" for paged results: types[0] is the item type, and
 * CommonParse.dealWithResponseWrap wraps it as ListBean<T>, giving an empty ListBean when
 * successful content is blank.
 */
package com.ixtenix.fulllivetool.base

import com.ixtenix.fulllivetool.bean.ListBean
import java.io.IOException
import java.lang.reflect.Type
import okhttp3.Response
import rxhttp.wrapper.annotation.Parser
import rxhttp.wrapper.parse.TypeParser

@Parser(name = "ListBean")
open class ResponseWrapParser<T> : TypeParser<ListBean<T>> {
    protected constructor() : super()
    /**
     * The given type is the element type, not ListBean itself, since the wrapping happens in
     * dealWithResponseWrap.
     */
    constructor(type: Type) : super(type)


    @Throws(IOException::class)
    override fun onParse(response: Response): ListBean<T> {
        return CommonParse.dealWithResponseWrap(response, types[0])
    }
}
