package app.contacts.ui;

import app.chat.ui.LocalizedText;

import app.functions.e_2;

import O4.r_2;

import q0.V1_2;

import t0.o_2;

public final class PinToggleLabel implements e_2 {
    public final boolean pinned;

    public PinToggleLabel(boolean pinned) {
        this.pinned = pinned;
    }

    @Override
    public final Object invoke(Object p0, Object p1) {
        o_2 composer = (o_2) p0;
        int i = ((Number) p1).intValue();
        // Skips the content when recomposition can be skipped.
        if ((i & 3) != 2 || !composer.C()) {
            // The label follows pinned: true shows the unpin wording, false the pin-to-top
            // wording. LocalizedText.localize receives the English text first, then the Czech.
            String english = this.pinned ? "Unpin" : "Pin to top";
            String czech;
            if (this.pinned) {
                czech = "Odpni";
            } else {
                czech = "Pripni na vrh";
            }
            V1_2.b(
                    LocalizedText.localize(english, czech),
                    null, 0L, 0L, null, null, null, 0L, null,
                    null, 0L, 0, false, 0, 0, null, null,
                    composer, 0, 0, 131070);
        } else {
            composer.Q();
        }
        return r_2.a;
    }
}
