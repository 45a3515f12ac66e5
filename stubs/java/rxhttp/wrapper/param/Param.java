/*
 * Stand-in for RxHttp's Param (RxHttp is not served here): one request's method, URL, parameters,
 * headers and tag, turned into an OkHttp request. Only the members the app calls, plus the builder.
 */
package rxhttp.wrapper.param;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import rxhttp.wrapper.utils.GsonUtil;

/**
 * Param is a concrete class in this stub, unlike RxHttp, where Param is an interface that request
 * classes implement.
 */
public class Param<P extends Param<P>> {
    public enum Body { NONE, FORM, JSON }

    private final Method method;
    private final Body body;
    private final String url;
    private final Map<String, Object> params = new LinkedHashMap<>();
    private final Map<String, String> headers = new LinkedHashMap<>();
    private Object tag;

    public Param(Method method, Body body, String url) {
        this.method = method;
        this.body = body;
        this.url = url;
    }

    public Method getMethod() {
        return method;
    }

    @SuppressWarnings("unchecked")
    public P addAllHeader(Map<String, String> map) {
        headers.putAll(map);
        return (P) this;
    }

    /**
     * addAll returns nothing here, unlike RxHttp, where it returns the param itself so calls can
     * be chained.
     */
    public void addAll(Map<String, ?> map) {
        params.putAll(map);
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public Object getTag() {
        return tag;
    }

    public Request buildRequest() {
        HttpUrl.Builder u = HttpUrl.get(url).newBuilder();
        RequestBody requestBody = null;
        if (body == Body.NONE) {
            for (Map.Entry<String, Object> e : params.entrySet()) u.addQueryParameter(e.getKey(), String.valueOf(e.getValue()));
        } else if (body == Body.FORM) {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, Object> e : params.entrySet()) form.add(e.getKey(), String.valueOf(e.getValue()));
            requestBody = form.build();
        } else {
            requestBody = RequestBody.create(GsonUtil.toJson(params), MediaType.get("application/json; charset=utf-8"));
        }
        Request.Builder b = new Request.Builder().url(u.build()).method(method.name(), requestBody).tag(Object.class, tag);
        for (Map.Entry<String, String> e : headers.entrySet()) if (e.getValue() != null) b.header(e.getKey(), e.getValue());
        return b.build();
    }
}
