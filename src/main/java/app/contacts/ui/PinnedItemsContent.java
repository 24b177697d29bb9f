package app.contacts.ui;

import app.chat.ui.ChatScreensKt;
import app.chat2.ChatListViewModel;
import app.chat2.InvitesViewModel;

import app.functions.a_2;
import app.functions.c_2;
import app.functions.e_2;

import O4.r_2;

import t0.d_2;
import t0.o_2;

/**
 * Holds every argument of ChatScreensKt.HomeScreen, in the same order, so the screen can be
 * invoked again with the same values. Only the composer comes from the caller.
 */
public final class PinnedItemsContent implements e_2 {
    public final c_2 onToggle;
    public final c_2 onSelect;
    public final a_2 onEdit;
    public final a_2 onShare;
    public final a_2 onDelete;
    public final a_2 onDismiss;
    public final ChatListViewModel item;
    public final InvitesViewModel viewModel;
    public final int changedBits;

    public PinnedItemsContent(c_2 onToggle,
            c_2 onSelect,
            a_2 onEdit,
            a_2 onShare,
            a_2 onDelete,
            a_2 onDismiss,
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
        o_2 composer2 = (o_2) composer;
        ((Integer) changed).getClass();
        // changed is only cast, so it must be an Integer or the call throws. changedBits goes to
        // d_2.X with its lowest bit set, so 0 becomes 1.
        ChatScreensKt.HomeScreen(this.onToggle,
                this.onSelect, this.onEdit, this.onShare,
                this.onDelete, this.onDismiss, this.item,
                this.viewModel, composer2,
                d_2.X(this.changedBits | 1));
        return r_2.a;
    }
}
