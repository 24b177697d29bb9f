/*
 * Singleton marker for an undefined dimension, shared through UNDEFINED and printed as
 * Dimension.Undefined.
 */
package app.screen;

import app.chat.ui.DimensionValue;

public final class DimensionUndefined extends DimensionValue {
    public static final DimensionUndefined UNDEFINED = new DimensionUndefined();

    @Override public String toString() {
        return "Dimension.Undefined";
    }
}
