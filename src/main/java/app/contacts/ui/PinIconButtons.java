/*
 * Supplies the content for three text buttons tied to one ChatListViewModel and a shared
 * MutableState. invoke reads kind to choose a branch, and each branch may skip. Otherwise it looks
 * up a remembered ContactsActions inside its own replace group, creates one when the view model
 * instance changed or the slot is empty, then emits TextButton with a content block from
 * ComposableKeys. Kind 0 builds ContactsActions with the two-argument constructor, kind 1 passes 1
 * as the third argument, and any other kind takes the branch that passes 2.
 */
package app.contacts.ui;

import app.chat2.ChatListViewModel;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

import kotlin.Unit;

import androidx.compose.material3.ButtonKt;

import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.Composer;

public final class PinIconButtons implements Function2 {
    public final int kind;
    /**
     * Compared by instance through changedInstance to decide whether the remembered action is
     * rebuilt.
     */
    public final ChatListViewModel item;
    /**
     * Handed to every ContactsActions built here; this class never reads or writes its value.
     */
    public final MutableState menuOpen;

    public PinIconButtons(ChatListViewModel item, MutableState menuOpen, int kind) {
        this.kind = kind;
        this.item = item;
        this.menuOpen = menuOpen;
    }

    @Override
    public final Object invoke(Object composer, Object changed) {
        switch (kind) {
            case 0: {
                Composer composer2 = (Composer) composer;
                int i = ((Number) changed).intValue();
                // Content is emitted unless the low two bits of changed equal 2 and composer2.getSkipping()
                // is true. For example, 6 & 3 is 2, so getSkipping() decides, while 5 & 3 is 1 and always
                // renders.
                if ((i & 3) != 2 || !composer2.getSkipping()) {
                    // Each branch has a distinct key for this replace group.
                    composer2.startReplaceGroup(1472640814);
                    ChatListViewModel item2 = item;
                    boolean itemChanged = composer2.changedInstance(item2);
                    Object next = composer2.rememberedValue();
                    // The stored ContactsActions is rebuilt only when item changed or the slot
                    // holds Composer.Empty. A change of menuOpen alone keeps the old one.
                    if (itemChanged || next == Composer.Companion.getEmpty()) {
                        // Here menuOpen comes first and item second, the reverse of the
                        // three-argument calls in the other branches.
                        next = new ContactsActions(menuOpen, item2);
                        composer2.updateRememberedValue(next);
                    }
                    Function0 action = (Function0) next;
                    composer2.endReplaceGroup();
                    ButtonKt.TextButton(action, null, false, null,
                            null, null, null, null, null,
                            ComposableKeys.itemActionContent,
                            composer2, 805306368, 510);
                } else {
                    // Keeps the button from the previous pass, including its remembered action.
                    composer2.skipToGroupEnd();
                }
                return Unit.INSTANCE;
            }
            // Same steps as kind 0, but with a different group key, the three-argument
            // ContactsActions and itemAlternateActionContent.
            case 1: {
                Composer composer2 = (Composer) composer;
                int i = ((Number) changed).intValue();
                if ((i & 3) != 2 || !composer2.getSkipping()) {
                    composer2.startReplaceGroup(1472688188);
                    ChatListViewModel item2 = item;
                    boolean itemChanged = composer2.changedInstance(item2);
                    Object next = composer2.rememberedValue();
                    if (itemChanged || next == Composer.Companion.getEmpty()) {
                        next = new ContactsActions(item2, menuOpen, 1);
                        composer2.updateRememberedValue(next);
                    }
                    Function0 action = (Function0) next;
                    composer2.endReplaceGroup();
                    ButtonKt.TextButton(action, null, false, null,
                            null, null, null, null, null,
                            ComposableKeys.itemAlternateActionContent,
                            composer2, 805306368, 510);
                } else {
                    composer2.skipToGroupEnd();
                }
                return Unit.INSTANCE;
            }
            // Reached for kind 2 and for any value other than 0 and 1; the action is still built
            // with 2.
            default: {
                Composer composer2 = (Composer) composer;
                int i = ((Number) changed).intValue();
                if ((i & 3) != 2 || !composer2.getSkipping()) {
                    composer2.startReplaceGroup(1472719358);
                    ChatListViewModel item2 = item;
                    boolean itemChanged = composer2.changedInstance(item2);
                    Object next = composer2.rememberedValue();
                    if (itemChanged || next == Composer.Companion.getEmpty()) {
                        next = new ContactsActions(item2, menuOpen, 2);
                        composer2.updateRememberedValue(next);
                    }
                    Function0 action = (Function0) next;
                    composer2.endReplaceGroup();
                    ButtonKt.TextButton(action, null, false, null,
                            null, null, null, null, null,
                            ComposableKeys.itemExtraActionContent,
                            composer2, 805306368, 510);
                } else {
                    composer2.skipToGroupEnd();
                }
                return Unit.INSTANCE;
            }
        }
    }
}
