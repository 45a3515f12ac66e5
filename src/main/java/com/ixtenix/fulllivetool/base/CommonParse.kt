/*
 * Unpacks the status/message/content envelope for the RxHttp parsers. On status 200 the content is
 * AES-decrypted and deserialized with Gson to the requested type. On 401,
 * CommonUtil.handleLoginExpired is called and a LoadNetFailEvent is posted. Any other status,
 * including a missing one, only posts the event. The BaseResponse overload reports failure by
 * returning null, while the Response-based functions throw ParseException carrying the status and
 * message.
 */
package com.ixtenix.fulllivetool.base

import com.ixtenix.fulllivetool.bean.ListBean
import com.ixtenix.fulllivetool.event.LoadNetFailEvent
import com.ixtenix.fulllivetool.utils.AESCipher
import com.ixtenix.fulllivetool.utils.CommonUtil
import com.ixtenix.fulllivetool.utils.StringUtils
import com.orhanobut.logger.Logger
import java.io.IOException
import java.lang.reflect.Type
import okhttp3.Response
import org.greenrobot.eventbus.EventBus
import rxhttp.wrapper.entity.ParameterizedTypeImpl
import rxhttp.wrapper.exception.ParseException
import rxhttp.wrapper.utils.convert
import rxhttp.wrapper.utils.convertTo
import rxhttp.wrapper.utils.GsonUtil

object CommonParse {

    /**
     * Works on an already converted envelope and never throws on a failure status. With blank
     * content on success it hands back the message itself as the result.
     */
    fun <T> dealWithResponse(data: BaseResponse, mType: Type): T? {
        // A missing status becomes 0, which falls into the else branch, so a null status is
        // reported as a failure with code 0.
        val state = data?.status ?: 0
        var msg = data?.message ?: ""
        var content = data?.content ?: ""
        when (state) {
            200 -> {
                if (content.isNullOrBlank()) {
                    return msg as T
                }
                val aesDecryptStr = try {
                    AESCipher.aesDecryptString(content)?:""
                } catch (e: java.lang.Exception) {
                    // A decryption failure returns null without posting any failure event.
                    return null
                }
                Logger.i("content--update---->$aesDecryptStr")
                return GsonUtil.fromJson<T>(aesDecryptStr, mType)
            }
            401 -> {
                CommonUtil.handleLoginExpired(msg)
                EventBus.getDefault().post(LoadNetFailEvent(state, msg))
                return null
            }
            else -> {
                EventBus.getDefault().post(LoadNetFailEvent(state, msg))
                return null
            }
        }
    }

    /**
     * 处理请求结果
     *
     * @param response
     * @return
     */
    @Throws(ParseException::class)
    fun <T> dealWithResponse(response: Response, mType: Type): T {
        // Any failure reading the body as a BaseResponse becomes a ParseException with code "500"
        // and a fixed message, hiding the original cause.
        val data: BaseResponse = try {
            response.convertTo(BaseResponse::class.java, String::class.java)
        } catch (e: Exception) {
            throw ParseException("500", "服务器无法连接", response)
        }
        val state = data?.status ?: 0
        var msg = data?.message ?: ""
        var content = data?.content ?: ""
        when (state) {
            200 -> {
                val aesDecryptStr = try {
                    // The shortcut applies only when String is requested. For any other type,
                    // blank content still goes to decryption, and an empty result then throws
                    // below.
                    if (content.isNullOrBlank()) {
                        //内容为空且需要字符串时返回消息
                        if (mType === String::class.java) {
                            return msg as T
                        }
                    }
                    AESCipher.aesDecryptString(content)?:""
                } catch (e: java.lang.Exception) {
                    throw ParseException(state.toString(), msg, response)
                }
                Logger.i("content------>$aesDecryptStr")
                // A literal "null" counts as empty, so an encrypted JSON null throws instead of
                // yielding a null T.
                if (aesDecryptStr.isNullOrBlank() || aesDecryptStr == "null") {
                    throw ParseException(state.toString(), msg, response)
                }
                // mType is passed through whole, so a generic type such as a list of some bean
                // keeps its element type during deserialization.
                return GsonUtil.fromJson(aesDecryptStr, mType)
            }
            401 -> {
                Logger.i("error-----state->$state----msg--->$msg")
                CommonUtil.handleLoginExpired(msg)
                EventBus.getDefault().post(LoadNetFailEvent(state, msg))
                throw ParseException(state.toString(), msg, response)
            }
            else -> {
                Logger.i("error-----state->$state----msg--->$msg")
                EventBus.getDefault().post(LoadNetFailEvent(state, msg))
                throw ParseException(state.toString(), msg, response)
            }
        }
    }

