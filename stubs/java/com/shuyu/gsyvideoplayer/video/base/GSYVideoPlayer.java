// Stand-in for GSYVideoPlayer (com.github.CarGuo.GSYVideoPlayer): not the real library; only the members the app calls.
// A player is a renderer, so this is a plain FrameLayout that keeps the player state: no frames are decoded or
// drawn. The position advances with the clock (SystemClock.uptimeMillis) times the speed while "playing"; at the
// end of the media (duration, width and height read with MediaMetadataRetriever from a local path, file:// or
// content:// url, else 0) the state becomes auto-complete and onAutoComplete is called (or playback restarts when
// looping). startPlayLogic() moves to playing and posts onPrepared(url, title, player) to the main thread.
// getLayoutId() (0 here) is inflated into the view in the constructor when a subclass returns a layout; the thumb
// view goes into the child with id "thumb" when that layout has one, else into the player itself.
package com.shuyu.gsyvideoplayer.video.base;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack;

public abstract class GSYVideoPlayer extends FrameLayout {
    public static final int CURRENT_STATE_NORMAL = 0;
    public static final int CURRENT_STATE_PLAYING = 2;
    public static final int CURRENT_STATE_PAUSE = 5;
    public static final int CURRENT_STATE_AUTO_COMPLETE = 6;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final Runnable completion = this::onReachedEnd;
    private String url, title;
    private int state = CURRENT_STATE_NORMAL;
    private long positionMs, playingSince, durationMs = -1;
    private int videoWidth, videoHeight;
    private float speed = 1f;
    private boolean looping, touchWidget = true, needShowWifiTip = true;
    private GSYSampleCallBack callBack;
    private View thumbImageView;

    public GSYVideoPlayer(Context context) {
        super(context);
        if (getLayoutId() != 0) LayoutInflater.from(context).inflate(getLayoutId(), this, true);
    }

    public int getLayoutId() {
        return 0;
    }

    /**
     * The cacheWithPlay argument is ignored in this stub, while the real player uses it to cache
     * the media to disk as it plays.
     */
    public boolean setUp(String url, boolean cacheWithPlay, String title) {
        release();
        this.url = url;
        this.title = title;
        durationMs = -1;
        return true;
    }

    /**
     * Here the flag is only stored and never read, while the real player uses it to switch its
     * touch gestures for seeking, volume and brightness on or off.
     */
    public void setIsTouchWiget(boolean isTouchWiget) {
        touchWidget = isTouchWiget;
    }

    /**
     * This flag is also only stored: this stub never shows the real player's prompt before it
     * plays over a mobile network.
     */
    public void setNeedShowWifiTip(boolean needShowWifiTip) {
        this.needShowWifiTip = needShowWifiTip;
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    public void setSpeed(float speed) {
        positionMs = getCurrentPositionWhenPlaying();
        playingSince = SystemClock.uptimeMillis();
        this.speed = speed;
        scheduleCompletion();
    }

    public void setVideoAllCallBack(GSYSampleCallBack callBack) {
        this.callBack = callBack;
    }

    public View getThumbImageView() {
        return thumbImageView;
    }

    public void setThumbImageView(View view) {
        if (thumbImageView != null && thumbImageView.getParent() instanceof ViewGroup) {
            ((ViewGroup) thumbImageView.getParent()).removeView(thumbImageView);
        }
        thumbImageView = view;
        if (view == null) return;
        if (view.getParent() instanceof ViewGroup) ((ViewGroup) view.getParent()).removeView(view);
        int id = getResources().getIdentifier("thumb", "id", getContext().getPackageName());
        View container = id == 0 ? null : findViewById(id);
        ViewGroup target = container instanceof ViewGroup ? (ViewGroup) container : this;
        target.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public int getCurrentState() {
        return state;
    }

    public boolean isInPlayingState() {
        return state == CURRENT_STATE_PLAYING || state == CURRENT_STATE_PAUSE;
    }

    public long getCurrentPositionWhenPlaying() {
        if (state == CURRENT_STATE_PAUSE) return positionMs;
        if (state != CURRENT_STATE_PLAYING) return 0;
        long now = positionMs + (long) ((SystemClock.uptimeMillis() - playingSince) * speed);
        return durationMs > 0 ? Math.min(now, durationMs) : now;
    }

    public int getCurrentVideoWidth() {
        readMetadata();
        return videoWidth;
    }

    public int getCurrentVideoHeight() {
        readMetadata();
        return videoHeight;
    }

    public void seekTo(long position) {
        readMetadata();
        positionMs = Math.max(0, durationMs > 0 ? Math.min(position, durationMs) : position);
        playingSince = SystemClock.uptimeMillis();
        scheduleCompletion();
    }

    public void startPlayLogic() {
        readMetadata();
        state = CURRENT_STATE_PLAYING;
        positionMs = 0;
        playingSince = SystemClock.uptimeMillis();
        scheduleCompletion();
        final String preparedUrl = url;
        main.post(() -> {
            if (callBack != null && state == CURRENT_STATE_PLAYING) callBack.onPrepared(preparedUrl, title, this);
        });
    }

    public void onVideoPause() {
        if (state != CURRENT_STATE_PLAYING) return;
        positionMs = getCurrentPositionWhenPlaying();
        state = CURRENT_STATE_PAUSE;
        main.removeCallbacks(completion);
    }

    public void onVideoResume() {
        if (state != CURRENT_STATE_PAUSE) return;
        state = CURRENT_STATE_PLAYING;
        playingSince = SystemClock.uptimeMillis();
        scheduleCompletion();
    }

    public void release() {
        main.removeCallbacks(completion);
        state = CURRENT_STATE_NORMAL;
        positionMs = 0;
    }

    private void scheduleCompletion() {
        main.removeCallbacks(completion);
        if (state != CURRENT_STATE_PLAYING || durationMs <= 0 || speed <= 0) return;
        main.postDelayed(completion, (long) Math.max(0, (durationMs - positionMs) / speed));
    }

    private void onReachedEnd() {
        if (looping) {
            positionMs = 0;
            playingSince = SystemClock.uptimeMillis();
            scheduleCompletion();
            return;
        }
        positionMs = durationMs;
        state = CURRENT_STATE_AUTO_COMPLETE;
        if (callBack != null) callBack.onAutoComplete(url, title, this);
    }

    private void readMetadata() {
        if (durationMs >= 0) return;
        durationMs = 0;
        videoWidth = 0;
        videoHeight = 0;
        if (url == null || url.isEmpty()) return;
        MediaMetadataRetriever r = new MediaMetadataRetriever();
        try {
            if (url.startsWith("/")) r.setDataSource(url);
            else if (url.startsWith("file://") || url.startsWith("content://")) r.setDataSource(getContext(), Uri.parse(url));
            else return;
            durationMs = parse(r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            videoWidth = (int) parse(r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            videoHeight = (int) parse(r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
        } catch (RuntimeException e) {
            // unreadable media: size and duration stay 0
        } finally {
            try {
                r.release();
            } catch (Exception ignored) {
            }
        }
    }

    private static long parse(String value) {
        try {
            return value == null ? 0 : Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
