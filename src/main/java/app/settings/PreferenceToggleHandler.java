package app.settings;

import app.core.VoidValue;
import app.flows.ValueFlow;
import app.functions.UnaryFunction;
import app.logging.AppLogger;
import app.domain.contacts.FcmTokenUploader;
import app.push.TokenListener;
import app.transport.PeerTransport;
import app.transport.TransportPrefs;
import app.chat2.SettingsViewModel;

import com.google.firebase.messaging.FirebaseMessaging;

/**
 * Handles a toggle by kind: 0 FCM wake, 1 Bluetooth Nearby, 2 sharing mode "we" or "none", any
 * other kind "all" or "none". The argument must be a non-null Boolean because every kind unboxes
 * it.
 */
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
                final TransportPrefs b2 = viewModel.transportPrefs;
                // The value is persisted first, then published to the flow, then logged, so flow
                // readers see a value already stored.
                b2.preferences.edit().putBoolean("fcm_wake_enabled", booleanValue3).apply();
                final ValueFlow f = b2.fcmWakeEnabled;
                f.getClass();
                f.update(null, b);
                AppLogger.INSTANCE.info("FCM wake preference = " + booleanValue3);
                final FcmTokenUploader l = viewModel.tokenUploader;
                // Without wake support an empty token is sent; otherwise the current token is fetched first.
                if (!l.settings.isEnabled()) {
                    l.upload("", false);
                }
                else {
                    FirebaseMessaging.getInstance().getToken().a(new TokenListener(l, 0));
                }
                return VoidValue.INSTANCE;
            }
            case 1: {
                final boolean booleanValue2 = b;
                final PeerTransport c = this.$viewModel.peerTransport;
                final TransportPrefs d = c.transportPrefs;
                d.preferences.edit().putBoolean("nearby_bluetooth_enabled", booleanValue2).apply();
                final ValueFlow d1 = d.bluetoothEnabled;
                d1.getClass();
                d1.update(null, b);
                AppLogger.INSTANCE.info("Bluetooth Nearby preference = " + booleanValue2);
                // The transport is switched only after both the preference and the flow carry the
                // new value.
                c.setBluetoothEnabled(booleanValue2);
                return VoidValue.INSTANCE;
            }
            case 2: {
                final String s1 = b.booleanValue() ? "we" : "none";
                this.$viewModel.setSharingMode(s1);
                return VoidValue.INSTANCE;
            }
            default: {
                final String s = "all";
                final String s2 = "none";
                final boolean booleanValue = b.booleanValue();
                String s3;
                if (booleanValue) {
                    s3 = s;
                }
                else {
                    s3 = s2;
                }
                this.$viewModel.setSharingMode(s3);
                return VoidValue.INSTANCE;
            }
        }
    }
}
