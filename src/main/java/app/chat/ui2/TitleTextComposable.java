package app.chat.ui2;

import androidx.compose.runtime.Composer;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * Shows `text` in a text element. All six branches make the same call, so every value of `kind`
 * renders identically, including negative values and values above 4.
 */
public final class TitleTextComposable implements Function2<Composer, Integer, Unit> {
   public final int kind;
   public final String text;

   public TitleTextComposable(String text, int kind) {
      this.kind = kind;
      this.text = text;
   }

   @Override
   public Unit invoke(Composer obj, Integer changed) {
      switch (this.kind) {
         case 0: {
            Composer composer = obj;
            // The body is skipped only when changed & 3 == 2 and composer.getSkipping() is true.
            // For example, changed = 2 can skip, while changed = 1 or 3 always renders.
            if ((((Number)changed).intValue() & 3) == 2 && composer.getSkipping()) {
               composer.skipToGroupEnd();
            } else {
               // Only `text` varies between calls; every branch makes the same call.
               LoweredCallsKt.LabelText(this.text, composer, 0);
            }
            return Unit.INSTANCE;
         }
         case 1: {
            Composer composer = obj;
            if ((((Number)changed).intValue() & 3) == 2 && composer.getSkipping()) {
               composer.skipToGroupEnd();
            } else {
               LoweredCallsKt.LabelText(this.text, composer, 0);
            }
            return Unit.INSTANCE;
         }
         case 2: {
            Composer composer = obj;
            if ((((Number)changed).intValue() & 3) == 2 && composer.getSkipping()) {
               composer.skipToGroupEnd();
            } else {
               LoweredCallsKt.LabelText(this.text, composer, 0);
            }
            return Unit.INSTANCE;
         }
         case 3: {
            Composer composer = obj;
            if ((((Number)changed).intValue() & 3) == 2 && composer.getSkipping()) {
               composer.skipToGroupEnd();
            } else {
               LoweredCallsKt.LabelText(this.text, composer, 0);
            }
            return Unit.INSTANCE;
         }
         case 4: {
            Composer composer = obj;
            if ((((Number)changed).intValue() & 3) == 2 && composer.getSkipping()) {
               composer.skipToGroupEnd();
            } else {
               LoweredCallsKt.LabelText(this.text, composer, 0);
            }
            return Unit.INSTANCE;
         }
         default: {
            Composer composer = obj;
            if ((((Number)changed).intValue() & 3) == 2 && composer.getSkipping()) {
               composer.skipToGroupEnd();
            } else {
               LoweredCallsKt.LabelText(this.text, composer, 0);
            }
            return Unit.INSTANCE;
         }
      }
   }
}
