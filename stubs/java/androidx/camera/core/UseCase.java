// Stand-in for androidx.camera.core.UseCase of CameraX (androidx.camera), which no registry here
// serves.
package androidx.camera.core;

/** A use of the camera (preview, analysis) that is bound to a lifecycle. */
public abstract class UseCase {
}
