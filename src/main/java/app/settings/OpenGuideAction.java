/*
 * Click action that opens an outside screen for a captured Context. Kind 0 opens the user guide
 * web page. Any other kind opens the app's details page in system settings via
 * SettingsScreens.openAppDetailsSettings.
 */
package app.settings;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import kotlin.Unit;
import kotlinx.coroutines.flow.MutableStateFlow;
import app.functions.NullaryFunction;
import app.locale.LanguageManager;
import app.ui.pairing.SettingsScreens;

public final class OpenGuideAction implements NullaryFunction {
    public final Context $context;
    public final int kind;

    public OpenGuideAction(final Context $context, final int kind) {
        this.kind = kind;
        this.$context = $context;
    }

    @Override
    public final Object invoke() {
        final Unit instance = Unit.INSTANCE;
        final Context $context = this.$context;
        final int kind = this.kind;
        switch (kind) {
            case 0: {
                final MutableStateFlow languageFlow = LanguageManager.language;
                String s2;
                // The page language follows LanguageManager.isSlovene: a Slovene setting gets the
                // Slovene guide, and anything else gets the English one.
                if (LanguageManager.isSlovene($context)) {
                    s2 = "https://app.example/chat/navodila.html";
                }
                else {
                    s2 = "https://app.example/chat/guide.html";
                }
                // An ACTION_VIEW intent with the parsed address lets the system choose an app to
                // show the page.
                $context.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(s2)));
                return instance;
            }
            default: {
                SettingsScreens.openAppDetailsSettings($context);
                return instance;
            }
        }
    }
}
