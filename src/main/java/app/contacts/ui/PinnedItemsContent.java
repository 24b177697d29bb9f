/*
 * Wraps one call to ChatScreensKt.HomeScreen as a Function2 of a Composer and a change value. The
 * constructor captures two one-argument callbacks, four no-argument callbacks, a
 * ChatListViewModel, an InvitesViewModel and the caller's change bits. invoke passes them through
 * in that order with the given Composer.
 */
package app.contacts.ui;

import app.chat.ui.ChatScreensKt;
import app.chat2.ChatListViewModel;
import app.chat2.InvitesViewModel;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import kotlin.Unit;

import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.runtime.Composer;

public final class PinnedItemsContent implements Function2 {
    public final Function1 onToggle;
    public final Function1 onSelect;
    public final Function0 onEdit;
    public final Function0 onShare;
    public final Function0 onDelete;
    public final Function0 onDismiss;
    public final ChatListViewModel item;
    public final InvitesViewModel viewModel;
    /**
     * Bits captured from the outer call. invoke sends these, adjusted by updateChangedFlags,
     * instead of the change value it receives.
     */
    public final int changedBits;

    public PinnedItemsContent(Function1 onToggle,
            Function1 onSelect,
            Function0 onEdit,
            Function0 onShare,
            Function0 onDelete,
            Function0 onDismiss,
            ChatListViewModel item,
            InvitesViewModel viewModel,
            int changedBits) {
        this.onToggle = onToggle;
        this.onSelect = onSelect;
        this.onEdit = onEdit;
        this.onShare = onShare;
        this.onDelete = onDelete;
        this.onDismiss = onDismiss;
        this.item = item;
        this.viewModel = viewModel;
        this.changedBits = changedBits;
    }

    @Override
    public final Object invoke(Object composer, Object changed) {
        // A value that is not a Composer throws ClassCastException before HomeScreen runs.
        Composer composer2 = (Composer) composer;
        ((Integer) changed).getClass();
        // changed is only cast, so it must be an Integer or the call throws. changedBits goes to
        // updateChangedFlags with its lowest bit set, so 0 becomes 1.
        ChatScreensKt.HomeScreen(this.onToggle,
                this.onSelect, this.onEdit, this.onShare,
                this.onDelete, this.onDismiss, this.item,
                this.viewModel, composer2,
                RecomposeScopeImplKt.updateChangedFlags(this.changedBits | 1));
        // The result of HomeScreen is not used; the lambda always returns Unit.
        return Unit.INSTANCE;
    }
}
