// Stand-in for Agora's RtcEngine (a camera, network and video renderer, not served by any
// registry): no media is sent or drawn. Joining and leaving a channel call the handler back as
// the real engine does, renderer views are plain SurfaceViews, and the remote side of the call is
// played by whoever holds the engine: current() gives the live engine, and remoteUserJoined,
// remoteUserOffline and remoteUserMuteVideo report what the other side did.
package io.agora.rtc;

import android.content.Context;
import android.os.SystemClock;
import android.view.SurfaceView;

import io.agora.rtc.video.VideoCanvas;

import java.util.HashSet;
import java.util.Random;
import java.util.Set;

public class RtcEngine {

    /** Frame size reported for the first decoded remote frame. */
    private static final int REMOTE_WIDTH = 640;
    private static final int REMOTE_HEIGHT = 480;

    private static RtcEngine sEngine;

    private final IRtcEngineEventHandler mHandler;
    private final Set<Integer> mRemoteUids = new HashSet<>();
    private boolean mVideoEnabled;
    private String mChannel;
    private long mJoinTime;

    private RtcEngine(IRtcEngineEventHandler handler) {
        mHandler = handler;
    }

    public static synchronized RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) {
        sEngine = new RtcEngine(handler);
        return sEngine;
    }

    /** The engine made by create and not yet destroyed, or null. */
    public static synchronized RtcEngine current() {
        return sEngine;
    }

    public static synchronized void destroy() {
        if (sEngine != null) {
            sEngine.leaveChannel();
            sEngine = null;
        }
    }

    public static SurfaceView CreateRendererView(Context context) {
        return new SurfaceView(context);
    }

    public void setChannelProfile(int profile) {
    }

    public void enableVideo() {
        mVideoEnabled = true;
    }

    public void setVideoProfile(int profile, boolean swapWidthAndHeight) {
    }

    /**
     * Draws nothing, unlike Agora, which renders video into the canvas view.
     */
    public void setupLocalVideo(VideoCanvas canvas) {
    }

    public void setupRemoteVideo(VideoCanvas canvas) {
    }

    public void startPreview() {
    }

    /** A uid of 0 asks the engine to pick one. */
    public void joinChannel(String token, String channelName, String optionalInfo, int uid) {
        if (mChannel != null) {
            return;
        }
        mChannel = channelName;
        mJoinTime = SystemClock.elapsedRealtime();
        // Calls the handler at once on the caller's thread, unlike Agora, which calls back later
        // from its own thread.
        mHandler.onJoinChannelSuccess(channelName, uid != 0 ? uid : new Random().nextInt(Integer.MAX_VALUE) + 1, 0);
    }

    public void leaveChannel() {
        if (mChannel == null) {
            return;
        }
        mChannel = null;
        mRemoteUids.clear();
        mHandler.onLeaveChannel();
    }

    /** The other side joined the channel; its video arrives when video is enabled. */
    public void remoteUserJoined(int uid) {
        if (mChannel == null || !mRemoteUids.add(uid)) {
            return;
        }
        mHandler.onUserJoined(uid, elapsed());
        if (mVideoEnabled) {
            mHandler.onFirstRemoteVideoDecoded(uid, REMOTE_WIDTH, REMOTE_HEIGHT, elapsed());
        }
    }

    public void remoteUserOffline(int uid, int reason) {
        if (mRemoteUids.remove(uid)) {
            mHandler.onUserOffline(uid, reason);
        }
    }

    public void remoteUserMuteVideo(int uid, boolean muted) {
        if (mRemoteUids.contains(uid)) {
            mHandler.onUserMuteVideo(uid, muted);
        }
    }

    private int elapsed() {
        return (int) (SystemClock.elapsedRealtime() - mJoinTime);
    }
}
