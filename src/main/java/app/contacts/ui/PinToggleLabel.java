/*
 * Shows the label for a pin toggle: Unpin when pinned is true and Pin to top otherwise, each
 * paired with a second-language string.
 */
package app.contacts.ui;

import app.chat.ui.LocalizedText;

import kotlin.jvm.functions.Function2;

import kotlin.Unit;


import androidx.compose.runtime.Composer;

public final class PinToggleLabel implements Function2 {
    public final boolean pinned;

    public PinToggleLabel(boolean pinned) {
        this.pinned = pinned;
    }

    @Override
    public final Object invoke(Object p0, Object p1) {
        Composer composer = (Composer) p0;
        int i = ((Number) p1).intValue();
        // Skips the content when recomposition can be skipped.
        if ((i & 3) != 2 || !composer.getSkipping()) {
            // Both strings are chosen from the same flag, so the two languages always describe the
            // same action.
            String english = this.pinned ? "Unpin" : "Pin to top";
            String czech;
            if (this.pinned) {
                czech = "Odpni";
            } else {
                czech = "Pripni na vrh";
            }
            // LocalizedText.localize receives both strings, and its result is what LabelText
            // shows.
            ComposeBridgeKt.LabelText(LocalizedText.localize(english, czech), composer, 0);
        } else {
            composer.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }
}
