// Stand-in for androidx.camera.core.SurfaceRequest of CameraX (not served here).
package androidx.camera.core;

import android.util.Size;

/** A camera's request for a surface to draw preview frames on. */
public final class SurfaceRequest {
    private final Size resolution;
    private boolean declined;

    public SurfaceRequest(Size resolution) {
        this.resolution = resolution;
    }

    public Size getResolution() {
        return resolution;
    }

    /** The consumer has no surface to give; the camera then draws no preview. */
    public boolean willNotProvideSurface() {
        boolean first = !declined;
        declined = true;
        return first;
    }
}
