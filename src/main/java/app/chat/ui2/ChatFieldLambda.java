/*
 * Captures every argument of one NoteScreenKt.MessageBubble call and reruns that call with the
 * same values whenever it is invoked with a Composer. Every field is final and set only by the
 * constructor, so each rerun passes identical inputs apart from the Composer.
 */
package app.chat.ui2;

import app.chat2.ChatMessage;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import chat.model.Message;
import kotlin.Unit;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

public final class ChatFieldLambda implements Function2 {
    public final ChatMessage chatState;
    public final int changedFlags;
    public final boolean enabled;
    public final Function1 content;
    public final Message modifier;
    public final Function0 onClick;
    public final Function0 onLongClick;
    public final Function0 onSecondaryClick;
    public final Function2 leadingSlot;
    public final Function2 trailingSlot;
    public final String title;

    /**
     * Stores the arguments in the order MessageBubble later receives them. The exception is
     * changedFlags, which goes through the bit 0 step in invoke first.
     */
    public ChatFieldLambda(Message modifier, ChatMessage chatState, String title, boolean enabled, Function1 content, Function0 onClick, Function0 onLongClick, Function0 onSecondaryClick, Function2 leadingSlot, Function2 trailingSlot, int changedFlags) {
        this.modifier = modifier;
        this.chatState = chatState;
        this.title = title;
        this.enabled = enabled;
        this.content = content;
        this.onClick = onClick;
        this.onLongClick = onLongClick;
        this.onSecondaryClick = onSecondaryClick;
        this.leadingSlot = leadingSlot;
        this.trailingSlot = trailingSlot;
        this.changedFlags = changedFlags;
    }

    /**
     * Always returns Unit.INSTANCE.
     */
    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        Composer $composer = (Composer) composerArg;
        ((Number) changedArg).intValue();
        // OR-ing with 1 sets bit 0 of the stored flags before updateChangedFlags; for example, 6 becomes 7
        // and 7 stays 7. The incoming changedArg does not feed into this value.
        NoteScreenKt.MessageBubble(this.modifier, this.chatState, this.title, this.enabled, this.content, this.onClick, this.onLongClick, this.onSecondaryClick, this.leadingSlot, this.trailingSlot, $composer, RecomposeScopeImplKt.updateChangedFlags(this.changedFlags | 1));
        return Unit.INSTANCE;
    }
}
