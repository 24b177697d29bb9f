/*
 * Emits this.text through V1_2.b, with every other argument left at a null or zero value. All six
 * cases, 0 to 4 and the default, run the same code, so kind changes nothing a caller can observe
 * and instances differing only in kind draw the same text.
 */
package app.chat.ui2;

import app.functions.e_2;

import q0.V1_2;

import t0.o_2;

import O4.r_2;

public final class TitleTextComposable implements e_2 {
   /**
    * Any int is accepted; values outside 0 to 4 take the default branch, which matches the others.
    */
   public final int kind;
   public final String text;

   public TitleTextComposable(String text, int kind) {
      this.kind = kind;
      this.text = text;
   }

   @Override
   public Object invoke(Object obj, Object changed) {
      switch (this.kind) {
         case 0: {
            o_2 composer = (o_2)obj;
            // With changed = 2 and composer.C() returning true, only composer.Q() runs and the
            // text is not passed on; with changed = 0 or 1, V1_2.b always runs.
            if ((((Number)changed).intValue() & 3) == 2 && composer.C()) {
               composer.Q();
            } else {
               // The trailing 0, 0 and 131070 are passed as they stand in every branch; changing
               // them in one case makes the kinds stop matching.
               V1_2.b(this.text, null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 131070);
            }
            return r_2.a;
         }
         case 1: {
            o_2 composer = (o_2)obj;
            if ((((Number)changed).intValue() & 3) == 2 && composer.C()) {
               composer.Q();
            } else {
               V1_2.b(this.text, null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 131070);
            }
            return r_2.a;
         }
         case 2: {
            o_2 composer = (o_2)obj;
            if ((((Number)changed).intValue() & 3) == 2 && composer.C()) {
               composer.Q();
            } else {
               V1_2.b(this.text, null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 131070);
            }
            return r_2.a;
         }
         case 3: {
            o_2 composer = (o_2)obj;
            if ((((Number)changed).intValue() & 3) == 2 && composer.C()) {
               composer.Q();
            } else {
               V1_2.b(this.text, null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 131070);
            }
            return r_2.a;
         }
         case 4: {
            o_2 composer = (o_2)obj;
            if ((((Number)changed).intValue() & 3) == 2 && composer.C()) {
               composer.Q();
            } else {
               V1_2.b(this.text, null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 131070);
            }
            return r_2.a;
         }
         default: {
            o_2 composer = (o_2)obj;
            if ((((Number)changed).intValue() & 3) == 2 && composer.C()) {
               composer.Q();
            } else {
               V1_2.b(this.text, null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 131070);
            }
            return r_2.a;
         }
      }
   }
}
