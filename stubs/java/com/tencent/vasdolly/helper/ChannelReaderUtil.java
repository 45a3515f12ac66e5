// Stand-in for VasDolly (com.tencent.vasdolly:helper): not the real library; only the member the app calls.
// The real one reads the channel written into the APK signing block; here the channel is the application
// meta-data "channel" when the manifest gives one, else null.
package com.tencent.vasdolly.helper;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public final class ChannelReaderUtil {
    private ChannelReaderUtil() {
    }

    @SuppressWarnings("deprecation") // Bundle.get: the meta-data value may be a string or a number
    public static String getChannel(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Object channel = info.metaData == null ? null : info.metaData.get("channel");
            return channel == null ? null : channel.toString();
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
