/*
 * Changes the app language to a captured key and rebuilds the current screen. Both kind branches
 * do the same thing: LanguageManager.setLanguage stores the key for the Context, and then the
 * Context is recreated if it is an Activity.
 */
package app.settings;

import android.app.Activity;
import android.content.Context;

import kotlin.Unit;
import kotlinx.coroutines.flow.MutableStateFlow;
import app.functions.NullaryFunction;
import app.locale.LanguageManager;

public final class RecreateAction implements NullaryFunction {
    public final Context $context;
    public final String $key;
    public final int kind;

    public RecreateAction(final Context $context, final int kind, final String $key) {
        this.kind = kind;
        this.$context = $context;
        this.$key = $key;
    }

    @Override
    public final Object invoke() {
        final Unit instance = Unit.INSTANCE;
        final int kind = this.kind;
        final Context $context = this.$context;
        final String $key = this.$key;
        Activity activity = null;
        switch (kind) {
            default: {
                final MutableStateFlow a = LanguageManager.language;
                LanguageManager.setLanguage($context, $key);
                // A Context that is not an Activity, such as an application context, still gets
                // the new language stored. In that case activity stays null and the recreate call
                // is skipped.
                if ($context instanceof Activity) {
                    activity = (Activity)$context;
                }
                if (activity != null) {
                    // Activity.recreate rebuilds the activity, so its content is created again
                    // after the language change.
                    activity.recreate();
                }
                return instance;
            }
            case 0: {
                final MutableStateFlow a2 = LanguageManager.language;
                LanguageManager.setLanguage($context, $key);
                if ($context instanceof Activity) {
                    activity = (Activity)$context;
                }
                if (activity != null) {
                    activity.recreate();
                }
                return instance;
            }
        }
    }
}
