/*
 * Stand-in for the RxHttp class that RxHttp's annotation processor generates for the app (neither the
 * library nor its processor is served here). Like the generated class, it puts the app's domain
 * (BaseConfig.baseUrl) before relative paths and has a toObservable<name> method for each of the
 * app's @Parser classes: Response, ResponseString and ListBean; plus the built-in String and download
 * ones. Only the members the app calls.
 */
package rxhttp;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import com.ixtenix.fulllivetool.base.BaseConfig;
import com.ixtenix.fulllivetool.base.ResponseParser;
import com.ixtenix.fulllivetool.base.ResponseStringParser;
import com.ixtenix.fulllivetool.base.ResponseWrapParser;
import com.ixtenix.fulllivetool.bean.ListBean;

import okhttp3.ResponseBody;
import rxhttp.wrapper.entity.ParameterizedTypeImpl;
import rxhttp.wrapper.entity.Progress;
import rxhttp.wrapper.param.Method;
import rxhttp.wrapper.param.Param;

@SuppressWarnings("unchecked")
public class RxHttp<R extends RxHttp<R>> {
    protected final Param<?> param;

    protected RxHttp(Method method, Param.Body body, String url) {
        // This stub joins the base URL and the path exactly as they are, so a missing or doubled
        // slash between them stays. RxHttp's generated code adds or drops that one slash.
        param = new Param<>(method, body, url.startsWith("http") ? url : BaseConfig.INSTANCE.getBaseUrl() + url);
    }

    public static RxHttpNoBodyParam get(String url) {
        return new RxHttpNoBodyParam(url);
    }

    public static RxHttpJsonParam postJson(String url) {
        return new RxHttpJsonParam(url);
    }

    public static RxHttpFormParam postForm(String url) {
        return new RxHttpFormParam(url);
    }

    public R addAll(Map<String, ?> map) {
        param.addAll(map);
        return (R) this;
    }

    public R tag(Object tag) {
        param.setTag(tag);
        return (R) this;
    }

    public <T> ObservableCall<T> toObservableResponse(Type type) {
        ResponseParser<T> parser = new ResponseParser<>(type);
        return new ObservableCall<>(param, (response, progress) -> parser.onParse(response));
    }

    public <T> ObservableCall<T> toObservableResponse(Class<T> type) {
        return toObservableResponse((Type) type);
    }

    public <T> ObservableCall<List<T>> toObservableResponseList(Class<T> type) {
        return toObservableResponse(new ParameterizedTypeImpl(List.class, type));
    }

    public ObservableCall<String> toObservableResponseString() {
        ResponseStringParser parser = new ResponseStringParser();
        return new ObservableCall<>(param, (response, progress) -> parser.onParse(response));
    }

    public <T> ObservableCall<ListBean<T>> toObservableListBean(Class<T> type) {
        ResponseWrapParser<T> parser = new ResponseWrapParser<>(type);
        return new ObservableCall<>(param, (response, progress) -> parser.onParse(response));
    }

    public ObservableCall<String> toObservableString() {
        return new ObservableCall<>(param, (response, progress) -> {
            // A non-2xx answer fails with a plain IOException here. RxHttp itself raises its own
            // HttpStatusCodeException.
            if (!response.isSuccessful()) throw new IOException("HTTP " + response.code());
            return response.body().string();
        });
    }

    /** Writes the body to destPath and emits that path. */
    public ObservableCall<String> toDownloadObservable(String destPath) {
        return new ObservableCall<>(param, (response, progress) -> {
            if (!response.isSuccessful()) throw new IOException("HTTP " + response.code());
            ResponseBody body = response.body();
            long total = body.contentLength(), done = 0;
            File file = new File(destPath);
            if (file.getParentFile() != null) file.getParentFile().mkdirs();
            try (InputStream in = body.byteStream(); OutputStream out = Files.newOutputStream(file.toPath())) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                    done += n;
                    if (progress != null) progress.accept(new Progress(done, total));
                }
            }
            return destPath;
        });
    }
}
