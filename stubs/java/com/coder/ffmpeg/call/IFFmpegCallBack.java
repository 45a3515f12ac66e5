// Stand-in for FFmpegCommand (com.github.AnJoiner:FFmpegCommand): not the real library; only the members the app calls.
package com.coder.ffmpeg.call;

public interface IFFmpegCallBack {
    void onStart();

    /** progress 0-100; pts is the output time reached, in milliseconds. */
    void onProgress(int progress, long pts);

    void onCancel();

    void onComplete();

    void onError(int errorCode, String errorMsg);
}
