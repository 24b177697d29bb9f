/*
 * Clears one piece of chat view-model state when invoked, chosen by kind. Kinds 0 and any kind
 * above 3 set shownDialog to null, 1 and 2 set pendingStatusMutable to ChatState.Idle, and 3 sets
 * shownNotice to null. Every branch writes exactly one value and returns Unit.INSTANCE.
 */
package app.chat.ui2;

import app.chat2.ChatState;
import app.chat2.ChatViewModel;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlinx.coroutines.flow.MutableStateFlow;

public final class DismissAction implements Function0<Unit> {
   /**
    * Kinds 1 and 2 behave the same, as do 0 and the default; ContentComposable creates kinds 2 and
    * 4.
    */
   public final int kind;
   public final ChatViewModel viewModel;

   public DismissAction(ChatViewModel viewModel, int kind) {
      this.kind = kind;
      this.viewModel = viewModel;
   }

   @Override
   public Unit invoke() {
      MutableStateFlow actionToCheck;
      ChatState.Idle yes;
      switch (this.kind) {
         case 0:
            this.viewModel.shownDialog.setValue(null);
            return Unit.INSTANCE;
         case 1: {
            ChatViewModel chat = this.viewModel;
            yes = ChatState.Idle.INSTANCE;
            actionToCheck = chat.pendingStatusMutable;
            // getClass() throws NullPointerException here if the field is null, before setValue
            // is reached.
            actionToCheck.getClass();
            actionToCheck.setValue(yes);
            return Unit.INSTANCE;
         }
         case 2: {
            ChatViewModel chat = this.viewModel;
            yes = ChatState.Idle.INSTANCE;
            actionToCheck = chat.pendingStatusMutable;
            actionToCheck.getClass();
            actionToCheck.setValue(yes);
            return Unit.INSTANCE;
         }
         case 3:
            // Only shownNotice changes here; shownDialog and the pending status keep their values.
            this.viewModel.shownNotice.setValue(null);
            return Unit.INSTANCE;
         default:
            this.viewModel.shownDialog.setValue(null);
            return Unit.INSTANCE;
      }
   }
}