    /**
     * 带分页的解析
     * @param response Response
     * @param mType Type
     * @return ListBean<T> 分页数据列表返回的数据
     */
    @Throws(IOException::class)
    fun <T> dealWithResponseWrap(response: Response, mType: Type): ListBean<T> {
        // Unlike dealWithResponse, conversion errors are not caught here, so they propagate as
        // whatever convertTo throws.
        val data: BaseResponse = response.convertTo(BaseResponse::class.java, String::class.java)
        val state = data?.status ?: 0
        var msg = data?.message ?: ""
        var content = data?.content ?: ""
        when (state) {
            200 -> {
                // Success with no content yields an empty ListBean rather than an error.
                if (content.isNullOrBlank()) return ListBean()
                val aesDecryptStr: String = try {
                    AESCipher.aesDecryptString(content)?:""
                } catch (e: Exception) {
                    throw ParseException(state.toString(), msg, response)
                }
                if (aesDecryptStr.isNullOrBlank() || aesDecryptStr == "null") {
                    throw ParseException(state.toString(), msg, response)
                } else {
                    // Builds ListBean<mType> so Gson creates list items of the caller's type; for
                    // example, mType User gives ListBean<User>.
                    return GsonUtil.fromJson<ListBean<T>>(
                        aesDecryptStr,
                        ParameterizedTypeImpl(ListBean::class.java, mType)
                    )
                }
            }
            401 -> {
                CommonUtil.handleLoginExpired(msg)
                EventBus.getDefault().post(LoadNetFailEvent(state, msg))
                throw ParseException(state.toString(), msg, response)
            }
            else -> {
                EventBus.getDefault().post(LoadNetFailEvent(state, msg))
                throw ParseException(state.toString(), msg, response)
            }
        }

    }


    /**
     * 处理请求字符串结果
     *
     * @param response
     * @return
     */
    @Throws(IOException::class)
    fun dealWithStringResponse(response: Response): String {
        // Converts the body through a parameterized type built from BaseResponse and String,
        // rather than through convertTo.
        val data: BaseResponse = response.convert(
            ParameterizedTypeImpl(
                BaseResponse::class.java,
                String::class.java
            )
        )
        val state = data?.status ?: 0
        var msg = data?.message ?: ""
        var content = data?.content ?: ""
        when (state) {
            200 -> {
                // Success without content returns the server message as the string result.
                if (content.isNullOrBlank()) {
                    return msg
                }
                var result: String
                try {
                    result = AESCipher.aesDecryptString(content)?:""
                } catch (e: java.lang.Exception) {
                    Logger.t("tag").i("onError------>${e.message}")

                    throw ParseException(
                        state.toString(),
                        msg,
                        response
                    )
                }
                Logger.t("tag").i("content------>$result")
                // Unlike the other functions, empty or "null" decrypted text returns an empty
                // string instead of throwing.
                if (StringUtils.isEmpty(result) || result == "null") {
                    return ""
                }
                // The decrypted text is run through Gson as a String rather than returned
                // unchanged.
                return GsonUtil.fromJson<String>(result, String::class.java)
            }
            401 -> {
                Logger.t("tag").i("onError------>$msg")
                CommonUtil.handleLoginExpired(msg)
                EventBus.getDefault().post(LoadNetFailEvent(state, msg))
                throw ParseException(state.toString(), msg, response)
            }
            else -> {

                Logger.t("tag").i("onError------>$msg")

                EventBus.getDefault().post(LoadNetFailEvent(state, msg))
                throw ParseException(state.toString(), msg, response)
            }
        }
    }

}
