/*
 * Writes reset or toggle values into two state holders, chosen by kind. Kinds 0 and 1 null both; 2
 * sets the first to false and the second to x_2.K; 3 flips the first as a Boolean; 4 and any other
 * kind set the first to false through MainScreenKt.setStateValue and the second to true.
 */
package app.chat.ui2;

import app.chat.ui.MainScreenKt;
import app.functions.NullaryFunction;

import t0.U_2;

import P4.x_2;

import O4.r_2;

public final class ResetStateAction implements NullaryFunction {
   public final int kind;
   public final U_2 valueState;
   public final U_2 secondState;

   public ResetStateAction(U_2 valueState, U_2 secondState, int kind) {
      this.kind = kind;
      this.valueState = valueState;
      this.secondState = secondState;
   }

   @Override
   public Object invoke() {
      switch (this.kind) {
         case 0:
            this.valueState.setValue(null);
            this.secondState.setValue(null);
            return r_2.a;
         case 1:
            this.valueState.setValue(null);
            this.secondState.setValue(null);
            return r_2.a;
         case 2: {
            U_2 yes = this.valueState;
            Boolean flag = false;
            yes.setValue(flag);
            x_2 empty = x_2.K;
            this.secondState.setValue(empty);
            return r_2.a;
         }
         case 3: {
            U_2 yes = this.valueState;
            // Flipping true gives false, and then the second state becomes an empty string;
            // flipping false gives true and the text is kept. A null value fails when unboxed.
            Boolean flag = !((Boolean) yes.getValue());
            yes.setValue(flag);
            // clear the text once the toggle is switched off
            if (!((Boolean) yes.getValue())) {
               this.secondState.setValue("");
            }
            return r_2.a;
         }
         case 4: {
            MainScreenKt.setStateValue(this.valueState, false);
            Boolean yes = true;
            this.secondState.setValue(yes);
            return r_2.a;
         }
         default: {
            MainScreenKt.setStateValue(this.valueState, false);
            Boolean yes = true;
            this.secondState.setValue(yes);
            return r_2.a;
         }
      }
   }
}
