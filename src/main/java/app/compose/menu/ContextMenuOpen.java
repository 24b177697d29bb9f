/*
 * Open state of a context menu, carrying one packed offset as its anchor. The constructor rejects
 * an unspecified offset with IllegalStateException, so every instance holds a specified one.
 * Equality and toString go through the Offsets helpers, and the hash is that of the raw offset.
 */
package app.compose.menu;

import app.chat.ui.OffsetUtils;
import app.geometry.Offsets;

/**
 * The menu is open and anchored at `offset`, which is always specified here.
 */
public final class ContextMenuOpen extends ContextMenuState {
    public final long offset;

    public ContextMenuOpen(long offset) {
        this.offset = offset;
        if (!OffsetUtils.isSpecified(offset)) {
            throw new IllegalStateException("ContextMenuState.Status should never be open with an unspecified offset. Use ContextMenuState.Status.Closed instead.");
        }
    }

    @Override public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof ContextMenuOpen)) return false;
        return Offsets.equal(this.offset, ((ContextMenuOpen) obj).offset);
    }

    @Override public int hashCode() {
        return Long.hashCode(this.offset);
    }

    @Override 
    public String toString() {
        return "Open(offset=" + Offsets.describe(this.offset) + ")";
    }
}
