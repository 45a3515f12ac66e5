/* Stand-in for RxHttp's generated RxHttpJsonParam (RxHttp is not served here): a POST request with a json body. */
package rxhttp;

import rxhttp.wrapper.param.Method;
import rxhttp.wrapper.param.Param;

public class RxHttpJsonParam extends RxHttp<RxHttpJsonParam> {
    RxHttpJsonParam(String url) {
        super(Method.POST, Param.Body.JSON, url);
    }
}
