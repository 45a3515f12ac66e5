// Stand-in for GSYVideoPlayer (com.github.CarGuo.GSYVideoPlayer): not the real library; only the members the app calls.
package com.shuyu.gsyvideoplayer.listener;

public class GSYSampleCallBack {
    public void onPrepared(String url, Object... objects) {
    }

    public void onAutoComplete(String url, Object... objects) {
    }
}
