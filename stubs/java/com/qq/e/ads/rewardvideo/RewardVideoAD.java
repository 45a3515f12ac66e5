// Stand-in for the Tencent ad SDK (GDT, com.qq.e): not the real SDK; only the members the app calls.
// There is no ad network here: every load reports onError(5004, "no ad") on the main thread; no ad is ever
// loaded, shown or rewarded.
package com.qq.e.ads.rewardvideo;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.qq.e.comm.util.AdError;

public class RewardVideoAD {
    public static final int NO_AD = 5004;
    private final RewardVideoADListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());

    public RewardVideoAD(Context context, String posId, RewardVideoADListener listener) {
        this.listener = listener;
    }

    public void loadAD() {
        main.post(() -> listener.onError(new AdError(NO_AD, "no ad")));
    }

    /** Nothing was loaded, so there is nothing to show. */
    public void showAD() {
        main.post(() -> listener.onError(new AdError(NO_AD, "no ad loaded")));
    }

    public boolean hasShown() {
        return false;
    }

    public boolean isValid() {
        return false;
    }
}
