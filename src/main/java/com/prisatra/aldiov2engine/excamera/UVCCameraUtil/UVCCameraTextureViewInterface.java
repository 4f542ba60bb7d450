package com.prisatra.aldiov2engine.excamera.UVCCameraUtil;

/**
 * The preview view a UVCCameraManagerInterface draws into; each manager casts it to its own view
 * class.
 */
public interface UVCCameraTextureViewInterface {
}
