/*
 * Supplies the content of two text buttons that act on an InvitesViewModel. Compose calls invoke
 * with a Composer and change bits. Kind 0 remembers a ViewModelAction of kind 1, which launches a
 * JoinGroupJob, and any other kind remembers one of kind 2, which calls declineInvite. Each branch
 * opens a replace group only around the remember lookup, closes it, then emits TextButton with its
 * own content block.
 */
package app.contacts.ui;

import app.chat2.InvitesViewModel;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

import kotlin.Unit;

import androidx.compose.material3.ButtonKt;

import androidx.compose.runtime.Composer;

public final class PinActionButtons implements Function2 {
    /**
     * Fixed at construction; 0 selects the join button and every other value selects the decline
     * button.
     */
    public final int kind;
    public final InvitesViewModel viewModel;

    public PinActionButtons(InvitesViewModel viewModel, int kind) {
        this.kind = kind;
        this.viewModel = viewModel;
    }

    @Override
    public final Object invoke(Object p0, Object p1) {
        switch (kind) {
            case 0:
                Composer composer = (Composer) p0;
                int i = ((Number) p1).intValue();
                // When the low two bits of the change value are 2 and getSkipping() is true, the
                // button from the last pass is kept. Any other bit pattern always emits the
                // button.
                if ((i & 3) != 2 || !composer.getSkipping()) {
                    composer.startReplaceGroup(-455140443);
                    InvitesViewModel viewModel2 = viewModel;
                    // changedInstance compares viewModel2 with the instance recorded on the last
                    // pass, so handing in a different view model object yields a new action.
                    boolean changed = composer.changedInstance(viewModel2);
                    Object next = composer.rememberedValue();
                    // The action is reused across passes while the view model is unchanged. It is
                    // created again when the view model changes or the slot holds Composer.Empty.
                    if (changed || next == Composer.Companion.getEmpty()) {
                        next = new ViewModelAction(viewModel2,
                                1);
                        composer.updateRememberedValue(next);
                    }
                    Function0 action = (Function0) next;
                    // endReplaceGroup follows startReplaceGroup above and comes before TextButton, so the button
                    // call itself sits outside that pair.
                    composer.endReplaceGroup();
                    ButtonKt.TextButton(action, null, false,
                            null, null, null, null, null,
                            null, ComposableKeys.joinContent,
                            composer, 805306368, 510);
                } else {
                    // Reuses what the last pass emitted, so the remembered action and the button
                    // stay as they were.
                    composer.skipToGroupEnd();
                }
                return Unit.INSTANCE;
            // Mirrors case 0 with its own group key, a kind-2 ViewModelAction and declineContent.
            default:
                Composer composer2 = (Composer) p0;
                int j = ((Number) p1).intValue();
                if ((j & 3) != 2 || !composer2.getSkipping()) {
                    composer2.startReplaceGroup(-455134234);
                    InvitesViewModel viewModel3 = viewModel;
                    boolean changed2 = composer2.changedInstance(viewModel3);
                    Object next2 = composer2.rememberedValue();
                    if (changed2 || next2 == Composer.Companion.getEmpty()) {
                        next2 = new ViewModelAction(viewModel3,
                                2);
                        composer2.updateRememberedValue(next2);
                    }
                    Function0 action2 = (Function0) next2;
                    composer2.endReplaceGroup();
                    ButtonKt.TextButton(action2, null, false,
                            null, null, null, null, null,
                            null, ComposableKeys.declineContent,
                            composer2, 805306368, 510);
                } else {
                    composer2.skipToGroupEnd();
                }
                return Unit.INSTANCE;
        }
    }
}
