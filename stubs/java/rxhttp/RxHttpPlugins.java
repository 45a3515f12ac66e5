/*
 * Stand-in for RxHttp's RxHttpPlugins (RxHttp is not served here): the OkHttp client, the hook that
 * sees each request's Param before it is sent, and cancelling requests by tag.
 */
package rxhttp;

import io.reactivex.rxjava3.functions.Consumer;
import okhttp3.Call;
import okhttp3.OkHttpClient;
import rxhttp.wrapper.param.Param;

public class RxHttpPlugins {
    private static final RxHttpPlugins INSTANCE = new RxHttpPlugins();
    private OkHttpClient client;
    private Consumer<Param<?>> onParamAssembly;

    public static RxHttpPlugins init(OkHttpClient client) {
        INSTANCE.client = client;
        return INSTANCE;
    }

    public RxHttpPlugins setOnParamAssembly(Consumer<Param<?>> onParamAssembly) {
        this.onParamAssembly = onParamAssembly;
        return this;
    }

    static synchronized OkHttpClient getOkHttpClient() {
        if (INSTANCE.client == null) INSTANCE.client = new OkHttpClient();
        return INSTANCE.client;
    }

    static void onParamAssembly(Param<?> param) throws Throwable {
        if (INSTANCE.onParamAssembly != null) INSTANCE.onParamAssembly.accept(param);
    }

    public static void cancelAll(Object tag) {
        OkHttpClient c = getOkHttpClient();
        for (Call call : c.dispatcher().queuedCalls()) if (tag.equals(call.request().tag(Object.class))) call.cancel();
        for (Call call : c.dispatcher().runningCalls()) if (tag.equals(call.request().tag(Object.class))) call.cancel();
    }
}
