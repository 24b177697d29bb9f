/*
 * Dimension that resolves to Size.DEFAULT without suspending. Any two instances are equal, since
 * the check compares Size.DEFAULT with itself, and every instance shares Size.DEFAULT's hash.
 */
package app.screen;

import kotlin.coroutines.Continuation;

public final class DimensionInherited implements Dimension {

    @Override public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (other instanceof DimensionInherited) {
            return Size.DEFAULT.equals(Size.DEFAULT);
        }
        return false;
    }

    @Override public int hashCode() {
        return Size.DEFAULT.hashCode();
    }

    /**
     * Always resolves to Size.DEFAULT and ignores the context.
     */
    @Override public Object resolve(Continuation context) {
        return Size.DEFAULT;
    }
}
