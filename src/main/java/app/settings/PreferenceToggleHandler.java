/*
 * Applies a settings switch change to SettingsViewModel, with kind choosing which switch. Kinds 0
 * and 1 store the boolean under a fixed key in the transport preferences, publish it to the
 * matching state flow, log it and then act on it. Kind 2 and every other kind map the boolean to a
 * diagnostic upload mode string. The argument must be a non-null Boolean, since it is unboxed.
 */
package app.settings;

import kotlin.Unit;
import kotlinx.coroutines.flow.MutableStateFlow;
import app.functions.UnaryFunction;
import app.logging.AppLogger;
import app.domain.contacts.FcmTokenUploader;
import app.domain.contacts.TokenTaskListener;
import app.transport.PeerTransport;
import app.transport.TransportPrefs;
import app.chat2.SettingsViewModel;

import com.google.firebase.messaging.FirebaseMessaging;

public final class PreferenceToggleHandler implements UnaryFunction {
    public final int kind;
    public final SettingsViewModel $viewModel;

    public PreferenceToggleHandler(final SettingsViewModel viewModel, final int kind) {
        this.kind = kind;
        this.$viewModel = viewModel;
    }

    @Override
    public final Object invoke(final Object o) {
        final int kind = this.kind;
        final Boolean b = (Boolean)o;
        switch (kind) {
            case 0: {
                final boolean booleanValue3 = b;
                final SettingsViewModel viewModel = this.$viewModel;
                final TransportPrefs b2 = viewModel.getTransportPreference();
                // The value is written to the preferences first and then mirrored in the state
                // flow, so observers of the flow see the same value that was stored.
                b2.getPrefs().edit().putBoolean("fcm_wake_enabled", booleanValue3).apply();
                final MutableStateFlow f = b2.getFcmWakeEnabledState();
                f.getClass();
                f.setValue(b);
                AppLogger.INSTANCE.info("FCM wake preference = " + booleanValue3);
                final FcmTokenUploader l = viewModel.getFcmTokenRegistrar();
                // Without wake support an empty token is sent; otherwise the current token is fetched first.
                if (!l.getTransportPreference().isFcmWakeEnabled()) {
                    l.uploadToken("", false);
                }
                else {
                    // The token arrives asynchronously. A TokenTaskListener built with kind 0 and
                    // the registrar l receives the completed task.
                    FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new TokenTaskListener(l, 0));
                }
                return Unit.INSTANCE;
            }
            case 1: {
                final boolean booleanValue2 = b;
                final PeerTransport c = this.$viewModel.getTransportManager();
                final TransportPrefs d = c.getTransportPreference();
                d.getPrefs().edit().putBoolean("nearby_bluetooth_enabled", booleanValue2).apply();
                final MutableStateFlow d1 = d.getNearbyBluetoothEnabledState();
                d1.getClass();
                d1.setValue(b);
                AppLogger.INSTANCE.info("Bluetooth Nearby preference = " + booleanValue2);
                // The transport is switched on or off right after the stored value changes, using
                // the same boolean.
                c.setNearbyActive(booleanValue2);
                return Unit.INSTANCE;
            }
            case 2: {
                // Kind 2 maps true to "we" and false to "none".
                final String s1 = b.booleanValue() ? "we" : "none";
                this.$viewModel.setDiagUploadMode(s1);
                return Unit.INSTANCE;
            }
            default: {
                final String s = "all";
                final String s2 = "none";
                final boolean booleanValue = b.booleanValue();
                String s3;
                // Any kind other than 0, 1 or 2 maps true to "all" and false to "none". Both
                // diagnostic switches therefore write "none" when turned off.
                if (booleanValue) {
                    s3 = s;
                }
                else {
                    s3 = s2;
                }
                this.$viewModel.setDiagUploadMode(s3);
                return Unit.INSTANCE;
            }
        }
    }
}
