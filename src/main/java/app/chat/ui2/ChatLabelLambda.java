package app.chat.ui2;

import app.functions.Function2;
import app.functions.c_2;
import O4.Unit;
import t0.Composer;

public final class ChatLabelLambda implements Function2 {
    public final int variant;
    public final String label;
    public final c_2 content;
    public final int changedFlags;

    /**
     * variant comes last in the constructor but is stored first. Callers pass label, content,
     * flags and then variant.
     */
    public ChatLabelLambda(String label, c_2 content, int changedFlags, int variant) {
        this.variant = variant;
        this.label = label;
        this.content = content;
        this.changedFlags = changedFlags;
    }

    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        Composer $composer = (Composer) composerArg;
        ((Number) changedArg).intValue();
        // Both branches make the same NoteChecklist call, so variant does not change the result.
        // As in ChatFieldLambda, bit 0 of changedFlags is forced on.
        switch (this.variant) {
            case 0: {
                NoteScreenKt.NoteChecklist(this.label, this.content, $composer, t0.d_2.X(this.changedFlags | 1));
                break;
            }
            default: {
                NoteScreenKt.NoteChecklist(this.label, this.content, $composer, t0.d_2.X(this.changedFlags | 1));
                break;
            }

        }

        return Unit.INSTANCE;
    }
}
