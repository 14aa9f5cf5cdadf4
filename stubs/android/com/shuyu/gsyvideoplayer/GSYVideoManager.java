// Stand-in for GSYVideoPlayer (com.shuyu.gsyvideoplayer), written for this app.
package com.shuyu.gsyvideoplayer;

public class GSYVideoManager {

    private GSYVideoManager() {
    }

    /** The stand-in player decodes and plays nothing, so there is no playback to release. */
    public static void releaseAllVideos() {
    }
}
