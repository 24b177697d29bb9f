/*
 * Supplies button content for an invite shown with a pinned flag. Kind 0 emits one of two buttons
 * depending on pinned. Every other kind emits a decline button or nothing. Each button's click
 * action is remembered in the composition and reused until its inputs change, and then TextButton
 * is emitted with a content block from ComposableKeys.
 */
package app.contacts.ui;

import app.chat2.InvitesViewModel;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

import chat.model.ChatInvite;

import kotlin.Unit;

import androidx.compose.material3.ButtonKt;

import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.Composer;

/**
 * Kind 0 always emits one button: pinned gives InviteActions (accept), and unpinned gives
 * StateSetter kind 6, which sets menuOpen to null. Other kinds emit a button only when pinned,
 * using DeclineInviteClick.
 */
public final class PinToggleButton implements Function2 {
    /**
     * Chooses the branch inside each kind. It is fixed for the life of this object, so a change of
     * pinned needs a new PinToggleButton.
     */
    public final boolean pinned;
    public final InvitesViewModel viewModel;
    public final ChatInvite item;
    /**
     * Given to the click actions. In the unpinned branch it is captured only when the slot is
     * first filled.
     */
    public final MutableState menuOpen;
    public final int kind;

    public PinToggleButton(boolean pinned,
            InvitesViewModel viewModel,
            ChatInvite item,
            MutableState menuOpen,
            int kind) {
        this.kind = kind;
        this.pinned = pinned;
        this.viewModel = viewModel;
        this.item = item;
        this.menuOpen = menuOpen;
    }

    @Override
    public final Object invoke(Object composer, Object changed) {
        switch (kind) {
            case 0: {
                Composer composer2 = (Composer) composer;
                int i = ((Number) changed).intValue();
                // Low change bits of 2 together with getSkipping() returning true mean the
                // previous output is kept.
                if ((i & 3) != 2 || !composer2.getSkipping()) {
                    // Read once so that both branches compare against the same sentinel.
                    Object empty = Composer.Companion.getEmpty();
                    MutableState openState = menuOpen;
                    // The outer groups have different keys for pinned and unpinned. When pinned
                    // flips, Compose treats the content as a different group instead of reusing
                    // the other branch's slots.
                    if (pinned) {
                        // These two startReplaceGroup calls are matched by the two endReplaceGroup calls
                        // in this branch: the inner one after the lookup, the outer one after TextButton.
                        composer2.startReplaceGroup(-1223157655);
                        composer2.startReplaceGroup(-455097415);
                        InvitesViewModel viewModel2 = viewModel;
                        // The non-short-circuit | makes both changed calls run on every pass, so
                        // each records its current value in the composition even when the first
                        // already reports a change. A new viewModel or a new item rebuilds the
                        // action.
                        boolean anyChanged = composer2.changedInstance(viewModel2) | composer2.changed(item);
                        Object next = composer2
                                .rememberedValue();
                        if (anyChanged || next == empty) {
                            // The action holds viewModel2, item and the shared menu state.
                            next = new InviteActions(viewModel2,
                                    item, openState);
                            composer2.updateRememberedValue(next);
                        }
                        Function0 action = (Function0) next;
                        composer2.endReplaceGroup();
                        ButtonKt.TextButton(action, null, false,
                                null, null, null, null, null,
                                null, ComposableKeys.inviteActionContent,
                                composer2, 805306368, 510);
                        composer2.endReplaceGroup();
                    } else {
                        composer2.startReplaceGroup(-1222936873);
                        composer2.startReplaceGroup(-455090287);
                        Object next2 = composer2
                                .rememberedValue();
                        // Only the Composer.Companion.getEmpty() check guards this slot, so the first StateSetter stays in
                        // use even if menuOpen is a different state later.
                        if (next2 == empty) {
                            next2 = new StateSetter(
                                    openState,
                                    6);
                            composer2.updateRememberedValue(next2);
                        }
                        Function0 action2 = (Function0) next2;
                        composer2.endReplaceGroup();
                        ButtonKt.TextButton(action2, null, false,
                                null, null, null, null, null,
                                null, ComposableKeys.dismissContent,
                                composer2, 805306374, 510);
                        composer2.endReplaceGroup();
                    }
                } else {
                    composer2.skipToGroupEnd();
                }
                return Unit.INSTANCE;
            }
            // Every kind except 0 lands here.
            default: {
                Composer composer2 = (Composer) composer;
                int j = ((Number) changed).intValue();
                if ((j & 3) != 2 || !composer2.getSkipping()) {
                    // When pinned is false, this kind emits nothing and starts no group.
                    if (pinned) {
                        composer2.startReplaceGroup(-455084198);
                        InvitesViewModel viewModel3 = viewModel;
                        // Uses the same combined check as kind 0, so a new item alone also
                        // rebuilds DeclineInviteClick.
                        boolean anyChanged2 = composer2.changedInstance(viewModel3) | composer2.changed(item);
                        Object next3 = composer2
                                .rememberedValue();
                        if (anyChanged2 || next3 == Composer.Companion.getEmpty()) {
                            next3 = new DeclineInviteClick(viewModel3,
                                    item, menuOpen);
                            composer2.updateRememberedValue(next3);
                        }
                        Function0 action3 = (Function0) next3;
                        composer2.endReplaceGroup();
                        ButtonKt.TextButton(action3, null, false,
                                null, null, null, null, null,
                                null, ComposableKeys.inviteAlternateActionContent,
                                composer2, 805306368, 510);
                    }
                } else {
                    composer2.skipToGroupEnd();
                }
                return Unit.INSTANCE;
            }
        }
    }
}
