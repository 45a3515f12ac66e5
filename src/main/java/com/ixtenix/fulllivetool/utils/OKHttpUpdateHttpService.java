/*
 * Adapts the XUpdate HTTP proxy interface to RxHttp. GET and POST calls hand the response body to
 * the callback as a string, and downloads stream to a file while reporting progress. The flag
 * given at construction picks a JSON or a form body for every POST. Each download is tagged with
 * its URL, so cancelDownload must be given that same URL to stop it.
 */
package com.ixtenix.fulllivetool.utils;

import com.xuexiang.xupdate.proxy.IUpdateHttpService;
import com.xuexiang.xupdate.utils.FileUtils;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import rxhttp.RxHttp;
import rxhttp.RxHttpPlugins;

public class OKHttpUpdateHttpService implements IUpdateHttpService {
    /**
     * Fixed for the object's lifetime: true sends POST parameters as a JSON body, false as form
     * fields.
     */
    private final boolean mIsPostJson;

    public OKHttpUpdateHttpService() {
        this(false);
    }

    public OKHttpUpdateHttpService(boolean isPostJson) {
        mIsPostJson = isPostJson;
    }

    @Override
    public void asyncGet(String url, Map<String, Object> params, Callback callBack) {
        RxHttp.get(url)
                .addAll(transform(params))
                .toObservableString()
                .subscribe(callBack::onSuccess, callBack::onError);
    }

    @Override
    public void asyncPost(String url, Map<String, Object> params, Callback callBack) {
        (mIsPostJson ? RxHttp.postJson(url).addAll(transform(params)).toObservableString()
                : RxHttp.postForm(url).addAll(transform(params)).toObservableString()).subscribe(callBack::onSuccess, callBack::onError);
    }

    @Override
    public void download(String url, String path, String fileName, DownloadCallback callBack) {
        callBack.onStart();
        // Joined with no separator, so path must end with one, e.g. "/files/" + "app.apk" gives
        // "/files/app.apk".
        String targetPath = path + fileName;
        RxHttp.get(url).tag(url)
                .toDownloadObservable(targetPath)
                .onMainProgress(progress -> callBack.onProgress(progress.getProgress() / 100F, progress.getTotalSize()))
                .timeout(5 * 60, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(s -> callBack.onSuccess(FileUtils.getFileByPath(s)),
                        callBack::onError
                );
    }

    @Override
    public void cancelDownload(String url) {
        RxHttpPlugins.cancelAll(url);
    }

    //将Object类型的value转换为String
    private Map<String, String> transform(Map<String, Object> params) {
        Map<String, String> map = new TreeMap<>();
        // Every value must be non-null because toString is called on it; the TreeMap also orders
        // the parameters by key.
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            map.put(entry.getKey(), entry.getValue().toString());
        }
        return map;
    }
}
