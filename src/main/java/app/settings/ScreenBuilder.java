/*
 * Draws one settings sub-screen chosen by kind. Each screen receives the same back callback,
 * SettingsViewModel, composer and changed-flag word. Kinds 0 to 5 pick notifications, data, style,
 * sync, privacy and blocked sites, in that order; every other kind falls through to the general
 * screen.
 */
package app.settings;

import app.core.VoidValue;
import app.functions.BinaryFunction;
import app.functions.NullaryFunction;
import app.runtime.ChangedFlags;
import app.runtime.UiComposer;
import app.ui.pairing.SettingsScreens;
import app.chat2.SettingsViewModel;

public final class ScreenBuilder implements BinaryFunction {
    public final NullaryFunction $onBack;
    public final int kind;
    public final SettingsViewModel $viewModel;
    /**
     * Changed-flag word from the caller. Each branch passes ChangedFlags.update of this word with
     * its lowest bit set.
     */
    public final int $$changed;

    public ScreenBuilder(final NullaryFunction onBack, final SettingsViewModel viewModel, final int changed, final int kind) {
        this.kind = kind;
        this.$onBack = onBack;
        this.$viewModel = viewModel;
        this.$$changed = changed;
    }

    @Override
    public final Object invoke(final Object o, final Object o2) {
        final int kind = this.kind;
        final UiComposer composer = (UiComposer)o;
        ((Integer)o2).getClass();
        // The second argument is only cast; its value does not affect which screen is drawn.
        switch (kind) {
            case 5: {
                SettingsScreens.blockedSitesScreen(this.$onBack, this.$viewModel, composer, ChangedFlags.update(0x1 | this.$$changed));
                return VoidValue.INSTANCE;
            }
            case 4: {
                SettingsScreens.privacyScreen(this.$onBack, this.$viewModel, composer, ChangedFlags.update(0x1 | this.$$changed));
                return VoidValue.INSTANCE;
            }
            case 3: {
                SettingsScreens.syncScreen(this.$onBack, this.$viewModel, composer, ChangedFlags.update(0x1 | this.$$changed));
                return VoidValue.INSTANCE;
            }
            case 2: {
                SettingsScreens.styleScreen(this.$onBack, this.$viewModel, composer, ChangedFlags.update(0x1 | this.$$changed));
                return VoidValue.INSTANCE;
            }
            case 1: {
                SettingsScreens.dataScreen(this.$onBack, this.$viewModel, composer, ChangedFlags.update(0x1 | this.$$changed));
                return VoidValue.INSTANCE;
            }
            case 0: {
                SettingsScreens.notificationsScreen(this.$onBack, this.$viewModel, composer, ChangedFlags.update(0x1 | this.$$changed));
                return VoidValue.INSTANCE;
            }
            // Kind 6 and any negative kind both reach this branch, so an unlisted kind shows the
            // general screen.
            default: {
                SettingsScreens.generalScreen(this.$onBack, this.$viewModel, composer, ChangedFlags.update(0x1 | this.$$changed));
                return VoidValue.INSTANCE;
            }
        }
    }
}
