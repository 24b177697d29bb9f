/*
 * Immutable holder for five packed color values used by a context menu: background, normal text
 * and icon, and disabled text and icon. Equality checks each color through Colors.equal, hashCode
 * folds all five with multiplier 31, and toString writes each one through the color helpers.
 */
package app.compose.menu;

import app.graphics.Colors;
import app.helpers.Outlined;

/**
 * Resolved colors for a context menu and its items.
 */
public final class ContextMenuColors {
    public final long backgroundColor;
    public final long textColor;
    public final long iconColor;
    public final long disabledTextColor;
    public final long disabledIconColor;

    public ContextMenuColors(long backgroundColor, long textColor, long iconColor,
                             long disabledTextColor, long disabledIconColor) {
        this.backgroundColor = backgroundColor;
        this.textColor = textColor;
        this.iconColor = iconColor;
        this.disabledTextColor = disabledTextColor;
        this.disabledIconColor = disabledIconColor;
    }

    /**
     * Two instances are equal only when all five colors pass Colors.equal pairwise, checked in
     * field order and stopping at the first mismatch.
     */
    @Override public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ContextMenuColors)) return false;
        ContextMenuColors that = (ContextMenuColors) o;
        if (!Colors.equal(backgroundColor, that.backgroundColor)) return false;
        if (!Colors.equal(textColor, that.textColor)) return false;
        if (!Colors.equal(iconColor, that.iconColor)) return false;
        if (!Colors.equal(disabledTextColor, that.disabledTextColor)) return false;
        return Colors.equal(disabledIconColor, that.disabledIconColor);
    }

    @Override public int hashCode() {
        // Starts from the background hash times 31 and folds in the next three colors through
        // Outlined.combineHash. It then adds the last color's hash without a further multiply.
        int result = Long.hashCode(backgroundColor) * 31;
        result = Outlined.combineHash(textColor, result, 31);
        result = Outlined.combineHash(iconColor, result, 31);
        result = Outlined.combineHash(disabledTextColor, result, 31);
        return Long.hashCode(disabledIconColor) + result;
    }

    @Override public String toString() {
        // Each appendColor call writes one color and then the label of the following field, so the
        // last color is appended on its own before the closing parenthesis.
        StringBuilder builder = new StringBuilder("ContextMenuColors(backgroundColor=");
        Outlined.appendColor(backgroundColor, builder, ", textColor=");
        Outlined.appendColor(textColor, builder, ", iconColor=");
        Outlined.appendColor(iconColor, builder, ", disabledTextColor=");
        Outlined.appendColor(disabledTextColor, builder, ", disabledIconColor=");
        return builder.append(Colors.describe(disabledIconColor)).append(')').toString();
    }
}
