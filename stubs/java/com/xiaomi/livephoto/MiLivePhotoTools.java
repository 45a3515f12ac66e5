// Stand-in for Xiaomi's live-photo device SDK (com.xiaomi.livephoto): not the real SDK; only the member the app
// calls. There is no Xiaomi device here, so the device never supports Xiaomi live photos.
package com.xiaomi.livephoto;

public final class MiLivePhotoTools {
    private MiLivePhotoTools() {
    }

    public static boolean isDeviceSupportLivePhoto() {
        return false;
    }
}
