/*
 * Reacts to a checkbox-like toggle, with variant choosing what changes. Variants 0 and 1 write a
 * new Set of ids into a state holder; the default variant updates a contact's hidden status in a
 * ChatListViewModel.
 */
package app.chat.group;

import java.util.Set;

import app.chat2.ChatListViewModel;

import chat.model.Contact;
import chat.model.GroupMember;

import P4.C_2;

import t0.U_2;

public final class ToggleAction implements b5.a_2 {
    public final int variant;
    public final Object item;
    public final Object target;
    public final boolean checked;

    /**
     * Always yields variant 2, so this is the only way to reach the contact-hiding branch.
     */
    public ToggleAction(ChatListViewModel chatListViewModel, Contact contact, boolean z) {
        this.variant = 2;
        this.target = chatListViewModel;
        this.item = contact;
        this.checked = z;
    }

    @Override
    public final Object invoke() {
        switch (this.variant) {
            case 0:
                String str = ((Contact) this.item).transportId;
                ((U_2) this.target).setValue(this.checked ? C_2.b((Set) ((U_2) this.target).getValue(), str) : C_2.d((Set) ((U_2) this.target).getValue(), str));
                return O4.r_2.a;
            case 1:
                String str2 = ((GroupMember) this.item).userId;
                ((U_2) this.target).setValue(this.checked ? C_2.b((Set) ((U_2) this.target).getValue(), str2) : C_2.d((Set) ((U_2) this.target).getValue(), str2));
                return O4.r_2.a;
            default:
                String id = ((Contact) this.item).id;
                ((ChatListViewModel) this.target).setContactHidden(id, !this.checked);
                return O4.r_2.a;
        }
    }

    public ToggleAction(boolean z, Object obj, U_2 mutableState, int variant) {
        this.variant = variant;
        this.checked = z;
        this.item = obj;
        this.target = mutableState;
    }
}
