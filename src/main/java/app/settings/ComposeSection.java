/*
 * Draws one settings section from a style, title, subtitle and guide callback captured at
 * construction. The kind picks the target: 0 calls MainScaffold.sectionItem, and any other value
 * calls SettingsScreens.sectionCard. Both receive the same arguments and a changed-flag word
 * derived from the stored one.
 */
package app.settings;

import app.core.VoidValue;
import app.functions.BinaryFunction;
import app.functions.NullaryFunction;
import app.graphics.IconImage;
import app.runtime.ChangedFlags;
import app.runtime.UiComposer;
import app.ui.pairing.MainScaffold;
import app.ui.pairing.SettingsScreens;

public final class ComposeSection implements BinaryFunction {
    public final NullaryFunction $onGuideAction;
    public final IconImage $style;
    public final int kind;
    public final String $subtitle;
    public final String $title;
    /**
     * Changed-flag word captured from the caller; its lowest bit is forced on before it is passed
     * through ChangedFlags.update.
     */
    public final int $$changed;

    public ComposeSection(final IconImage style, final String title, final String subtitle, final NullaryFunction onGuideAction, final int changed, final int kind) {
        this.kind = kind;
        this.$style = style;
        this.$title = title;
        this.$subtitle = subtitle;
        this.$onGuideAction = onGuideAction;
        this.$$changed = changed;
    }

    @Override
    public final Object invoke(final Object o, final Object o2) {
        final int kind = this.kind;
        final UiComposer composer = (UiComposer)o;
        switch (kind) {
            default: {
                ((Integer)o2).getClass();
                // With $$changed = 4, the value 0x1 | 4 = 5 goes to ChangedFlags.update. The
                // second invoke argument is only cast, and its value is not used.
                final int x = ChangedFlags.update(0x1 | this.$$changed);
                SettingsScreens.sectionCard(this.$style, this.$title, this.$subtitle, this.$onGuideAction, composer, x);
                return VoidValue.INSTANCE;
            }
            case 0: {
                ((Integer)o2).intValue();
                final int x2 = ChangedFlags.update(0x1 | this.$$changed);
                MainScaffold.sectionItem(this.$style, this.$title, this.$subtitle, this.$onGuideAction, composer, x2);
                return VoidValue.INSTANCE;
            }
        }
    }
}
