// Stand-in for GSYVideoPlayer (com.shuyu.gsyvideoplayer), written for this app: the type of the
// player's playback callback. The stand-in player plays nothing, so it has no events to report;
// the app only ever clears it (setVideoAllCallBack(null)).
package com.shuyu.gsyvideoplayer.listener;

public interface VideoAllCallBack {
}
