package com.prisatra.aldiov2engine.base;

/**
 * The callback that clients must consume to be able to gain access to the captured video samples.
 */
public interface VideoCallback {
  /**
   * A callback that notifies the capture of a video data in raw format.
   *
   * @param commChannel The CommServerChannel instance that is streaming the video.
   * @param channelNo   The channel number on which the video is captured.
   * @param timestamp   The timestamp at which the video frame is captured.
   * @param video       The byte block which either contains the video frame that was just captured or
   *                    is an end-of-stream.
   */
  void onSample(CommServerChannel commChannel, byte channelNo, int timestamp, byte[] video);
}
