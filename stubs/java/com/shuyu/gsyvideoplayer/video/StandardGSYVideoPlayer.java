// Stand-in for GSYVideoPlayer (com.github.CarGuo.GSYVideoPlayer): not the real library; only the members the app calls.
package com.shuyu.gsyvideoplayer.video;

import android.content.Context;
import com.shuyu.gsyvideoplayer.video.base.GSYVideoPlayer;

public class StandardGSYVideoPlayer extends GSYVideoPlayer {
    public StandardGSYVideoPlayer(Context context) {
        super(context);
    }
}
