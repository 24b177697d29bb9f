/*
 * Draws the main settings overview through MainScaffold.settingsOverview. It hands on ten
 * navigation callbacks, the SettingsViewModel and two changed-flag words, all captured at
 * construction. It keeps no state of its own and calls nothing else, so each invoke redraws with
 * the same captured values.
 */
package app.settings;

import app.core.VoidValue;
import app.functions.BinaryFunction;
import app.functions.NullaryFunction;
import app.runtime.ChangedFlags;
import app.runtime.UiComposer;
import app.ui.pairing.MainScaffold;
import app.chat2.SettingsViewModel;

public final class ScreenContent implements BinaryFunction {
    public final NullaryFunction $onOpenAppInfoSettings;
    public final NullaryFunction $onOpenBlockedSites;
    public final NullaryFunction $onOpenData;
    public final NullaryFunction $onOpenGeneral;
    public final NullaryFunction $onOpenGuide;
    public final NullaryFunction $onOpenNotifications;
    public final NullaryFunction $onOpenPrivacy;
    public final NullaryFunction $onOpenStyle;
    public final NullaryFunction $onOpenSync;
    public final NullaryFunction $onShowContacts;
    public final SettingsViewModel $viewModel;
    public final int $$changed;
    /**
     * Second changed-flag word. It is passed to ChangedFlags.update unchanged, unlike the first
     * word.
     */
    public final int $$changed1;

    /**
     * The constructor takes guide, contacts, notifications, data, style, sync, privacy, app info,
     * blocked sites and general, then the view model and the two flag words. The overview call
     * passes them in this same order, so callers must keep to it.
     */
    public ScreenContent(final NullaryFunction $onOpenGuide, final NullaryFunction $onShowContacts, final NullaryFunction $onOpenNotifications, final NullaryFunction $onOpenData, final NullaryFunction $onOpenStyle, final NullaryFunction $onOpenSync, final NullaryFunction $onOpenPrivacy, final NullaryFunction $onOpenAppInfoSettings, final NullaryFunction $onOpenBlockedSites, final NullaryFunction $onOpenGeneral, final SettingsViewModel $viewModel, final int n, final int n2) {
        this.$onOpenGuide = $onOpenGuide;
        this.$onShowContacts = $onShowContacts;
        this.$onOpenNotifications = $onOpenNotifications;
        this.$onOpenData = $onOpenData;
        this.$onOpenStyle = $onOpenStyle;
        this.$onOpenSync = $onOpenSync;
        this.$onOpenPrivacy = $onOpenPrivacy;
        this.$onOpenAppInfoSettings = $onOpenAppInfoSettings;
        this.$onOpenBlockedSites = $onOpenBlockedSites;
        this.$onOpenGeneral = $onOpenGeneral;
        this.$viewModel = $viewModel;
        this.$$changed = n;
        this.$$changed1 = n2;
    }

    @Override
    public final Object invoke(final Object o, final Object o2) {
        final UiComposer composer = (UiComposer)o;
        ((Number)o2).intValue();
        // The second invoke argument is converted to an int and then discarded. Only the first
        // word gets its lowest bit forced on: with $$changed = 0 and $$changed1 = 0, update
        // receives 1 and then 0.
        final int x = ChangedFlags.update(0x1 | this.$$changed);
        final int x1 = ChangedFlags.update(this.$$changed1);
        final NullaryFunction $onOpenGeneral = this.$onOpenGeneral;
        final SettingsViewModel $viewModel = this.$viewModel;
        MainScaffold.settingsOverview(this.$onOpenGuide, this.$onShowContacts, this.$onOpenNotifications, this.$onOpenData, this.$onOpenStyle, this.$onOpenSync, this.$onOpenPrivacy, this.$onOpenAppInfoSettings, this.$onOpenBlockedSites, $onOpenGeneral, $viewModel, composer, x, x1);
        return VoidValue.INSTANCE;
    }
}
