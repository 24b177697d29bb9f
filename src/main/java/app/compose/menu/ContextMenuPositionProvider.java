/*
 * Places a popup by adding a fixed packed content offset to the anchor's top-left corner, then
 * letting PositionMath.position settle each axis against the popup and window sizes.
 */
package app.compose.menu;

import app.chat.ui.PositionMath;
import app.layout.IntOffsets;
import app.popup.PopupPositionProvider;
import app.unit.IntRect;
import app.unit.LayoutDirection;

/**
 * Positions the menu popup at `anchorBounds + offset`.
 */
public final class ContextMenuPositionProvider implements PopupPositionProvider {

    public final long offset;

    public ContextMenuPositionProvider(long contentOffset) {
        this.offset = contentOffset;
    }

    @Override 
    public long calculatePosition(IntRect anchorBounds, long windowSize, LayoutDirection layoutDirection, long popupContentSize) {
        long contentOffset = this.offset;
        // Packed longs hold x in the high 32 bits and y in the low 32. With an offset of x=10,
        // y=20 and an anchor at left=100, top=50, the raw inputs are 110 and 70. Only the
        // horizontal axis depends on layout direction.
        int x = PositionMath.position(anchorBounds.left + (int) (contentOffset >> 32),
                (int) (popupContentSize >> 32), (int) (windowSize >> 32),
                layoutDirection == LayoutDirection.Ltr);
        int y = PositionMath.position(anchorBounds.top + (int) (contentOffset & 4294967295L),
                (int) (popupContentSize & 4294967295L), (int) (windowSize & 4294967295L),
                true);
        return IntOffsets.of(x, y);
    }
}
