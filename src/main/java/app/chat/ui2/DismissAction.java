package app.chat.ui2;

import app.chat2.ChatViewModel;
import app.chat2.IdleStatus;
import app.functions.NullaryFunction;

import n5.X_2;

import O4.r_2;

/**
 * Clears one piece of view-model UI state. Kinds 0 and default clear `shownDialog`, kinds 1 and 2
 * reset the pending status to idle, and kind 3 clears `shownNotice`.
 */
public final class DismissAction implements NullaryFunction {
   public final int kind;
   public final ChatViewModel viewModel;

   public DismissAction(ChatViewModel viewModel, int kind) {
      this.kind = kind;
      this.viewModel = viewModel;
   }

   @Override
   public Object invoke() {
      X_2 actionToCheck;
      IdleStatus yes;
      switch (this.kind) {
         case 0:
            this.viewModel.shownDialog.j(null);
            return r_2.a;
         case 1: {
            ChatViewModel chat = this.viewModel;
            yes = IdleStatus.INSTANCE;
            actionToCheck = chat.pendingStatusMutable;
            // getClass() throws NullPointerException here if the field is null, before k is
            // reached.
            actionToCheck.getClass();
            actionToCheck.k(null, yes);
            return r_2.a;
         }
         case 2: {
            ChatViewModel chat = this.viewModel;
            yes = IdleStatus.INSTANCE;
            actionToCheck = chat.pendingStatusMutable;
            actionToCheck.getClass();
            actionToCheck.k(null, yes);
            return r_2.a;
         }
         case 3:
            this.viewModel.shownNotice.j(null);
            return r_2.a;
         default:
            this.viewModel.shownDialog.j(null);
            return r_2.a;
      }
   }
}
