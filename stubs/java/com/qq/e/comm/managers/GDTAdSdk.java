// Stand-in for the Tencent ad SDK (GDT, com.qq.e): not the real SDK; only the members the app calls.
// There is no ad network here: start() reports onStartFailed on the main thread.
package com.qq.e.comm.managers;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class GDTAdSdk {
    private GDTAdSdk() {
    }

    public interface OnStartListener {
        void onStartSuccess();

        void onStartFailed(Exception e);
    }

    public static void initWithoutStart(Context context, String appId) {
    }

    public static void start(OnStartListener listener) {
        new Handler(Looper.getMainLooper()).post(
                () -> listener.onStartFailed(new IllegalStateException("no ad network available")));
    }
}
