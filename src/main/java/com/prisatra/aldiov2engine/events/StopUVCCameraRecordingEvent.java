package com.prisatra.aldiov2engine.events;

/**
 * UVCカメラの録画を停止するイベント.
 */
public class StopUVCCameraRecordingEvent {
}
