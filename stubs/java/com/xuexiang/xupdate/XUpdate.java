// Stand-in for XUpdate (com.github.xuexiangjys:XUpdate): not the real library; only the members the app calls.
// get() holds the configuration initSDK builds. newBuild(context).updateUrl(url).update() runs one check:
// the configured IUpdateHttpService fetches the url (asyncGet when isGet, else asyncPost) with the configured
// params, the IUpdateParser turns the answer into an UpdateEntity (callback form when isAsyncParser), and on the
// main thread: hasUpdate -> a toast with version name and content (no download or install here); no update ->
// failure listener with 2004; request
// error -> 2000; parse error or null entity -> 2006. debug, isWifiOnly, isAutoMode and supportSilentInstall are
// accepted and not acted on.
package com.xuexiang.xupdate;

import android.widget.Toast;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import com.xuexiang.xupdate.entity.UpdateEntity;
import com.xuexiang.xupdate.entity.UpdateError;
import com.xuexiang.xupdate.listener.OnUpdateFailureListener;
import com.xuexiang.xupdate.proxy.IUpdateHttpService;
import com.xuexiang.xupdate.proxy.IUpdateParser;
import java.util.LinkedHashMap;
import java.util.Map;

public final class XUpdate {
    private static final XUpdate INSTANCE = new XUpdate();

    private boolean isGet;
    private final Map<String, Object> params = new LinkedHashMap<>();
    private OnUpdateFailureListener failureListener;
    private IUpdateParser parser;
    private IUpdateHttpService httpService;

    public static XUpdate get() {
        return INSTANCE;
    }

    public XUpdate debug(boolean debug) { return this; }

    public XUpdate isWifiOnly(boolean wifiOnly) { return this; }

    public XUpdate isGet(boolean get) { isGet = get; return this; }

    public XUpdate isAutoMode(boolean autoMode) { return this; }

    public XUpdate supportSilentInstall(boolean silent) { return this; }

    public XUpdate params(Map<String, Object> map) { params.putAll(map); return this; }

    public XUpdate setOnUpdateFailureListener(OnUpdateFailureListener listener) { failureListener = listener; return this; }

    public XUpdate setIUpdateParser(IUpdateParser updateParser) { parser = updateParser; return this; }

    public XUpdate setIUpdateHttpService(IUpdateHttpService service) { httpService = service; return this; }

    /** Nothing to set up here; the check itself is started by newBuild(...).update(). */
    public void init(Application app) { }

    public static Check newBuild(Context context) {
        return new Check(context);
    }

    public static final class Check {
        private final Context context;
        private final Handler main = new Handler(Looper.getMainLooper());
        private String url;

        Check(Context context) {
            this.context = context;
        }

        public Check updateUrl(String updateUrl) {
            url = updateUrl;
            return this;
        }

        public void update() {
            XUpdate x = INSTANCE;
            IUpdateHttpService.Callback callback = new IUpdateHttpService.Callback() {
                @Override
                public void onSuccess(String result) {
                    try {
                        if (x.parser.isAsyncParser()) x.parser.parseJson(result, e -> onEntity(e));
                        else onEntity(x.parser.parseJson(result));
                    } catch (Exception e) {
                        fail(UpdateError.CHECK_PARSE, String.valueOf(e));
                    }
                }

                @Override
                public void onError(Throwable throwable) {
                    fail(UpdateError.CHECK_NET_REQUEST, String.valueOf(throwable));
                }
            };
            Map<String, Object> params = new LinkedHashMap<>(x.params);
            if (x.isGet) x.httpService.asyncGet(url, params, callback);
            else x.httpService.asyncPost(url, params, callback);
        }

        private void onEntity(UpdateEntity entity) {
            if (entity == null) fail(UpdateError.CHECK_PARSE, "update answer could not be parsed");
            else if (!entity.isHasUpdate()) fail(UpdateError.CHECK_NO_NEW_VERSION, "已经是最新版本");
            else main.post(() -> showUpdateToast(entity));
        }

        /** The real library shows its own prompt and downloads; here the found version is reported as a toast. */
        private void showUpdateToast(UpdateEntity entity) {
            Toast.makeText(context, "发现新版本 " + entity.getVersionName() + (entity.isForce() ? "（必须更新）" : "") + "：" + entity.getUpdateContent(), Toast.LENGTH_LONG).show();
        }

        private void fail(int code, String msg) {
            main.post(() -> {
                UpdateError error = new UpdateError(code, msg);
                if (INSTANCE.failureListener != null) INSTANCE.failureListener.onFailure(error);
                else Log.w("XUpdate", code + ": " + msg);
            });
        }
    }
}
