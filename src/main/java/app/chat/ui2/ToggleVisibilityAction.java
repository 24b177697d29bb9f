package app.chat.ui2;

import app.chat2.ChatViewModel;
import app.functions.NullaryFunction;

import j5.e_2;

import t0.U_2;

import O4.r_2;

/**
 * Flips `toggleState`. Turning it on may bind the activity, and turning it off clears the text.
 */
public final class ToggleVisibilityAction implements NullaryFunction {
   public final androidx.fragment.app.s_2 fragment;
   public final ChatViewModel viewModel;
   public final U_2 toggleState;
   public final U_2 flagState;
   public final U_2 textState;

   public ToggleVisibilityAction(androidx.fragment.app.s_2 fragment, ChatViewModel viewModel, U_2 toggleState, U_2 flagState, U_2 textState) {
      this.fragment = fragment;
      this.viewModel = viewModel;
      this.toggleState = toggleState;
      this.flagState = flagState;
      this.textState = textState;
   }

   @Override
   public Object invoke() {
      e_2 style = NoteScreenKt.TASK_PATTERN;
      U_2 toggle = this.toggleState;
      Boolean visible;
      // The stored value must be a non-null Boolean, or unboxing throws.
      if (!((Boolean) toggle.getValue())) {
         visible = true;
         toggle.setValue(visible);
         // bind the activity only when the flag is not already set
         if (!((Boolean) this.flagState.getValue())) {
            androidx.fragment.app.s_2 activity = this.fragment;
            // A null fragment skips binding but still leaves the toggle on.
            if (activity != null) {
               this.viewModel.bindActivity(activity);
            }
         }
      } else {
         visible = false;
         toggle.setValue(visible);
         // The text is cleared only when switching off and is kept when switching on.
         this.textState.setValue("");
      }
      return r_2.a;
   }
}
