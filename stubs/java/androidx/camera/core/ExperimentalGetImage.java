// Stand-in for androidx.camera.core.ExperimentalGetImage of CameraX (not served here).
package androidx.camera.core;

import androidx.annotation.RequiresOptIn;

/** Marks ImageProxy.getImage, which callers opt in to. */
@RequiresOptIn
public @interface ExperimentalGetImage {
}
