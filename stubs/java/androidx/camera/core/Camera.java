// Stand-in for androidx.camera.core.Camera of CameraX (not served here).
package androidx.camera.core;

/** A bound camera; the stand-in device has none, so no instance is ever made. */
public interface Camera {
}
