/*
 * Flips a Boolean visibility state. Turning it on may bind the FragmentActivity to the chat view
 * model; turning it off clears the text state to an empty string.
 */
package app.chat.ui2;

import androidx.compose.runtime.MutableState;
import androidx.fragment.app.FragmentActivity;
import app.chat2.ChatViewModel;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.text.Regex;

public final class ToggleVisibilityAction implements Function0<Unit> {
   public final FragmentActivity fragment;
   public final ChatViewModel viewModel;
   public final MutableState toggleState;
   public final MutableState flagState;
   public final MutableState textState;

   public ToggleVisibilityAction(FragmentActivity fragment, ChatViewModel viewModel, MutableState toggleState, MutableState flagState, MutableState textState) {
      this.fragment = fragment;
      this.viewModel = viewModel;
      this.toggleState = toggleState;
      this.flagState = flagState;
      this.textState = textState;
   }

   @Override
   public Unit invoke() {
      Regex style = NoteScreenKt.TASK_PATTERN;
      MutableState toggle = this.toggleState;
      Boolean visible;
      // The toggle must hold a non-null Boolean; a null fails when unboxed.
      if (!((Boolean) toggle.getValue())) {
         visible = true;
         toggle.setValue(visible);
         // bind the activity only when the flag is not already set
         if (!((Boolean) this.flagState.getValue())) {
            FragmentActivity activity = this.fragment;
            // A null activity skips binding, but the toggle still ends up true.
            if (activity != null) {
               this.viewModel.bindActivity(activity);
            }
         }
      } else {
         visible = false;
         toggle.setValue(visible);
         // The text is cleared only on the way off; turning on leaves it as it is.
         this.textState.setValue("");
      }
      return Unit.INSTANCE;
   }
}
