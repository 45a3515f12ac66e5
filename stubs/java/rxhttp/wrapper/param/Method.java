/* Stand-in for RxHttp's request method (RxHttp is not served here); only what the app calls. */
package rxhttp.wrapper.param;

public enum Method {
    GET, POST;

    public boolean isPost() {
        return this == POST;
    }
}
