package app.screen;

import app.density.ResolveContext;

public final class DimensionInherited implements Dimension {

    /**
     * Any two DimensionInherited instances are equal, and hashCode matches that.
     */
    @Override public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (other instanceof DimensionInherited) {
            return Size2.DEFAULT.equals(Size2.DEFAULT);
        }
        return false;
    }

    @Override public int hashCode() {
        return Size2.DEFAULT.hashCode();
    }

    /**
     * Always resolves to Size2.DEFAULT and ignores the context.
     */
    @Override public Object resolve(ResolveContext context) {
        return Size2.DEFAULT;
    }
}
