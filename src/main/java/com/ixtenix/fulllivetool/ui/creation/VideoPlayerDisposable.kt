/*
 * When the effect is disposed, releases the player the state holds at that moment. A null state
 * does nothing.
 */
package com.ixtenix.fulllivetool.ui.creation

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState
import com.shuyu.gsyvideoplayer.video.base.GSYVideoPlayer

private class VideoPlayerDisposable(
    private val videoPlayer: MutableState<GSYVideoPlayer?>
) : DisposableEffectResult {
    override fun dispose() {
        videoPlayer.value?.release()
    }
}
