/*
 * Draws one of two text buttons for the chat view model: kind 0 an OK button, any other kind a
 * cancel button. Each branch keeps its click action in the composer's remembered slot, so the same
 * DismissAction is reused across recompositions until the view model instance changes or the slot
 * is empty. OK uses a DismissAction of kind 2, which sets the pending status to idle; cancel uses
 * kind 4, which clears the shown dialog.
 */
package app.chat.ui2;

import androidx.compose.material3.ButtonKt;
import androidx.compose.runtime.Composer;
import app.chat2.ChatViewModel;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class ContentComposable implements Function2<Composer, Integer, Unit> {
   public final int kind;
   public final ChatViewModel viewModel;

   public ContentComposable(ChatViewModel viewModel, int kind) {
      this.kind = kind;
      this.viewModel = viewModel;
   }

   @Override
   public Unit invoke(Composer obj, Integer changed) {
      Object action;
      switch (this.kind) {
         case 0: {
            Composer composer = obj;
            // With changed = 6, 6 & 3 = 2, so the body is skipped when composer.getSkipping() is also
            // true.
            // With changed = 3, the button is emitted.
            if ((((Number)changed).intValue() & 3) == 2 && composer.getSkipping()) {
               composer.skipToGroupEnd();
            } else {
               // The group key differs from the cancel branch's key (-1433808929), keeping the two
               // remembered slots apart.
               composer.startReplaceGroup(-1433732420);
               ChatViewModel chat = this.viewModel;
               // True when chat is not the same object seen at this position on the previous
               // composition, which forces a fresh action below.
               boolean changedAction = composer.changedInstance(chat);
               action = composer.rememberedValue();
               // The action is rebuilt only when composer.changedInstance(chat) reports true or the
               // slot holds Composer.Empty. Otherwise the stored instance is reused.
               if (changedAction || action == Composer.Companion.getEmpty()) {
                  action = new DismissAction(chat, 2);
                  composer.updateRememberedValue(action);
               }
               Function0 nullaryFunction = (Function0)action;
               composer.endReplaceGroup();
               // Clicking runs the remembered DismissAction; the button's label comes from
               // ComposableSingletons.okButtonLambda.
               ButtonKt.TextButton(nullaryFunction, null, false, null, null, null, null, null, null, (kotlin.jvm.functions.Function3) ComposableSingletons.okButtonLambda, composer, 805306368, 510);
            }
            return Unit.INSTANCE;
         }
         default: {
            Composer composer = obj;
            if ((((Number)changed).intValue() & 3) == 2 && composer.getSkipping()) {
               composer.skipToGroupEnd();
            } else {
               composer.startReplaceGroup(-1433808929);
               ChatViewModel chat = this.viewModel;
               boolean changedAction = composer.changedInstance(chat);
               action = composer.rememberedValue();
               if (changedAction || action == Composer.Companion.getEmpty()) {
                  // Kind 4 has no case of its own in DismissAction, so it reaches that class's
                  // default and clears shownDialog rather than the pending status.
                  action = new DismissAction(chat, 4);
                  composer.updateRememberedValue(action);
               }
               Function0 nullaryFunction = (Function0)action;
               composer.endReplaceGroup();
               ButtonKt.TextButton(nullaryFunction, null, false, null, null, null, null, null, null, (kotlin.jvm.functions.Function3) ComposableSingletons.cancelButtonLambda, composer, 805306368, 510);
            }
            return Unit.INSTANCE;
         }
      }
   }
}
