package app.chat.ui;

/**
 * One side of an image size: a pixel count (app.screen.DimensionPixels) or undefined
 * (app.screen.DimensionUndefined).
 */
public abstract class DimensionValue {
}
