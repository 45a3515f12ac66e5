/*
 * Stand-in for RxHttp's ObservableCall (RxHttp is not served here): subscribing sends the request
 * through OkHttp on an IO thread (or on the calling thread after syncRequest()) and emits what the
 * parser makes of the answer; disposing cancels the call.
 */
package rxhttp;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.schedulers.Schedulers;
import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;
import rxhttp.wrapper.entity.Progress;
import rxhttp.wrapper.param.Param;

public class ObservableCall<T> extends Observable<T> {
    interface ResponseParser<T> {
        T parse(Response response, Consumer<Progress> progress) throws Throwable;
    }

    private final Param<?> param;
    private final ResponseParser<T> parser;
    private boolean sync;
    private Consumer<Progress> progress;

    ObservableCall(Param<?> param, ResponseParser<T> parser) {
        this.param = param;
        this.parser = parser;
    }

    public ObservableCall<T> syncRequest() {
        sync = true;
        return this;
    }

    /** Download progress, delivered on the main thread. */
    public ObservableCall<T> onMainProgress(Consumer<Progress> onProgress) {
        progress = p -> AndroidSchedulers.mainThread().scheduleDirect(() -> {
            try {
                onProgress.accept(p);
            } catch (Throwable ignored) {
            }
        });
        return this;
    }

    @Override
    protected void subscribeActual(Observer<? super T> observer) {
        // The request, common headers included, is put together on the subscribing thread.
        Request request;
        try {
            RxHttpPlugins.onParamAssembly(param);
            request = param.buildRequest();
        } catch (Throwable t) {
            Observable.<T>error(t).subscribe(observer);
            return;
        }
        Observable<T> call = Observable.create(emitter -> {
            Call c = RxHttpPlugins.getOkHttpClient().newCall(request);
            emitter.setCancellable(c::cancel);
            try (Response response = c.execute()) {
                T result = parser.parse(response, progress);
                if (result == null) throw new NullPointerException("The parser returned null");
                emitter.onNext(result);
                emitter.onComplete();
            } catch (Throwable t) {
                // A call cancelled by disposing has no one left to tell.
                emitter.tryOnError(t);
            }
        });
        (sync ? call : call.subscribeOn(Schedulers.io())).subscribe(observer);
    }
}
