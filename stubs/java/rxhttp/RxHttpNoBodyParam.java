/* Stand-in for RxHttp's generated RxHttpNoBodyParam (RxHttp is not served here): a GET request with query parameters. */
package rxhttp;

import rxhttp.wrapper.param.Method;
import rxhttp.wrapper.param.Param;

public class RxHttpNoBodyParam extends RxHttp<RxHttpNoBodyParam> {
    RxHttpNoBodyParam(String url) {
        super(Method.GET, Param.Body.NONE, url);
    }
}
