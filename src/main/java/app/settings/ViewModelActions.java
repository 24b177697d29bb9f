/*
 * Runs one SettingsViewModel action per kind and serves as a no-argument click callback. Kinds 0
 * and 2 start the update and license checks, 1 downloads a pending update, and 3 clears the stored
 * license. Kind 4 launches a key lookup coroutine, 5 and 6 clear dialog states, and 7 or any other
 * kind refreshes. Every branch returns Unit.
 */
package app.settings;

import androidx.lifecycle.ViewModelKt;

import app.chat.ui.LocalizedText;
import kotlin.Unit;
import kotlinx.coroutines.flow.MutableStateFlow;
import app.data.session.LicenseManager;
import app.functions.NullaryFunction;
import app.data.session.LicenseStatus;
import app.logging.AppLogger;
import app.update.AppUpdateInfo;
import kotlinx.coroutines.BuildersKt;
import app.chat2.KeyLookupLambda;
import app.chat2.SettingsViewModel;

public final class ViewModelActions implements NullaryFunction {
    public final SettingsViewModel $viewModel;
    public final int kind;

    public ViewModelActions(final SettingsViewModel viewModel, final int kind) {
        this.kind = kind;
        this.$viewModel = viewModel;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0: {
                final SettingsViewModel viewModel = this.$viewModel;
                viewModel.checkForUpdates();
                return Unit.INSTANCE;
            }
            case 1: {
                final SettingsViewModel viewModel = this.$viewModel;
                final AppUpdateInfo appUpdateInfo = (AppUpdateInfo)viewModel.getPendingAction().getValue();
                // With no pending AppUpdateInfo the click does nothing, so downloadUpdate is only
                // ever called with a non-null value.
                if (appUpdateInfo != null) {
                    viewModel.downloadUpdate(appUpdateInfo);
                }
                return Unit.INSTANCE;
            }
            case 2: {
                final SettingsViewModel viewModel = this.$viewModel;
                viewModel.checkLicense();
                return Unit.INSTANCE;
            }
            case 3: {
                final SettingsViewModel viewModel = this.$viewModel;
                final LicenseManager e = viewModel.getTurnCredentialRepository();
                // The stored preferences are cleared first and the in-memory status is reset
                // afterwards, so storage and the published status both end empty.
                e.getPrefs().edit().clear().apply();
                // The replacement status holds an empty string, false for each flag and null for
                // the two object fields.
                final LicenseStatus licenseStatus = new LicenseStatus("", false, false, null, null, false);
                final MutableStateFlow d = e.get_status();
                d.getClass();
                d.setValue(licenseStatus);
                AppLogger.INSTANCE.info("License cleared");
                // Each user-facing text is a LocalizedText pair of English and Slovene strings.
                // The validity and trial-info states are set after the status is reset.
                final String a = LocalizedText.of("Not set", "Ni nastavljeno");
                final MutableStateFlow b = viewModel.getValidityText();
                b.getClass();
                b.setValue(a);
                final String a2 = LocalizedText.of("License cleared", "Licenca je po\u010di\u0161\u010dena");
                final MutableStateFlow statusMessage = viewModel.getTrialInfo();
                statusMessage.getClass();
                statusMessage.setValue(a2);
                return Unit.INSTANCE;
            }
            case 4: {
                final SettingsViewModel viewModel = this.$viewModel;
                // The lookup runs in the view model's scope with the empty context and default
                // start. launch returns at once, so the click does not wait for the lookup, and
                // the lookup is cancelled together with the view model.
                BuildersKt.launch(ViewModelKt.getViewModelScope(viewModel), kotlin.coroutines.EmptyCoroutineContext.INSTANCE, kotlinx.coroutines.CoroutineStart.DEFAULT, new KeyLookupLambda(viewModel, null));
                return Unit.INSTANCE;
            }
            case 5: {
                // Closes the public-key dialog, which stays open while the key is set.
                this.$viewModel.getPendingUpload().setValue(null);
                return Unit.INSTANCE;
            }
            case 6: {
                // Sets the pending dialog state to null, independently of the public-key state
                // cleared in kind 5.
                this.$viewModel.getPendingDialog().setValue(null);
                return Unit.INSTANCE;
            }
            case 7: {
                // Kind 7 and every unlisted kind, such as 8 or -1, both call refresh.
                this.$viewModel.refresh();
                return Unit.INSTANCE;
            }
            default: {
                this.$viewModel.refresh();
                return Unit.INSTANCE;
            }
        }
    }
}
