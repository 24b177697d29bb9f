/*
 * Holds one fixed set of image-loading defaults: hardware bitmaps, RGB565 and inexact sizes are
 * allowed, and parallelism is capped at four.
 */
package app.imageloader;

public final class DefaultOptions {
    public final boolean allowHardware;
    public final boolean allowInexactSize;
    public final boolean allowRgb565;
    public final int maxParallelism;
    public final coil.decode.ExifOrientationPolicy precision;

    public DefaultOptions() {
        // Despite its name, the precision field stores an EXIF orientation policy, which here is
        // RESPECT_PERFORMANCE.
        coil.decode.ExifOrientationPolicy precision = coil.decode.ExifOrientationPolicy.RESPECT_PERFORMANCE;

        this.allowHardware = true;
        this.allowRgb565 = true;
        this.allowInexactSize = true;
        this.maxParallelism = 4;

        this.precision = precision;
    }
}
