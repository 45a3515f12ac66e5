/* Stand-in for RxHttp's response converters (RxHttp is not served here): the body as JSON of the given type. */
package rxhttp.wrapper.utils

import java.io.IOException
import java.lang.reflect.Type
import okhttp3.Response
import rxhttp.wrapper.entity.ParameterizedTypeImpl

@Throws(IOException::class)
fun <T> Response.convert(type: Type): T {
    if (!isSuccessful) throw IOException("HTTP $code")
    return GsonUtil.fromJson(body!!.string(), type)
}

@Throws(IOException::class)
fun <T> Response.convertTo(rawType: Type, vararg types: Type): T = convert(ParameterizedTypeImpl(rawType, *types))
