// Stand-in for GSYVideoPlayer (com.github.CarGuo.GSYVideoPlayer): not the real library; only the members the app calls.
// There is no media engine here: the manager only keeps the mute flag the app sets.
package com.shuyu.gsyvideoplayer;

public class GSYVideoManager {
    private static final GSYVideoManager INSTANCE = new GSYVideoManager();
    private boolean needMute;

    public static GSYVideoManager instance() {
        return INSTANCE;
    }

    public void setNeedMute(boolean needMute) {
        this.needMute = needMute;
    }

    public boolean isNeedMute() {
        return needMute;
    }
}
