// Stand-in for androidx.camera.core.ImageInfo of CameraX (not served here).
package androidx.camera.core;

/** Metadata of a camera frame. */
public interface ImageInfo {
    int getRotationDegrees();

    long getTimestamp();
}
