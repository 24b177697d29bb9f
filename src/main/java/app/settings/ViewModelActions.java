package app.settings;

import androidx.lifecycle.ViewModelKt;

import app.chat.ui.LocalizedText;
import app.core.VoidValue;
import app.flows.ValueFlow;
import app.functions.NullaryFunction;
import app.data.session.LicenseStatus;
import app.license.LicenseStore;
import app.logging.AppLogger;
import app.tasks.TaskLaunchers;
import app.update.AppUpdateInfo;
import app.chat2.KeyLookupLambda;
import app.chat2.SettingsViewModel;
import app.chat2.TurnRefreshJob;
import app.chat2.UpdateCheckJob;
import app.chat2.UpdateDownloadCoroutine;

/**
 * One action per kind: 0 update check, 1 update download, 2 TurnRefreshJob, 3 license reset, 4
 * KeyLookupLambda. Kinds 5 and 6 dismiss the pending dialog, and 7 or any other kind refreshes.
 */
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
                // Jobs are launched on the view model's scope, so they are cancelled when the view
                // model is cleared.
                TaskLaunchers.start(ViewModelKt.getViewModelScope(viewModel), null, null, new UpdateCheckJob(viewModel, null), 3);
                return VoidValue.INSTANCE;
            }
            case 1: {
                final SettingsViewModel viewModel = this.$viewModel;
                final AppUpdateInfo appUpdateInfo = (AppUpdateInfo)viewModel.availableUpdate.getValue();
                // With no known update, the click does nothing.
                if (appUpdateInfo != null) {
                    TaskLaunchers.start(ViewModelKt.getViewModelScope(viewModel), null, null, new UpdateDownloadCoroutine(viewModel, appUpdateInfo, null), 3);
                }
                return VoidValue.INSTANCE;
            }
            case 2: {
                final SettingsViewModel viewModel = this.$viewModel;
                TaskLaunchers.start(ViewModelKt.getViewModelScope(viewModel), null, null, new TurnRefreshJob(viewModel, null), 3);
                return VoidValue.INSTANCE;
            }
            case 3: {
                final SettingsViewModel viewModel = this.$viewModel;
                final LicenseStore e = viewModel.licenseStore;
                // Stored license data is cleared before the in-memory status is reset to an empty,
                // unset status, so both end up agreeing.
                e.prefs.edit().clear().apply();
                final LicenseStatus licenseStatus = new LicenseStatus("", false, false, null, null, false);
                final ValueFlow d = e.status;
                d.getClass();
                d.update(null, licenseStatus);
                AppLogger.INSTANCE.info("License cleared");
                // The summary and the status message are each picked in English or Slovene by
                // LocalizedText.of.
                final String a = LocalizedText.of("Not set", "Ni nastavljeno");
                final ValueFlow b = viewModel.licenseSummary;
                b.getClass();
                b.update(null, a);
                final String a2 = LocalizedText.of("License cleared", "Licenca je po\u010di\u0161\u010dena");
                final ValueFlow statusMessage = viewModel.statusMessage;
                statusMessage.getClass();
                statusMessage.update(null, a2);
                return VoidValue.INSTANCE;
            }
            case 4: {
                final SettingsViewModel viewModel = this.$viewModel;
                TaskLaunchers.start(ViewModelKt.getViewModelScope(viewModel), null, null, new KeyLookupLambda(viewModel, null), 3);
                return VoidValue.INSTANCE;
            }
            case 5: {
                this.$viewModel.pendingDialog.setValue(null);
                return VoidValue.INSTANCE;
            }
            case 6: {
                this.$viewModel.pendingDialog.setValue(null);
                return VoidValue.INSTANCE;
            }
            case 7: {
                this.$viewModel.refresh();
                return VoidValue.INSTANCE;
            }
            default: {
                this.$viewModel.refresh();
                return VoidValue.INSTANCE;
            }
        }
    }
}
