/*
 * Dimension given as a strictly positive pixel count. It is compared, hashed and printed by that
 * count alone.
 */
package app.screen;

import app.chat.ui.DimensionValue;

public final class DimensionPixels extends DimensionValue {
    
    public final int pixels;

    public DimensionPixels(int pixels) {
        this.pixels = pixels;
        // Zero or negative counts throw IllegalArgumentException, so new DimensionPixels(0) fails
        // while new DimensionPixels(1) succeeds.
        if (pixels <= 0) {
            throw new IllegalArgumentException("px must be > 0.");
        }
    }

    @Override public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (other instanceof DimensionPixels) {
            return this.pixels == ((DimensionPixels) other).pixels;
        }
        return false;
    }

    @Override public int hashCode() {
        return pixels;
    }

    @Override public String toString() {
        return String.valueOf(this.pixels);
    }
}
