// Stand-in for androidx.camera.core.ImageProxy of CameraX (not served here).
package androidx.camera.core;

import android.media.Image;

/** A camera frame handed to an analyzer; the analyzer must close it. */
public interface ImageProxy extends AutoCloseable {
    @Override
    void close();

    int getWidth();

    int getHeight();

    int getFormat();

    ImageInfo getImageInfo();

    @ExperimentalGetImage
    Image getImage();
}
