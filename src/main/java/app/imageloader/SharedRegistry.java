/*
 * Holds one process-wide, mutable ImageLoader slot alongside a singleton instance.
 */
package app.imageloader;

public final class SharedRegistry {
    public static coil.ImageLoader sharedLoader;
    public static final SharedRegistry INSTANCE = new SharedRegistry();
}
