/*
 * Supplies small no-argument callbacks that each write one fixed result into a MutableState given
 * at construction, with index choosing which result. Most branches store Boolean.FALSE,
 * Boolean.TRUE or null. Branches 22 and 23 go through MainScreenKt.setStateValue with true and
 * false. Branch 6 rewrites the state's text to start a new checklist line. Because the target is a
 * Compose MutableState, each write is seen by whatever reads that state.
 */
package app.chat.ui2;

import app.chat.ui.MainScreenKt;
import androidx.compose.runtime.MutableState;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.text.Regex;
import kotlin.text.StringsKt;

public final class StateResetLambda implements Function0<Unit> {
    /**
     * Chosen by the caller and never checked. Values 0 to 28 have their own cases, and any other
     * value clears the state to null through the default.
     */
    public final int index;
    /**
     * Supplied by the caller. This class only writes to it, except in branch 6, which also reads
     * it.
     */
    public final MutableState state;

    public StateResetLambda(MutableState state, int i) {
        this.index = i;
        this.state = state;
    }

    @Override
    public final Unit invoke() {
        // Every branch makes exactly one setValue or setStateValue call and then returns
        // Unit.INSTANCE.
        int i = this.index;
        Unit unit = Unit.INSTANCE;
        MutableState target = this.state;
        switch (i) {
            case 0:
                target.setValue(Boolean.FALSE);
                return unit;
            case 1:
                target.setValue(Boolean.TRUE);
                return unit;
            case 2:
                target.setValue(Boolean.FALSE);
                return unit;
            case 3:
                target.setValue(Boolean.TRUE);
                return unit;
            case 4:
                target.setValue((Object) null);
                return unit;
            case 5: {
                Regex taskPattern = NoteScreenKt.TASK_PATTERN;
                target.setValue((Object) null);
                return unit;
            }
            // Branch 6 needs a String in the state: getValue is cast to String, so any other type
            // fails with ClassCastException. Worked examples: "" or "  " becomes "[] ", and "
            // milk \n" becomes "milk\n[] ", because trim drops the outer whitespace before the
            // newline and prefix are appended.
            case 6: {
                Regex taskPattern = NoteScreenKt.TASK_PATTERN;
                // Starts a new checklist item, on its own line when the text is not blank
                target.setValue(StringsKt.isBlank((String) target.getValue()) ? "[] " : StringsKt.trim((CharSequence) target.getValue()).toString() + "\n[] ");
                return unit;
            }
            case 7: {
                Regex taskPattern = NoteScreenKt.TASK_PATTERN;
                target.setValue((Object) null);
                return unit;
            }
            case 8: {
                Regex taskPattern = NoteScreenKt.TASK_PATTERN;
                target.setValue((Object) null);
                return unit;
            }
            case 9: {
                Regex taskPattern = NoteScreenKt.TASK_PATTERN;
                target.setValue((Object) null);
                return unit;
            }
            case 10: {
                Regex taskPattern = NoteScreenKt.TASK_PATTERN;
                target.setValue(Boolean.FALSE);
                return unit;
            }
            case 11: {
                Regex taskPattern = NoteScreenKt.TASK_PATTERN;
                target.setValue(Boolean.FALSE);
                return unit;
            }
            case 12:
                target.setValue(Boolean.FALSE);
                return unit;
            case 13:
                target.setValue((Object) null);
                return unit;
            case 14:
                target.setValue(Boolean.FALSE);
                return unit;
            case 15:
                target.setValue(Boolean.FALSE);
                return unit;
            case 16:
                target.setValue(Boolean.FALSE);
                return unit;
            case 17:
                target.setValue(Boolean.FALSE);
                return unit;
            case 18:
                target.setValue(Boolean.FALSE);
                return unit;
            case 19:
                target.setValue(Boolean.FALSE);
                return unit;
            case 20:
                target.setValue(Boolean.FALSE);
                return unit;
            case 21:
                target.setValue(Boolean.FALSE);
                return unit;
            case 22:
                // Branches 22 and 23 hand the boolean to MainScreenKt.setStateValue instead of
                // calling setValue directly.
                MainScreenKt.setStateValue(target, true);
                return unit;
            case 23:
                MainScreenKt.setStateValue(target, false);
                return unit;
            case 24:
                target.setValue((Object) null);
                return unit;
            case 25:
                target.setValue((Object) null);
                return unit;
            case 26:
                target.setValue((Object) null);
                return unit;
            case 27:
                target.setValue((Object) null);
                return unit;
            case 28:
                target.setValue(Boolean.FALSE);
                return unit;
            // Also reached by index 29 and by any negative or larger value.
            default:
                target.setValue((Object) null);
                return unit;
        }
    }
}
