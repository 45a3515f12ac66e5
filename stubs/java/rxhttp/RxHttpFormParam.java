/* Stand-in for RxHttp's generated RxHttpFormParam (RxHttp is not served here): a POST request with a form body. */
package rxhttp;

import rxhttp.wrapper.param.Method;
import rxhttp.wrapper.param.Param;

public class RxHttpFormParam extends RxHttp<RxHttpFormParam> {
    RxHttpFormParam(String url) {
        super(Method.POST, Param.Body.FORM, url);
    }
}
