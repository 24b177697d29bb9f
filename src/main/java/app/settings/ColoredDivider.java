/*
 * Renders one IconButton for the stored IconImage, sized by the spacing token read from the
 * composer's LocalSpacing, unless the composer lets the call be skipped. Both branches of the kind
 * switch run the same steps.
 */
package app.settings;

import app.core.VoidValue;
import app.functions.BinaryFunction;
import app.graphics.IconImage;
import app.runtime.UiComposer;
import app.widgets.IconButton;
import app.widgets.LocalSpacing;
import app.widgets.SpacingTokens;

public final class ColoredDivider implements BinaryFunction {
    public final int kind;
    public final IconImage $style;

    public ColoredDivider(final IconImage style, final int kind) {
        this.kind = kind;
        this.$style = style;
    }

    @Override
    public final Object invoke(final Object o, final Object o2) {
        final int kind = this.kind;
        final UiComposer composer = (UiComposer)o;
        final int n2 = ((Number)o2).intValue();
        switch (kind) {
            default: {
                // The low two bits of the changed flags decide skipping. With n2 = 6, 6 & 3 = 2,
                // so the group is skipped when the composer is skipping. With n2 = 7, 7 & 3 = 3,
                // so the button is always rendered.
                if ((n2 & 0x3) != 0x2 || !composer.isSkipping()) {
                    // The token's value field goes to IconButton.render as a long in the fourth
                    // argument position, after two null arguments.
                    final long a = ((SpacingTokens)composer.consume(LocalSpacing.local)).value;
                    IconButton.render(this.$style, null, null, a, composer, 0x30, 0x4);
                }
                else {
                    composer.skipToGroupEnd();
                }
                return VoidValue.INSTANCE;
            }
            case 0: {
                if ((n2 & 0x3) != 0x2 || !composer.isSkipping()) {
                    final long a = ((SpacingTokens)composer.consume(LocalSpacing.local)).value;
                    IconButton.render(this.$style, null, null, a, composer, 0x30, 0x4);
                }
                else {
                    composer.skipToGroupEnd();
                }
                return VoidValue.INSTANCE;
            }
        }
    }
}
