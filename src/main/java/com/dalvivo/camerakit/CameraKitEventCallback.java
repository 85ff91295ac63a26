package com.dalvivo.camerakit;

/**
 * 相机事件回调, called on the main thread with the event and the view it came from
 */
public interface CameraKitEventCallback<T> {
    /**
     * CameraView calls this through a main-looper post, so views may be touched here.
     */
    void callback(T event, CameraView source);
}
