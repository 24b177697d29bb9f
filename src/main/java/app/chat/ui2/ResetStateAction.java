package app.chat.ui2;

import app.chat.ui.MainScreenKt;
import androidx.compose.runtime.MutableState;

import kotlin.Unit;
import kotlin.collections.EmptySet;
import kotlin.jvm.functions.Function0;

/**
 * Resets paired UI state. The switch routes kinds 0 and 1 to identical branches, and kind 4 and
 * every unlisted kind to identical branches.
 */
public final class ResetStateAction implements Function0<Unit> {
   public final int kind;
   public final MutableState valueState;
   public final MutableState secondState;

   public ResetStateAction(MutableState valueState, MutableState secondState, int kind) {
      this.kind = kind;
      this.valueState = valueState;
      this.secondState = secondState;
   }

   @Override
   public Unit invoke() {
      switch (this.kind) {
         case 0:
            this.valueState.setValue(null);
            this.secondState.setValue(null);
            return Unit.INSTANCE;
         case 1:
            this.valueState.setValue(null);
            this.secondState.setValue(null);
            return Unit.INSTANCE;
         case 2: {
            MutableState yes = this.valueState;
            // Kind 2 sets the flag to false and the second state to the empty set.
            Boolean flag = false;
            yes.setValue(flag);
            EmptySet empty = EmptySet.INSTANCE;
            this.secondState.setValue(empty);
            return Unit.INSTANCE;
         }
         case 3: {
            MutableState yes = this.valueState;
            // The stored value must be a non-null Boolean, or unboxing throws.
            Boolean flag = !((Boolean) yes.getValue());
            yes.setValue(flag);
            // clear the text once the toggle is switched off
            if (!((Boolean) yes.getValue())) {
               this.secondState.setValue("");
            }
            return Unit.INSTANCE;
         }
         case 4: {
            // Kind 4 and default clear the first state through MainScreenKt and then set the
            // second state to true.
            MainScreenKt.setStateValue(this.valueState, false);
            Boolean yes = true;
            this.secondState.setValue(yes);
            return Unit.INSTANCE;
         }
         default: {
            MainScreenKt.setStateValue(this.valueState, false);
            Boolean yes = true;
            this.secondState.setValue(yes);
            return Unit.INSTANCE;
         }
      }
   }
}
