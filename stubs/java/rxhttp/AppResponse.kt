/*
 * Stand-in for the asAppResponse<T>() that RxHttp's annotation processor would generate from the app's
 * @Parser(name = "Response") class (RxHttp is not served here): the request's answer parsed by the app's
 * ResponseParser as T.
 */
package rxhttp

import kotlin.reflect.javaType
import kotlin.reflect.typeOf

@OptIn(ExperimentalStdlibApi::class)
inline fun <reified T> RxHttp<*>.asAppResponse(): ObservableCall<T> = toObservableResponse(typeOf<T>().javaType)
