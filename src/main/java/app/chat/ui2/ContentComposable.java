package app.chat.ui2;

import app.chat2.ChatViewModel;
import app.functions.NullaryFunction;

import app.functions.e_2;

import q0.u1_2;

import t0.o_2;

import t0.l_2;

import O4.r_2;

/**
 * Builds a dialog button. Kind 0 is confirm, wired to DismissAction kind 2, which resets the
 * pending status to idle. Every other kind is dismiss, wired to DismissAction kind 4, which clears
 * `shownDialog`.
 */
public final class ContentComposable implements e_2 {
   public final int kind;
   public final ChatViewModel viewModel;

   public ContentComposable(ChatViewModel viewModel, int kind) {
      this.kind = kind;
      this.viewModel = viewModel;
   }

   @Override
   public Object invoke(Object obj, Object changed) {
      Object action;
      switch (this.kind) {
         case 0: {
            o_2 composer = (o_2)obj;
            // With changed = 6, 6 & 3 = 2, so the body is skipped when composer.C() is also true.
            // With changed = 3, the button is emitted.
            if ((((Number)changed).intValue() & 3) == 2 && composer.C()) {
               composer.Q();
            } else {
               composer.V(-1433732420);
               ChatViewModel chat = this.viewModel;
               boolean changedAction = composer.h(chat);
               action = composer.L();
               // The action is rebuilt only when composer.h(chat) reports true or the slot holds
               // l_2.a. Otherwise the stored instance is reused.
               if (changedAction || action == l_2.a) {
                  action = new DismissAction(chat, 2);
                  composer.f0(action);
               }
               NullaryFunction nullaryFunction = (NullaryFunction)action;
               composer.p(false);
               u1_2.g(nullaryFunction, null, false, null, null, null, null, null, null, ComposableSingletons.okButtonLambda, composer, 805306368, 510);
            }
            return r_2.a;
         }
         default: {
            o_2 composer = (o_2)obj;
            if ((((Number)changed).intValue() & 3) == 2 && composer.C()) {
               composer.Q();
            } else {
               composer.V(-1433808929);
               ChatViewModel chat = this.viewModel;
               boolean changedAction = composer.h(chat);
               action = composer.L();
               if (changedAction || action == l_2.a) {
                  // Kind 4 runs DismissAction's default branch.
                  action = new DismissAction(chat, 4);
                  composer.f0(action);
               }
               NullaryFunction nullaryFunction = (NullaryFunction)action;
               composer.p(false);
               u1_2.g(nullaryFunction, null, false, null, null, null, null, null, null, ComposableSingletons.cancelButtonLambda, composer, 805306368, 510);
            }
            return r_2.a;
         }
      }
   }
}
