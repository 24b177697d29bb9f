/*
 * Reruns NoteScreenKt.NoteChecklist with a stored label and content each time it is invoked with a
 * Composer. Both switch branches make the identical call, so variant does not change what is
 * drawn.
 */
package app.chat.ui2;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.Unit;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

public final class ChatLabelLambda implements Function2 {
    public final int variant;
    public final String label;
    public final Function1 content;
    public final int changedFlags;

    public ChatLabelLambda(String label, Function1 content, int changedFlags, int variant) {
        this.variant = variant;
        this.label = label;
        this.content = content;
        this.changedFlags = changedFlags;
    }

    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        Composer $composer = (Composer) composerArg;
        ((Number) changedArg).intValue();
        switch (this.variant) {
            case 0: {
                // Sets bit 0 on the stored flags, as ChatFieldLambda does; the incoming changed
                // value is read but not used.
                NoteScreenKt.NoteChecklist(this.label, this.content, $composer, RecomposeScopeImplKt.updateChangedFlags(this.changedFlags | 1));
                break;
            }
            default: {
                NoteScreenKt.NoteChecklist(this.label, this.content, $composer, RecomposeScopeImplKt.updateChangedFlags(this.changedFlags | 1));
                break;
            }

        }

        return Unit.INSTANCE;
    }
}
